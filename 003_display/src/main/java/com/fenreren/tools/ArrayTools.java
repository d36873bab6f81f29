package com.fenreren.tools;

import java.util.Arrays;

/**
 * Copies of arrays, grown or shrunk by one element. Each result is a new array of the same type as the argument.
 */
public class ArrayTools {

	private ArrayTools() {
	}

	/**
	 * @param array
	 *            the array to copy.
	 * @return a new array with the same elements.
	 */
	public static <T> T[] copy(T[] array) {
		return array.clone();
	}

	/**
	 * @param array
	 *            the array to extend.
	 * @param element
	 *            the element to append.
	 * @return a new array with the elements of array followed by element.
	 */
	public static <T> T[] add(T[] array, T element) {
		T[] result = Arrays.copyOf(array, array.length + 1);
		result[array.length] = element;
		return result;
	}

	/**
	 * @param array
	 *            the array to shrink.
	 * @param element
	 *            the element to remove (compared by identity).
	 * @return a new array without the first occurrence of element, or array itself if it does not hold element.
	 */
	public static <T> T[] remove(T[] array, T element) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == element) {
				T[] result = Arrays.copyOf(array, array.length - 1);
				System.arraycopy(array, i + 1, result, i, array.length - 1 - i);
				return result;
			}
		}
		return array;
	}

}
