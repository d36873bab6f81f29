/*
 * Object record accessor built on ObjectBase whose static queries read no memory. Each one returns
 * a fixed false, zero or null result, or throws, whatever its arguments. DEFAULT_VALUE and
 * DEFAULT_FLAG give zero and false.
 */
package com.fenreren.microjvm.layout.records;

import com.fenreren.microjvm.base.ObjectBase;
import obriZa.core.memory.ModelBuffer;
import obriZa.layout.MethodRecord;

public class ObjectRecord extends ObjectBase
    {
        public static final int DEFAULT_VALUE = 0;
        public static final boolean DEFAULT_FLAG = false;
        
        public ObjectRecord(char base)
        {
            super(base);
        }
        
        public ObjectRecord(int base)
        {
            super(base);
        }
        
        public ObjectRecord(ModelBuffer buffer, char base)
        {
            super(buffer, base);
        }
        
        public ObjectRecord(ModelBuffer buffer, int base)
        {
            super(buffer, base);
        }

        /**
         * Returns false for any buffer, base, pc and iseq; matchesHeader and isValidSlot likewise
         * always return false, and readHeaderWord always returns 0.
         */
        public static boolean checkLayout(ModelBuffer buffer, int base, int pc, int iseq)
        {
            return false;
        }

        /**
         * Throws a RuntimeException on every call, as getCount does, so neither yields a number.
         */
        public static int getSize(ObjectRecord object)
        {
            throw new RuntimeException("This class should not be compiled (check your src path)");
        }

        public static int getCount(ObjectRecord object)
        {
            throw new RuntimeException("This class should not be compiled (check your src path)");
        }

        public static boolean matchesHeader(ObjectRecord object, SizedHeader header)
        {
            return false;
        }

        public static boolean isValidSlot(ModelBuffer buffer, int objectBase, int slot)
        {
            return false;
        }

        public static int readHeaderWord(ModelBuffer buffer, int objectBase)
        {
            return 0;
        }

        /**
         * Returns null for any record, as getHeader does.
         */
        public static MethodRecord getOwner(ObjectRecord object)
        {
            return null;
        }

        public static SizedHeader getHeader(ObjectRecord object)
        {
            return null;
        }
    }
