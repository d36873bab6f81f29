package com.fenreren.microjvm.model.impl;

/**
 * The address of a module record, as read from an object's module word.
 */
public class ModuleRef
    {

        private final long address;

        public ModuleRef(long address)
        {
            this.address = address;
        }

        public long getAddress()
        {
            return address;
        }
    }
