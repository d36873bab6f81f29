package com.fenreren.microjvm.model.impl;

import com.fenreren.microjvm.model.IMemory;

import obriZa.core.memory.ModelBuffer;

/**
 * Reads the target's memory for the records. Addresses are taken as unsigned 32-bit values. The
 * target is only read, so writing throws.
 */
public class MemoryBuffer extends ModelBuffer
    {

        private final IMemory memory;

        public MemoryBuffer(IMemory memory)
        {
            this.memory = memory;
        }

        @Override
        public byte readByte(int address)
        {
            return memory.read(VMWorldImpl.unsignedAddress(address));
        }

        @Override
        public void writeByte(int address, byte value)
        {
            throw new UnsupportedOperationException("The target's memory is read only");
        }
    }
