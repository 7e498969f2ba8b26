/*
 * Array copying that returns a new array of the same runtime component type. Any slots past the
 * end of the source are filled with null, so copying a length-3 array with copyOf(a, 5) gives five
 * slots, the last two null.
 */
package com.braterio.pooplog2;

import java.lang.reflect.Array;

public class ArrayUtils {

	public static <T> T[] copyOf(T[] original, int newLength) {
		if (original == null) {
			throw new NullPointerException("original == null");
		}
		if (newLength < 0) {
			throw new NegativeArraySizeException(Integer.toString(newLength));
		}
		return copyOfRange(original, 0, newLength);
	}

	public static <T> T[] copyOfRange(T[] original, int start, int end) {
		int originalLength = original.length;
		if (start > end) {
			throw new IllegalArgumentException();
		}
		if (start < 0 || start > originalLength) {
			throw new ArrayIndexOutOfBoundsException();
		}
		int resultLength = end - start;
		// Copies only what the source has left: for length 3, start 1 and end 6 the result has 5
		// slots and copyLength is 2.
		int copyLength = Math.min(resultLength, originalLength - start);
		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(original.getClass().getComponentType(), resultLength);
		System.arraycopy(original, start, result, 0, copyLength);
		return result;
	}

}
