/*
 * Tests BitmapEncoder in both directions. For writeBitmap, a Recorder sink logs each emission as
 * text so that the exact call sequence can be compared. For describeObject, a bitmap is laid by
 * hand in the shared ModelRegistry, and the test checks both the text produced and the end address
 * returned.
 */
package com.fenreren.microjvm.codegen.bitmap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.fenreren.microjvm.codegen.sink.CodeSink;

import obriZa.core.access.TextBuilder;
import obriZa.core.memory.ModelRegistry;

class BitmapEncoderTest
    {

        /** Records each emission as text. */
        static final class Recorder implements CodeSink
        {
            final List<String> calls = new ArrayList<>();

            @Override
            public void emitIntPair(int least, int most)
            {
                calls.add("pair " + least + " " + most);
            }

            @Override
            public void emitByte(byte byteValue)
            {
                calls.add("byte " + byteValue);
            }

            @Override
            public void emitFlaggedInt(boolean flag, int value)
            {
                calls.add("flagged " + flag + " " + value);
            }

            @Override
            public void emitChar(char value)
            {
                calls.add("char " + (int) value);
            }

            @Override
            public void emitInt(int value)
            {
                calls.add("int " + value);
            }

            @Override
            public void emitUnknown()
            {
                calls.add("unknown");
            }
        }

        /**
         * Encodes with debug pointer 0x1234 (4660 in the last, flagged int) and the final flag
         * true; the expectations show the first pair as iseq, then the frame size in 4-byte units.
         */
        static List<String> write(int iseq, byte... types)
        {
            Recorder sink = new Recorder();
            BitmapEncoder.writeBitmap(sink, 0x1234, iseq, types, true);
            return sink.calls;
        }

        @Test
        void writeBitmapEmitsHeaderPairsTypeClassesAndDebugPointer()
        {
            // R (class 0), I (class 1 at bits 3..5), D (class 3 at bits 6..8): 4 + 4 + 8 bytes, 2 units.
            assertEquals(List.of("pair 1 2", "pair 2 1", "int 200", "char 0", "flagged true 4660"), write(1, (byte) 3, (byte) 10, (byte) 7));
        }

        @Test
        void writeBitmapPadsEightBytesAfterFourAndReportsUnknownCodes()
        {
            // 4, padded to 8, + 8, + 4 = 20, aligned to 24: 3 units rather than 2.
            assertEquals("pair 0 3", write(0, (byte) 10, (byte) 7, (byte) 10).get(0));
            // Code 12 makes the encoder emit two unknowns before anything else; the header then
            // reads 0 and 2, and the type-class word is 0.
            assertEquals(List.of("unknown", "unknown", "pair 0 2", "pair 0 0", "int 0", "char 0", "flagged true 4660"),
                    write(0, (byte) 12));
        }

        /**
         * Lays the counts char at +6, the type classes at +8 with their high bits at +12, and the
         * count-and-flag byte at +14; describeObject must return at + 15, the byte just past them.
         */
        static String describe(int at, int counts, int types, int typesHigh, int countAndFlag)
        {
            ModelRegistry memory = ModelRegistry.getInstance();
            memory.putChar(at + 6, (char) counts);
            memory.putInt(at + 8, types);
            memory.putChar(at + 12, (char) typesHigh);
            memory.writeByte(at + 14, (byte) countAndFlag);
            TextBuilder text = new TextBuilder();
            assertEquals(at + 15, BitmapEncoder.describeObject(at, text, memory));
            return text.toString();
        }

        @Test
        void describeObjectWritesTypeLettersAndCounts()
        {
            // +6: 2 references, 1 word param; +7: 1 reference param, 2 value params; R, I, F; 3, static.
            assertEquals("RIF 3 1 1 2 2 true", describe(0x3000, 0x1221, 1 << 3 | 4 << 6, 0, 0x83));
        }

        @Test
        void describeObjectReadsTheEleventhTypeWhenBit31IsSet()
        {
            // 13 entries: ten R, then L at bits 30..32 (bit 31 set), then I at bits 33..35.
            assertEquals("RRRRRRRRRRLI 13 0 7 6 0 false", describe(0x3020, 0x7600, 0x80000000, 2, 13));
        }
    }
