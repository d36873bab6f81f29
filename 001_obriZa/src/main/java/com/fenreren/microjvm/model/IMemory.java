package com.fenreren.microjvm.model;

/**
 * The target's memory, as a debugger reads it.
 */
public interface IMemory
    {

        /**
         * Reads the byte at an unsigned 32-bit address.
         */
        byte read(long address);
    }
