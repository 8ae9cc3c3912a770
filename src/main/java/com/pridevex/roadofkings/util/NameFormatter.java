package com.pridevex.roadofkings.util;

/**
 * Text forms of names and fates for display.
 */
public class NameFormatter {
	/**
	 * Upper-cases the first letter: "wolf" gives "Wolf". An empty text stays empty.
	 */
	public static String capitalize(String text) {
		if (text.length() < 1) {
			return text;
		}
		// Only the first character changes and the rest is kept as given, so "oRC" gives "ORC".
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	/**
	 * Capitalizes every word: "hill troll 2" gives "Hill Troll 2".
	 */
	public static String format(String name) {
		// The -1 limit keeps empty words, so double and trailing spaces survive: "a  b " rejoins
		// as "A  B ".
		String[] words = name.split(" ", -1);
		for (int i = 0; i < words.length; i++) {
			words[i] = capitalize(words[i]);
		}
		return String.join(" ", words);
	}

	/**
	 * A fate reads as a sentence: "eaten by wolves." gives "Eaten by wolves.". No fate gives "".
	 */
	public static String formatFate(String fate) {
		return (fate == null) ? "" : capitalize(fate);
	}
}
