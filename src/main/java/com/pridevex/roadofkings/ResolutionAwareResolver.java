/*
 * Asset resolver that picks the resolution descriptor best fitting the screen and looks for the
 * file in that resolution's folder. If that variant cannot be opened, it resolves the plain name
 * through the same base resolver instead.
 */
package com.pridevex.roadofkings;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver.Resolution;
import com.badlogic.gdx.files.FileHandle;

public class ResolutionAwareResolver extends ResolutionFileResolver {
	public ResolutionAwareResolver(FileHandleResolver baseResolver, Resolution... descriptors) {
		super(baseResolver, descriptors);
	}
	

	/** gets the file handle for the matching resolution; scripts and files without
	 * a readable resolution variant resolve to the original name
	 * @param originalFileName the original filename
	 * @return the file handle */
	@Override
	public FileHandle resolve (String originalFileName) {
		if (originalFileName.endsWith(".js")) {
			return baseResolver.resolve(originalFileName);
		}
		// choose picks from descriptors by the current display size.
		Resolution resolution = ResolutionFileResolver.choose(descriptors);
		FileHandle originalHandle = new FileHandle(originalFileName);
		// The inherited resolve(FileHandle, String) inserts the folder before the file name:
		// images/a.png with folder 800x480 gives images/800x480/a.png.
		FileHandle handle = baseResolver.resolve(resolve(originalHandle, resolution.folder));
		try {
			// Opening and closing a stream tests that the file exists. Any failure, including a
			// missing file, sends the lookup back to the original name.
			handle.read().close();
			return handle;
		} catch (Exception e) {
			return baseResolver.resolve(originalFileName);
		}
	}
}
