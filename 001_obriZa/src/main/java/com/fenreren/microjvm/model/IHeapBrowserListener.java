package com.fenreren.microjvm.model;

/**
 * Receives each object and array of the heap, in address order.
 */
public interface IHeapBrowserListener
    {

        void addObject(IVMAbstractObject object);
    }
