package com.fenreren.microjvm.model.impl;

import com.fenreren.microjvm.model.ISymbolProvider;

/**
 * Holds the symbol provider of the world made last.
 */
public class IceteaToCSymbolAndSectionResolver
    {

        private static ISymbolProvider currentSymbolProvider;

        public static void setCurrentSymbolProvider(ISymbolProvider symbolProvider)
        {
            currentSymbolProvider = symbolProvider;
        }
    }
