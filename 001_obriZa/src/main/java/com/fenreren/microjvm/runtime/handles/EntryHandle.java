package com.fenreren.microjvm.runtime.handles;

/**
 * A handle on one entry of a class table.
 */
public interface EntryHandle
    {
    }
