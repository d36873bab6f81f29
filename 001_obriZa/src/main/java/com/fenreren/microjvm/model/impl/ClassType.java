package com.fenreren.microjvm.model.impl;

import obriZa.layout.MethodRecord;
import obriZa.layout.ObjectHeader;

/**
 * A class, read from its record at its own address.
 */
public class ClassType extends VMType
    {

        public ClassType(VMWorldImpl world, ObjectHeader descriptor, MethodRecord record)
        {
            super(descriptor, record);
        }
    }
