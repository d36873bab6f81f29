package com.fenreren.microjvm.model.impl;

import com.fenreren.microjvm.model.IVMAbstractObject;

import obriZa.core.access.ModelRef;
import obriZa.layout.MethodRecord;
import obriZa.layout.ObjectHeader;

/**
 * An object of the heap at its reference, with the record that describes it.
 */
public abstract class AbstractVMObject implements IVMAbstractObject
    {

        private final ObjectHeader descriptor;
        private final long address;

        protected AbstractVMObject(ObjectHeader descriptor, ModelRef ref)
        {
            this.descriptor = descriptor;
            this.address = VMWorldImpl.addressOf(ref);
        }

        /**
         * The object's class, or its array type for an array.
         */
        public ObjectHeader getDescriptor()
        {
            return descriptor;
        }

        /**
         * The unsigned address of the object's reference.
         */
        @Override
        public long getAddress()
        {
            return address;
        }

        public boolean isArray()
        {
            return false;
        }

        /**
         * Size in bytes of the object's heap block, the words in front of its reference included: the
         * param count of its class.
         */
        public int getSize()
        {
            return MethodRecord.getParamCount((MethodRecord) descriptor);
        }
    }
