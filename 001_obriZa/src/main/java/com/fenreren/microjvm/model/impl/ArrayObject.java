package com.fenreren.microjvm.model.impl;

import obriZa.layout.ValueRecord;
import obriZa.vm.types.refs.ArrayRef;
import obriZa.vm.types.refs.ObjectRef;

/**
 * An array. Its element size follows from its type's element code, as VMWorldImpl classifies it:
 * codes 4 to 11 are primitive, anything else is a 4-byte reference.
 */
public class ArrayObject extends AbstractVMObject
    {

        // Element sizes of codes 4 to 11: boolean, char, float, double, byte, short, int, long.
        private static final int[] PRIMITIVE_SIZES = { 1, 2, 4, 8, 1, 2, 4, 8 };

        private final int size;

        public ArrayObject(VMWorldImpl world, ValueRecord type, ArrayRef ref)
        {
            super(type, ref);
            int code = ValueRecord.getValue(type);
            int elementSize = (code >= 4 && code <= 11) ? PRIMITIVE_SIZES[code - 4] : 4;
            int bytes = ObjectRef.HEADER_SIZE + ArrayRef.ELEMENTS_OFFSET + ArrayRef.readLength(ref) * elementSize;
            this.size = (bytes + 3) & ~3;
        }

        @Override
        public boolean isArray()
        {
            return true;
        }

        /**
         * Size in bytes of the array's heap block: the words in front of its reference, its block word,
         * its length and its elements, rounded up to a multiple of 4.
         */
        @Override
        public int getSize()
        {
            return size;
        }
    }
