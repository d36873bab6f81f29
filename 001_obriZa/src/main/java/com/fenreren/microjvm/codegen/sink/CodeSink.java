/*
 * Receives BitmapEncoder's output as ints, int pairs, chars and a flagged int, plus an emitUnknown
 * call for unlisted parameter types.
 */
package com.fenreren.microjvm.codegen.sink;

public interface CodeSink
    {
        void emitIntPair(int least, int most);

        void emitByte(byte byteValue);

        void emitFlaggedInt(boolean flag, int value);

        void emitChar(char value);

        void emitInt(int value);

        void emitUnknown();
    }
