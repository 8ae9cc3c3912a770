/* Stand-in for a stream hook that the game's libGDX build had and libGDX 1.11.0 lacks: it holds the processor it is given; libGDX reads files without it. */
package com.badlogic.gdx.files;

import java.io.InputStream;

public interface FileHandleInputStreamProcessor {
	InputStream process(FileHandle file, InputStream stream);

	FileHandleInputStreamProcessor[] installed = new FileHandleInputStreamProcessor[1];

	static void setFileHandleInputStreamProcessor(FileHandleInputStreamProcessor processor) {
		installed[0] = processor;
	}
}
