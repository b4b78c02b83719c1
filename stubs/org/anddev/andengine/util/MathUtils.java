/* Stand-in for AndEngine's GLES1 fork, which no registry serves: math helpers. */
package org.anddev.andengine.util;

public class MathUtils {
	public static int nextPowerOfTwo(final int pValue) {
		int result = 1;
		while (result < pValue) {
			result <<= 1;
		}
		return result;
	}
}
