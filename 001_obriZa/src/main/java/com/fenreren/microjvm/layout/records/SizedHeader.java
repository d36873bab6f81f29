/*
 * Accessor for a header of 32-bit words. Word 0 holds a raw header word, word 1 packs a 24-bit
 * count above an 8-bit size, and word 2 starts at offset 8. setCountAndSize packs word 1, and
 * getHighBits and getLowByte unpack it.
 */
package com.fenreren.microjvm.layout.records;

import obriZa.core.memory.CharAccessor;
import obriZa.core.memory.ModelBuffer;

public class SizedHeader extends CharAccessor
    {   
        // Struct layout
        public static final int WORD0_OFFSET = 0;
        public static final int WORD1_OFFSET = WORD0_OFFSET + 4;    // 24 bits count, 8 bits size
        public static final int WORD2_OFFSET = WORD1_OFFSET + 4;
        
        public SizedHeader(char base)
        {
            super(base);
        }
        
        public SizedHeader(int base)
        {
            super(base);
        }
        
        public SizedHeader(ModelBuffer buffer, char base)
        {
            super(buffer, base);
        }
        
        public SizedHeader(ModelBuffer buffer, int base)
        {
            super(buffer, base);
        }

        public static boolean setHeaderWord(SizedHeader array, int word)
        {
            array.putInt(WORD0_OFFSET, word);
            return true;
        }

        public static boolean setCountAndSize(SizedHeader array, int count, int size)
        {
            // A count above 0xFFFFFF returns false and writes nothing, while an oversized size is
            // clamped. For example, count 2 with size 300 stores (2 << 8) | 255 = 0x2FF.
            if (count > 0xFFFFFF)
            {
                return false;
            }

            if (size > 0xFF)
            {
                size = 0xFF;
            }

            array.putInt(WORD1_OFFSET, (count << 8) | size);
            return true;
        }

        public static int getHeaderWord(SizedHeader array)
        {
            return array.getInt(WORD0_OFFSET);
        }

        public static int getLowByte(SizedHeader array)
        {
            return array.getInt(WORD1_OFFSET) & 0xFF;
        }

        public static int getHighBits(SizedHeader array)
        {
            // The unsigned shift makes a count with bit 23 set read back as positive.
            return array.getInt(WORD1_OFFSET) >>> 8;
        }
    }
