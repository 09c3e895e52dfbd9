/*
 * Maps a string to a key of equal length: each character pinyin4j can read yields the first letter
 * of its first reading, and every other character is lower-cased. A null string gives an empty
 * key.
 */
package app.network;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Search/sort key of a nick: each Chinese character becomes the initial of its (first) pinyin
 * reading, other characters are kept lower-cased. Friends are stored and searched by this key.
 */
public final class PinyinInitials {
	private PinyinInitials() {
	}

	public static String initialsOf(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
			if (readings != null && readings.length > 0 && readings[0].length() > 0) {
				key.append(readings[0].charAt(0));
			} else {
				key.append(Character.toLowerCase(c));
			}
		}
		return key.toString();
	}
}
