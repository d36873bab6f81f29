package com.shared.codegen.spec;

/**
 * Marks a class that encodes code-generation data.
 */
public interface EncodingSpec
    {
    }
