package com.pridevex.roadofkings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ObjectMap;

public class PrefixedFileResolver implements FileHandleResolver {	
	private ObjectMap prefixes;
	
	public PrefixedFileResolver(ObjectMap prefixes) {
		this.prefixes = prefixes;
	}

	@Override
	public FileHandle resolve(String fileName) {
		// Splits at the first / or \ only, so with prefixes {ui: data/ui} the name ui/icons/a.png
		// becomes data/ui/icons/a.png.
		String[] vals = fileName.split("/|\\\\", 2);
		if (vals != null && prefixes.containsKey(vals[0])) {
			fileName = String.format("%s/%s", prefixes.get(vals[0]), vals[1]);
		} else if (prefixes.containsKey("")) {
			fileName = String.format("%s/%s", prefixes.get(""), fileName);
		}
		return Gdx.files.internal(fileName);
	}
}
