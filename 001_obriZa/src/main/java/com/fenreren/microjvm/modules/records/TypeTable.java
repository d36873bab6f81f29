package com.fenreren.microjvm.modules.records;

import obriZa.core.memory.CharAccessor;
import obriZa.core.memory.ModelBuffer;

/**
 * A module's type table: its word 0 is the base address that the class offsets of the module's
 * objects are added to.
 */
public class TypeTable extends CharAccessor
    {

        public TypeTable(ModelBuffer buffer, int offset)
        {
            super(buffer, offset);
        }

        public static int getBaseAddress(TypeTable table)
        {
            return table.readInt(0);
        }
    }
