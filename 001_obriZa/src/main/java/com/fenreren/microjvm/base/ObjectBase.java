/*
 * Base accessor for an object record in model memory. Each constructor passes its base, as a char
 * or int and with or without a ModelBuffer, straight to CharAccessor; BASE_OFFSET puts the first
 * field at offset zero.
 */
package com.fenreren.microjvm.base;

import obriZa.core.memory.CharAccessor;
import obriZa.core.memory.ModelBuffer;

public class ObjectBase extends CharAccessor
    {
        // Struct layout
        public static final int BASE_OFFSET = 0;
        
        public ObjectBase(char base)
        {
            super(base);
        }
        
        public ObjectBase(int base)
        {
            super(base);
        }
        
        public ObjectBase(ModelBuffer buffer, char base)
        {
            super(buffer, base);
        }
        
        public ObjectBase(ModelBuffer buffer, int base)
        {
            super(buffer, base);
        }
    }
