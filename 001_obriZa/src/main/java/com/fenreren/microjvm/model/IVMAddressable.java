package com.fenreren.microjvm.model;

/**
 * Something of the VM that lies at an address.
 */
public interface IVMAddressable
    {

        long getAddress();
    }
