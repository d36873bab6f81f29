package com.fenreren.microjvm.model;

/**
 * Thrown when memory cannot be read as the structures it should hold.
 */
public class CorruptedMemoryException extends RuntimeException
    {

        private static final long serialVersionUID = 1L;

        private final long address;

        public CorruptedMemoryException(String message, long address)
        {
            super(message + " at 0x" + Long.toHexString(address));
            this.address = address;
        }

        /**
         * The address where the corruption was found.
         */
        public long getAddress()
        {
            return address;
        }
    }
