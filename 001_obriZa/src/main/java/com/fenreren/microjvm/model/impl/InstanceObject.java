/*
 * Wraps a class instance found in the heap; AbstractVMObject sizes it by the param count of its
 * class record.
 */
package com.fenreren.microjvm.model.impl;

import obriZa.layout.MethodRecord;
import obriZa.vm.types.refs.ObjectRef;

/**
 * An instance of a class.
 */
public class InstanceObject extends AbstractVMObject
    {

        public InstanceObject(VMWorldImpl world, MethodRecord descriptor, ObjectRef ref)
        {
            super(descriptor, ref);
        }
    }
