/*
 * Stand-in for the outside library's ej.bon.XMath: integer helpers.
 */
package ej.bon;

/**
 * Integer helpers.
 */
public class XMath {

	private XMath() {
	}

	/**
	 * @param value
	 *            the value to bound.
	 * @param min
	 *            the lowest value allowed.
	 * @param max
	 *            the highest value allowed.
	 * @return value clamped into min..max: below min gives min, above max gives max.
	 */
	public static int limit(int value, int min, int max) {
		return value < min ? min : (value > max ? max : value);
	}

}
