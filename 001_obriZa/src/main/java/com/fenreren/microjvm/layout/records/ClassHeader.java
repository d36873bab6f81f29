/*
 * Accessor for a class header record: a type char at offset 0, a value char at 2 and an extra
 * field from 4. The constructors pass the base to CharAccessor. setRange writes the type and class
 * index into the first two fields and leaves the extra field unchanged.
 */
package com.fenreren.microjvm.layout.records;

import obriZa.core.memory.CharAccessor;
import obriZa.core.memory.ModelBuffer;

public class ClassHeader extends CharAccessor
    {
        
        // Struct layout
        public static final int TYPE_OFFSET = 0;
        public static final int VALUE_OFFSET = TYPE_OFFSET + 2;
        public static final int EXTRA_OFFSET = VALUE_OFFSET + 2;
        
        public ClassHeader(char base)
        {
            super(base);
        }
        
        public ClassHeader(int base)
        {
            super(base);
        }
        
        public ClassHeader(ModelBuffer buffer, char base)
        {
            super(buffer, base);
        }
        
        public ClassHeader(ModelBuffer buffer, int base)
        {
            super(buffer, base);
        }

        public static void setRange(ClassHeader ce, char type, char classIdx)
        {
            ce.putChar(TYPE_OFFSET, type);
            ce.putChar(VALUE_OFFSET, classIdx);
        }
    }
