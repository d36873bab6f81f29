/*
 * Tests the heap walker and the world's resolution against a 256-byte image that lay builds at a
 * chosen base. The image holds a root type, an int[] type, a module with its type table, and a
 * heap containing a class, two instances, an int[3] and a free block. Each test builds a fresh
 * VMWorldImpl whose four symbols point into the image. It then browses the heap or resolves single
 * references, checking addresses, classes, labels, sizes and the exception raised on zero-size
 * blocks. The first-object property is set only inside a try whose finally clears it.
 */
package com.fenreren.microjvm.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fenreren.microjvm.model.CorruptedMemoryException;
import com.fenreren.microjvm.model.IAddressLabelProvider;
import com.fenreren.microjvm.model.IMemory;
import com.fenreren.microjvm.model.IVMAbstractObject;
import com.fenreren.microjvm.model.IVMModule;

import obriZa.core.memory.ModelBuffer;
import obriZa.layout.MethodRecord;
import obriZa.layout.ObjectHeader;
import obriZa.layout.ValueRecord;
import obriZa.vm.types.refs.ArrayRef;
import obriZa.vm.types.refs.ObjectRef;

class HeapBrowserTest
    {

        /**
         * Read as an address during browsing; the tests write it as decimal text (String.valueOf),
         * so 0x1064 is given as 4196.
         */
        static final String FIRST_OBJECT = "com.fenreren.microjvm.model.heap.firstObjectAddress";

        // Offsets from the image base: null object, root type, int[] type, module, its type table, heap.
        static final int NULL = 0, ROOT = 0x10, INT_ARRAY = 0x28, MODULE = 0x30, TABLE = 0x38, HEAP = 0x40;
        // Block references: a type, an instance (tagged module), an int[3], a free block, an instance
        // (untagged module word), then the heap end.
        static final int POINT = 0x4C, P1 = 0x64, ARRAY = 0x74, FREE = 0x88, P2 = 0x9C, END = 0xA4;

        /** 256 bytes of target memory from base, written through the records. */
        static final class Image extends ModelBuffer implements IMemory
        {
            final int base;
            final byte[] bytes = new byte[0x100];

            Image(int base)
            {
                this.base = base;
            }

            @Override
            public byte readByte(int address)
            {
                // An address outside base..base + 0xFF throws ArrayIndexOutOfBoundsException, so a
                // read past the laid image fails at once.
                return bytes[address - base];
            }

            @Override
            public void writeByte(int address, byte value)
            {
                bytes[address - base] = value;
            }

            @Override
            public byte read(long address)
            {
                // Narrowing to int maps the unsigned address of a 0x80000000 base back onto the
                // negative int the records were written at.
                return readByte((int) address);
            }
        }

        static Image lay(int b)
        {
            Image m = new Image(b);
            // Param count 24 is the block size of each type whose class is root, such as POINT:
            // its block spans 0x44 to 0x5C, the start of P1's block.
            MethodRecord.setParamCount(m, b + ROOT, 24);
            MethodRecord.setReturnCount(m, b + ROOT, 8);
            block(m, b + INT_ARRAY, 0, ROOT - NULL, 0);
            // FLAG_1 makes this type resolve as an array type; element code 10 lies in 4..11, so
            // it is a PrimitiveArrayType with 4-byte elements (PRIMITIVE_SIZES[6]).
            ObjectHeader.setFlags(m, b + INT_ARRAY, ObjectHeader.FLAG_1);
            ValueRecord.setValue(m, b + INT_ARRAY, 10);
            m.putInt(b + MODULE, b + TABLE);
            m.putInt(b + TABLE, b + HEAP);
            // 2 words in front of the first reference: 0x40, plus the header word, plus 8 bytes,
            // gives POINT at 0x4C.
            m.putInt(b + HEAP, 2);
            // Class offset 0x10 counts from the null object to ROOT; block word 2 << 1 is not
            // free, and it puts 2 words in front of P1's reference.
            block(m, b + POINT, 0, ROOT - NULL, 2 << 1);
            // POINT is itself a class: each instance block is 16 bytes, for example P1 from 0x5C
            // to 0x6C.
            MethodRecord.setParamCount(m, b + POINT, 16);
            MethodRecord.setReturnCount(m, b + POINT, 8);
            // Bit 0 tags the module word, so offset 0x0C is added to the table base 0x1040 and
            // gives 0x104C; bits 8..31 carry type index 5.
            block(m, b + P1, b + MODULE | 1, POINT - HEAP, 5 << 8 | 2 << 1);
            // Size 8 + 8 + 3 * 4 = 28, already a multiple of 4: from 0x6C to 0x88. Block word 0
            // leaves no words in front of FREE.
            block(m, b + ARRAY, 0, INT_ARRAY - NULL, 0);
            m.putInt(b + ARRAY + ArrayRef.LENGTH_OFFSET, 3);
            // Free bit set, size 12 in bits 8..31: 0x88 + 12 = 0x94, then 2 reserved words put P2
            // at 0x9C; P2's 16 bytes then end at END.
            m.putInt(b + FREE, 12 << 8 | 2 << 1 | 1);
            // The module word is untagged, so the class offset counts from the null object even
            // though the word names the module.
            block(m, b + P2, b + MODULE, POINT - NULL, 0);
            return m;
        }

        static void block(Image m, int ref, int moduleWord, int classOffset, int blockWord)
        {
            m.putInt(ref + ObjectRef.MODULE_WORD_OFFSET, moduleWord);
            m.putInt(ref + ObjectRef.CLASS_OFFSET_OFFSET, classOffset);
            m.putInt(ref, blockWord);
        }

        /**
         * Converts to an unsigned long, so a base with bit 31 set yields large positive symbol
         * addresses.
         */
        static long u(int address)
        {
            return VMWorldImpl.unsignedAddress(address);
        }

        static VMWorldImpl world(Image m, int heapStart)
        {
            Map<String, Long> symbols = Map.of("NULL_OBJECT", u(m.base + NULL), "ROOT_OBJECT", u(m.base + ROOT),
                    "HEAP_START", u(m.base + heapStart), "HEAP_END", u(m.base + END));
            // symbols::get serves as the ISymbolProvider; a name missing from the map unboxes null
            // and throws, so each symbol the world asks for must be present.
            return new VMWorldImpl(symbols::get, m);
        }

        static List<IVMAbstractObject> browse(HeapBrowserImpl browser)
        {
            List<IVMAbstractObject> found = new ArrayList<>();
            browser.browse(found::add);
            return found;
        }

        static List<Long> addresses(List<IVMAbstractObject> objects)
        {
            List<Long> addresses = new ArrayList<>();
            objects.forEach(o -> addresses.add(o.getAddress()));
            return addresses;
        }

        @Test
        void browseReportsObjectsInAddressOrderSteppingOverFreeBlocks()
        {
            List<IVMAbstractObject> found = browse(new HeapBrowserImpl(world(lay(0x1000), HEAP)));
            // FREE at 0x1088 does not appear: free blocks are stepped over but not reported.
            assertEquals(List.of(0x104CL, 0x1064L, 0x1074L, 0x109CL), addresses(found));
            assertInstanceOf(ClassType.class, found.get(0));
            assertInstanceOf(InstanceObject.class, found.get(1));
            assertInstanceOf(ArrayObject.class, found.get(2));
            assertInstanceOf(InstanceObject.class, found.get(3));
        }

        @Test
        void labelsNameEachBlockStartAndNothingInside()
        {
            HeapBrowserImpl browser = new HeapBrowserImpl(world(lay(0x1000), HEAP));
            browse(browser);
            IAddressLabelProvider labels = browser.getExtraInfosLabelProvider();
            // Each label shows the descriptor's toString and the block size; here the type is the
            // root record at 0x1010.
            assertEquals("Object (type=MethodRecord@0x1010, size = 24)", labels.getLabel(0x104C));
            assertEquals("Object (type=MethodRecord@0x104c, size = 16)", labels.getLabel(0x1064));
            assertEquals("Array (type=ValueRecord@0x1028, size = 28)", labels.getLabel(0x1074));
            assertEquals("Free (size = 12)", labels.getLabel(0x1088));
            // 0x1068 lies inside P1's block rather than at its start, so it has no label.
            assertNull(labels.getLabel(0x1068));
            assertNull(labels.getLabel(0x108C));
        }

        @Test
        void resolvesInstancesArraysTypesAndModules()
        {
            VMWorldImpl w = world(lay(0x1000), HEAP);
            AbstractVMObject point = w.getObjectAt(0x104C);
            assertInstanceOf(ClassType.class, point);
            // The same instance is returned both times, so resolved objects are cached by address.
            assertSame(point, w.getObject(0x104C));
            assertInstanceOf(PrimitiveArrayType.class, w.getObject(0x1028));
            AbstractVMObject p1 = w.getObjectAt(0x1064);
            assertInstanceOf(InstanceObject.class, p1);
            // Table base 0x1040 plus class offset 0x0C gives 0x104C.
            assertEquals(0x104C, p1.getDescriptor().getPointer());
            assertEquals(28, ((ArrayObject) w.getObject(0x1074)).getSize());

            ObjectRef ref = new ObjectRef(w.getObjectReader(), 0x1064);
            assertEquals(5, w.getTypeIndex(ref));
            IVMModule module = w.getModule(w.getModuleRef(ref));
            assertEquals(0x1030, module.getAddress());
            assertSame(module, w.getModule(w.getModuleRef(ref)));
        }

        @Test
        void untaggedAndZeroModuleWordsResolveThroughTheNullObject()
        {
            VMWorldImpl w = world(lay(0x1000), HEAP);
            // P2's word names the module but is untagged; its class offset counts from the null object.
            assertEquals(0x1030, w.getModuleRef(new ObjectRef(w.getObjectReader(), 0x109C)).getAddress());
            // 0x1000 + (POINT - NULL) = 0x104C, the same class that P1 reaches through its
            // module's table.
            assertEquals(0x104C, w.getObjectAt(0x109C).getDescriptor().getPointer());
            // The array's module word is 0: no module, the default one.
            ObjectRef array = new ObjectRef(w.getObjectReader(), 0x1074);
            assertNull(w.getModuleRef(array));
            assertEquals(0, w.getModule(w.getModuleRef(array)).getAddress());
            assertEquals(0x1028, w.getObjectAt(0x1074).getDescriptor().getPointer());
        }

        @Test
        void zeroSizeBlocksEndTheWalkWithTheirAddress()
        {
            Image freeZero = lay(0x1000);
            // Word 1 is a free block of size 0; the walk cannot advance, so it throws with the
            // block's address 0x1088.
            freeZero.putInt(0x1000 + FREE, 1);
            assertEquals(0x1088, assertThrows(CorruptedMemoryException.class,
                    () -> browse(new HeapBrowserImpl(world(freeZero, HEAP)))).getAddress());

            Image objectZero = lay(0x1000);
            // A zero param count makes P1's size 0, so the exception names P1 at 0x1064 rather
            // than POINT.
            MethodRecord.setParamCount(objectZero, 0x1000 + POINT, 0);
            assertEquals(0x1064, assertThrows(CorruptedMemoryException.class,
                    () -> browse(new HeapBrowserImpl(world(objectZero, HEAP)))).getAddress());
        }

        @Test
        void firstObjectAddressPropertyOverridesTheStart()
        {
            try
            {
                // 0: the heap start is itself the first reference.
                System.setProperty(FIRST_OBJECT, "0");
                // HEAP_START is set to POINT here, so with the property at 0 the walk starts there
                // directly.
                assertEquals(List.of(0x104CL, 0x1064L, 0x1074L, 0x109CL),
                        addresses(browse(new HeapBrowserImpl(world(lay(0x1000), POINT)))));
                // With the start set to 0x1064, POINT is skipped and the walk begins at P1.
                System.setProperty(FIRST_OBJECT, String.valueOf(0x1064));
                assertEquals(List.of(0x1064L, 0x1074L, 0x109CL),
                        addresses(browse(new HeapBrowserImpl(world(lay(0x1000), HEAP)))));
            }
            finally
            {
                System.clearProperty(FIRST_OBJECT);
            }
        }

        @Test
        void addressesWithBit31SetAreLargePositive()
        {
            HeapBrowserImpl browser = new HeapBrowserImpl(world(lay(0x80000000), HEAP));
            // The reported addresses keep bit 31 as a large positive long, not a negative value.
            assertEquals(List.of(0x8000004CL, 0x80000064L, 0x80000074L, 0x8000009CL), addresses(browse(browser)));
            assertEquals("Object (type=MethodRecord@0x8000004c, size = 16)",
                    browser.getExtraInfosLabelProvider().getLabel(0x80000064L));
        }
    }
