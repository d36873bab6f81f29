package com.fenreren.microjvm.model.impl;

import obriZa.core.access.ModelRef;
import obriZa.layout.ObjectHeader;

/**
 * A type that lies in the heap as an object whose class is the root object.
 */
public abstract class VMType extends AbstractVMObject
    {

        protected VMType(ObjectHeader descriptor, ModelRef record)
        {
            super(descriptor, record);
        }
    }
