/* Stand-in for AndEngine's GLES1 fork, which no registry serves: string helpers. */
package org.anddev.andengine.util;

import java.util.TreeSet;

public class StringUtils {
	/** The distinct characters of the given strings. */
	public static char[] getUsedChars(final String[] pStrings) {
		final TreeSet<Character> chars = new TreeSet<Character>();
		for (final String string : pStrings) {
			for (int i = 0; i < string.length(); i++) {
				chars.add(string.charAt(i));
			}
		}
		final char[] result = new char[chars.size()];
		int i = 0;
		for (final Character c : chars) {
			result[i++] = c;
		}
		return result;
	}
}
