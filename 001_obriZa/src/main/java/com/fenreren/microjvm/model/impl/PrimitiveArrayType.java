package com.fenreren.microjvm.model.impl;

import obriZa.layout.ObjectHeader;
import obriZa.layout.ValueRecord;

/**
 * An array type whose elements are of a primitive type (element code 4 to 11).
 */
public class PrimitiveArrayType extends VMType
    {

        public PrimitiveArrayType(VMWorldImpl world, ObjectHeader descriptor, ValueRecord record)
        {
            super(descriptor, record);
        }
    }
