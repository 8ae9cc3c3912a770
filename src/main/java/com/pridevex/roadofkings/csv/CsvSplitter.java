/*
 * Splits in one pass, with a flag that is true while inside quotes; each comma met outside quotes
 * closes the current field.
 */
package com.pridevex.roadofkings.csv;

import com.badlogic.gdx.utils.Array;

/**
 * Splits one csv line at commas. A field in double quotes may hold commas, and "" inside it
 * stands for one quote. Empty fields, trailing ones included, are kept.
 */
class CsvSplitter {
	public String[] split(String line) {
		Array<String> fields = new Array<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (quoted) {
				if (c != '"') {
					field.append(c);
				} else if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
					field.append('"');
					i++;
				} else {
					quoted = false;
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',') {
				fields.add(field.toString());
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		// The last field is added after the loop, so an empty line gives one empty field, and a,b,
		// gives a, b and an empty field.
		fields.add(field.toString());
		return fields.toArray(String.class);
	}
}
