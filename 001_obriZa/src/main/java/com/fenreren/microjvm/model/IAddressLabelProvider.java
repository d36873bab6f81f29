package com.fenreren.microjvm.model;

/**
 * Names what lies at an address, or gives null.
 */
public interface IAddressLabelProvider
    {

        String getLabel(long address);
    }
