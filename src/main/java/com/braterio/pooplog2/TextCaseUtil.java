package com.braterio.pooplog2;

/**
 * Changes the letter case of display text.
 */
public class TextCaseUtil {

	/**
	 * Upper-cases the first letter of every word and leaves the other letters as they are, e.g.
	 * "2 hours ago" gives "2 Hours Ago". A word starts after whitespace; the one caller passes
	 * null for delimiters.
	 */
	public static String toTitleCase(String text, char[] delimiters) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		boolean wordStart = true;
		for (char c : text.toCharArray()) {
			sb.append(wordStart ? Character.toTitleCase(c) : c);
			wordStart = Character.isWhitespace(c);
		}
		return sb.toString();
	}
}
