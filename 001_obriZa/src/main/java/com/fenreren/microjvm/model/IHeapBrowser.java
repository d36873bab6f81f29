package com.fenreren.microjvm.model;

/**
 * Walks the heap and labels its blocks.
 */
public interface IHeapBrowser
    {

        void browse(IHeapBrowserListener listener);

        IAddressLabelProvider getExtraInfosLabelProvider();
    }
