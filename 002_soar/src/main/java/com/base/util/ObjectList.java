package com.base.util;

import java.util.Vector;

/**
 * A growable list of objects, as MnemonicNames fills it: added in order, then copied into an array.
 */
public class ObjectList extends Vector<Object> {

	private static final long serialVersionUID = 1L;

}
