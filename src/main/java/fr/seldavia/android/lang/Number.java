/*
 * Returns the smaller of two ints, or their common value when they are equal.
 */
package fr.seldavia.android.lang;

public class Number {

	public static int min(final int value1, final int value2) {
		return value1 < value2 ? value1 : value2;
	}

}
