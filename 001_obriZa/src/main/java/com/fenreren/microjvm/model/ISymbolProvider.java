package com.fenreren.microjvm.model;

/**
 * Gives the address of a symbol of the target.
 */
public interface ISymbolProvider
    {

        long getAddress(String symbolName);
    }
