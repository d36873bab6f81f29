package com.fenreren.microjvm.model.impl;

import obriZa.layout.ObjectHeader;
import obriZa.layout.ValueRecord;

/**
 * An array type whose elements are references.
 */
public class ReferenceArrayType extends VMType
    {

        public ReferenceArrayType(VMWorldImpl world, ObjectHeader descriptor, ValueRecord record)
        {
            super(descriptor, record);
        }
    }
