/*
 * Static string table read from an INI file; load must run before get or format.
 */
package com.pridevex.roadofkings;

import com.badlogic.gdx.files.FileHandle;
import com.pridevex.roadofkings.util.IniFile;

public class Strings {
	private static IniFile bundle;
	
	public static void load(FileHandle file) {
		bundle = new IniFile(file); 
	}
	
	public static String get(String key) {
		return bundle.getString(key);
	}
	
	public static String format(String key, Object... args) {
		// The looked-up value is used as the format pattern, so a pattern such as "Level %d" with
		// 3 gives "Level 3".
		return String.format(get(key), args);
	}
}
