package com.fenreren.microjvm.example;

import java.util.Map;

import com.fenreren.microjvm.codegen.bitmap.BitmapEncoder;
import com.fenreren.microjvm.codegen.sink.CodeSink;
import com.fenreren.microjvm.model.IAddressLabelProvider;
import com.fenreren.microjvm.model.IMemory;
import com.fenreren.microjvm.model.impl.HeapBrowserImpl;
import com.fenreren.microjvm.model.impl.VMWorldImpl;

import obriZa.core.access.TextBuilder;
import obriZa.core.memory.ModelBuffer;
import obriZa.layout.MethodRecord;
import obriZa.layout.ObjectHeader;
import obriZa.layout.ValueRecord;
import obriZa.vm.types.refs.ArrayRef;
import obriZa.vm.types.refs.ObjectRef;

/**
 * Example: lays a small heap into memory of its own (a type, two objects, an array and a free
 * block), browses it, labels each block start, then encodes a method bitmap and describes it back.
 */
public class HeapExample
    {

        static final int BASE = 0x1000;
        static final int NULL = BASE, ROOT = BASE + 0x10, INT_ARRAY = BASE + 0x28;
        static final int MODULE = BASE + 0x30, TABLE = BASE + 0x38, HEAP = BASE + 0x40;
        // Block references: each object has two words in front of its reference.
        static final int POINT = HEAP + 0x0C, P1 = HEAP + 0x24, ARRAY = HEAP + 0x34, FREE = HEAP + 0x48;
        static final int P2 = HEAP + 0x5C, HEAP_END = HEAP + 0x64, BITMAP = BASE + 0xE0;

        /**
         * 256 bytes from BASE: written through the records, read by the world as the target's memory.
         */
        static class Memory extends ModelBuffer implements IMemory
        {
            private final byte[] bytes = new byte[0x100];

            @Override
            public byte readByte(int address)
            {
                return bytes[address - BASE];
            }

            @Override
            public void writeByte(int address, byte value)
            {
                bytes[address - BASE] = value;
            }

            @Override
            public byte read(long address)
            {
                return readByte((int) address);
            }
        }

        /**
         * Lays what the encoder emits into memory: a pair as one byte (the first value in the low
         * nibble), ints and chars low byte first, the flagged int with its flag in bit 31.
         */
        static class MemorySink implements CodeSink
        {
            private final ModelBuffer memory;
            private int at;

            MemorySink(ModelBuffer memory, int at)
            {
                this.memory = memory;
                this.at = at;
            }

            @Override
            public void emitIntPair(int least, int most)
            {
                emitByte((byte) (most << 4 | least & 0xF));
            }

            @Override
            public void emitByte(byte byteValue)
            {
                memory.writeByte(at++, byteValue);
            }

            @Override
            public void emitFlaggedInt(boolean flag, int value)
            {
                emitInt(flag ? value | 0x80000000 : value);
            }

            @Override
            public void emitChar(char value)
            {
                memory.putChar(at, value);
                at += 2;
            }

            @Override
            public void emitInt(int value)
            {
                memory.putInt(at, value);
                at += 4;
            }

            @Override
            public void emitUnknown()
            {
                System.out.println("unknown type code");
            }
        }

        public static void main(String[] args)
        {
            Memory m = new Memory();
            // The root type: a type's block takes 24 bytes, 8 of them in front of its reference.
            MethodRecord.setParamCount(m, ROOT, 24);
            MethodRecord.setReturnCount(m, ROOT, 8);
            // The type int[]: an array type (flag 1) whose long-form value is the element code 10.
            ObjectHeader.setFlags(m, INT_ARRAY, ObjectHeader.FLAG_1);
            ValueRecord.setValue(m, INT_ARRAY, 10);
            // A module whose type table bases its class offsets at the heap start.
            m.putInt(MODULE, TABLE);
            m.putInt(TABLE, HEAP);
            // The heap: two words in front of the first reference, then the blocks.
            m.putInt(HEAP, 2);
            block(m, POINT, 0, ROOT - NULL, 2 << 1);
            MethodRecord.setParamCount(m, POINT, 16);
            MethodRecord.setReturnCount(m, POINT, 8);
            block(m, P1, MODULE | 1, POINT - HEAP, 5 << 8 | 2 << 1);
            block(m, ARRAY, 0, INT_ARRAY - NULL, 0);
            m.putInt(ARRAY + ArrayRef.LENGTH_OFFSET, 3);
            m.putInt(FREE, 12 << 8 | 2 << 1 | 1);
            block(m, P2, 0, POINT - NULL, 0);

            Map<String, Long> symbols = Map.of("NULL_OBJECT", (long) NULL, "ROOT_OBJECT", (long) ROOT, "HEAP_START",
                    (long) HEAP, "HEAP_END", (long) HEAP_END);
            VMWorldImpl world = new VMWorldImpl(symbols::get, m);
            HeapBrowserImpl browser = new HeapBrowserImpl(world);
            browser.browse(object -> System.out.printf("found %s at 0x%x%n", object.getClass().getSimpleName(),
                    object.getAddress()));
            IAddressLabelProvider labels = browser.getExtraInfosLabelProvider();
            for (int at : new int[] { POINT, P1, ARRAY, FREE, P2 })
            {
                System.out.printf("0x%x: %s%n", at, labels.getLabel(at));
            }

            // The bitmap of a method taking a reference, an int and a double, written from BITMAP + 6.
            BitmapEncoder.writeBitmap(new MemorySink(m, BITMAP + 6), 0, 1, new byte[] { 3, 10, 7 }, false);
            TextBuilder text = new TextBuilder();
            BitmapEncoder.describeObject(BITMAP, text, m);
            System.out.println("bitmap of (reference, int, double): " + text);
        }

        /**
         * Writes an object's module word and class offset in front of its reference, and its block word.
         */
        private static void block(Memory m, int ref, int moduleWord, int classOffset, int blockWord)
        {
            m.putInt(ref + ObjectRef.MODULE_WORD_OFFSET, moduleWord);
            m.putInt(ref + ObjectRef.CLASS_OFFSET_OFFSET, classOffset);
            m.putInt(ref, blockWord);
        }
    }
