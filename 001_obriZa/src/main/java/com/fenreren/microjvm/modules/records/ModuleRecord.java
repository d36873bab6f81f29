package com.fenreren.microjvm.modules.records;

import obriZa.core.memory.CharAccessor;
import obriZa.core.memory.ModelBuffer;

/**
 * A module: its word 0 is the address of its type table.
 */
public class ModuleRecord extends CharAccessor
    {

        public ModuleRecord(ModelBuffer buffer, int offset)
        {
            super(buffer, offset);
        }

        public static TypeTable getTypeTable(ModuleRecord module)
        {
            return new TypeTable(module.buffer, module.readInt(0));
        }
    }
