package com.fenreren.microjvm.model;

/**
 * An object, array or type of the VM's heap.
 */
public interface IVMAbstractObject extends IVMAddressable
    {
    }
