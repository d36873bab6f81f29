package com.fenreren.microjvm.runtime.handles;

/**
 * A handler attached to a class record.
 */
public interface Handler
    {
    }
