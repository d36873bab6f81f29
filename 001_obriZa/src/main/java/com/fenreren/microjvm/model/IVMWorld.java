package com.fenreren.microjvm.model;

/**
 * The VM as read from a target's memory through its symbols.
 */
public interface IVMWorld
    {

        IMemory getMemory();

        ISymbolProvider getSymbolProvider();

        IVMAbstractObject getObject(long address);

        long getHeapStartAddress();

        long getHeapEndAddress();
    }
