package com.fenreren.microjvm.model;

/**
 * A module of the VM, known by its address.
 */
public interface IVMModule extends IVMAddressable
    {
    }
