/*
 * Encodes a method's parameter types into a bitmap record and decodes such a record back into
 * text. encodeBitmap walks the type bytes once: it packs a 3-bit class per parameter into a long,
 * counts word and reference parameters, and sums an aligned frame size. writeBitmap calls it and
 * sends two header pairs, 48 bits of packed classes and a flagged pointer through a CodeSink, in
 * that order. describeObject reads a 16-byte record from a ModelBuffer and appends its counts,
 * with appendTypeCodes turning each 3-bit code into a letter.
 */
package com.fenreren.microjvm.codegen.bitmap;

import com.fenreren.microjvm.codegen.sink.CodeSink;
import com.shared.codegen.spec.EncodingSpec;
import obriZa.core.memory.ModelBuffer;
import obriZa.core.access.TextBuilder;

public class BitmapEncoder implements EncodingSpec
    {
        public static final int WORD_SIZE = 4;
        public static final int HEADER_SIZE = 16;
        public static final int TYPE_COUNT = 10;

        /**
         * Returns the packed classes and writes its other results through one-element arrays; the
         * two counts are reset here, and refMapSize gets the aligned byte size divided by 8. A
         * zero type byte is skipped and takes no slot. Example {3, 7}: the 3 takes bytes 0 to 4,
         * and the 7 pads 4 up to 8 and then takes 8 bytes, giving 16 bytes, refMapSize 2 and
         * result 3 << 3 = 24.
         */
        protected static long encodeBitmap(CodeSink sink, byte[] paramTypes, int[] wordParamCount, int[] refParamCount, int[] refMapSize)
        {
            long result = 0;
            int currentWord = 0;
            int paramCount = 0;

            wordParamCount[0] = 0;
            refParamCount[0] = 0;

            for (int paramIndex = 0; paramIndex < paramTypes.length; ++paramIndex)
            {
                byte paramType = paramTypes[paramIndex];

                if (paramType == 0)
                {
                    continue;
                }

                long typeClass = 0;

                // Class map: 3 gives 0, 4, 5, 8, 9 and 10 give 1, 11 gives 2, 7 gives 3 and 6
                // gives 4. An unlisted type calls emitUnknown and keeps class 0.
                switch (paramType)
                {
                    case 3:
                        typeClass = 0;
                        break;

                    case 4:
                    case 5:
                    case 8:
                    case 9:
                    case 10:
                        typeClass = 1;
                        break;

                    case 6:
                        typeClass = 4;
                        break;

                    case 7:
                        typeClass = 3;
                        break;

                    case 11:
                        typeClass = 2;
                        break;

                    default:
                        sink.emitUnknown();
                }

                // Type 6 has its own class above but is counted here as a 4-byte reference. Types
                // 7 and 11 take 8 bytes on an 8-byte boundary. An unlisted type calls emitUnknown
                // a second time.
                switch (paramType)
                {
                    case 3:
                        currentWord += 4;
                        ++wordParamCount[0];
                        break;

                    case 4:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                        ++refParamCount[0];
                        currentWord += 4;
                        break;

                    case 7:
                    case 11:
                        // currentWord only grows by 4 or 8, so one WORD_SIZE step always reaches
                        // the next multiple of 8.
                        if ((currentWord & 7) != 0)
                        {
                            currentWord += WORD_SIZE;
                        }
                        currentWord += 8;
                        ++refParamCount[0];
                        break;

                    default:
                        sink.emitUnknown();
                }

                // Three bits per parameter, kept while they start within the 64 bits of result.
                // writeBitmap emits only the low 48 bits, so only the first 16 parameters reach the
                // output.
                if (paramCount * 3 < Long.SIZE)
                {
                    result |= typeClass << (paramCount * 3);
                }
                ++paramCount;
            }

            // align result on double word
            if ((currentWord & 7) != 0)
            {
                currentWord += WORD_SIZE;
            }

            // Even an empty list yields 16 bytes, so refMapSize is never below 2.
            if (currentWord < HEADER_SIZE) // bitmap header size
            {
                currentWord = HEADER_SIZE;
            }

            refMapSize[0] = currentWord / 8;

            return result;
        }

        public static void writeBitmap(CodeSink sink, int debugInfoPointer, int iseq, byte[] paramTypes, boolean deref)
        {
            int[] wordParamCount = new int[1];
            int[] refParamCount = new int[1];
            int[] refmapSize = new int[1];

            long result = encodeBitmap(sink, paramTypes, wordParamCount, refParamCount, refmapSize);

            sink.emitIntPair(iseq, refmapSize[0]);                      // header information

            sink.emitIntPair(refParamCount[0], wordParamCount[0]);      // header information

            // The int cast keeps bits 0 to 31 of result, and the char below carries bits 32 to 47.
            sink.emitInt((int)(result & 0xFFFFFFFF));                   // encoded parameter types
            sink.emitChar((char)((result >> 32) & 0xFFFF));

            sink.emitFlaggedInt(deref, debugInfoPointer);
        }

        // Reads the bytes at offsets 6, 7 (count nibbles), 8..13 (packed type codes) and 14 (count and flag)
        public static int describeObject(int object, TextBuilder strbuf, ModelBuffer mb)
        {
            // Each count byte holds two 4-bit counts, so every count reads as 0 to 15. The high
            // nibble is shifted and then masked to drop the byte's sign extension.
            byte referenceCountPlusWordParamCount  = mb.readByte(object + 6);

            byte referenceParamCountPlusValueParamCount  = mb.readByte(object + 7);
            
            int referenceCount = (referenceCountPlusWordParamCount >> 4) & 0xF;
            int wordParamCount = referenceCountPlusWordParamCount & 0xF;
            int referenceParamCount = (referenceParamCountPlusValueParamCount >> 4) & 0xF;
            int valueParamCount = referenceParamCountPlusValueParamCount & 0xF;

            long typesRaw = (mb.readInt(object + 8) & 0xFFFFFFFFL) | (long) mb.readShort(object + 12) << 32;
            
            int typeCount = referenceParamCount + valueParamCount;
                  
            byte paramCountAndFlag = mb.readByte(object + 14);
            // Bit 7 of byte 14 is the static flag, and its low seven bits give paramCount, 0 to
            // 127.
            int paramCount = paramCountAndFlag & 127;
            boolean isStatic = (paramCountAndFlag & 128) != 0;
            
            appendTypeCodes(strbuf, typeCount, typesRaw);      
            
            strbuf.append(' ').appendInt(paramCount);
            strbuf.append(' ').appendInt(wordParamCount);
            strbuf.append(' ').appendInt(referenceParamCount);
            strbuf.append(' ').appendInt(valueParamCount);
            strbuf.append(' ').appendInt(referenceCount);
            strbuf.append(' ').appendBoolean(isStatic);
            
            // Returns object + 15, the last byte of the 16-byte record.
            return object + HEADER_SIZE - 1;
        }

        private static void appendTypeCodes(TextBuilder strbuf, int typeCount, long typesRaw)
        {
            for (int index = 0; index < typeCount; ++index)
            {
            	int value = (int) (typesRaw >> (index * 3)) & 0x7;
                switch (value)
                {
                    case 0x00:
                    	strbuf.append('R');
                        break;
                    case 0x01:
                    	strbuf.append('I');
                        break;
                    case 0x02:
                    	strbuf.append('L');
                        --typeCount;
                        break;
                    case 0x03:
                    	strbuf.append('D');
                        --typeCount;
                        break;
                    case 0x04:
                    	strbuf.append('F');
                        break;
                }
            }
        }

        /**
         * Ignores types and returns the 16-byte header size for any input.
         */
        public static int bitmapSize(byte[] types)
        {
            return HEADER_SIZE;
        }
    }
