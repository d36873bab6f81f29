/*
 * Reads and sets bit 7 of an object's flags byte, which marks the long form. It also has an
 * allocation-ID accessor that throws on every call.
 */
package com.fenreren.microjvm.allocation;

import obriZa.layout.ObjectHeader;
import obriZa.layout.ValueRecord;

public class AllocationSupport
    {
        public static boolean isLongForm(ValueRecord object)
        {
            // readByte gives a sign-extended byte, so a set bit 7 makes the value negative and
            // ~0x7F leaves it nonzero; values 0 to 127 give zero.
            return (object.readByte(ObjectHeader.OFFSET_FLAGS) & ~0x7F) != 0;
        }

        public static void setLongForm(ValueRecord object, boolean isLong)
        {
            if (isLong)
            {
                object.addFlags((byte) -128);
            }
            else
            {
                object.maskFlags(127);
            }
        }

        public static int unsupportedAllocationId(ObjectHeader object)
        {
            throw new RuntimeException("Allocation ID not managed correctly in VM Small");
        }
    }
