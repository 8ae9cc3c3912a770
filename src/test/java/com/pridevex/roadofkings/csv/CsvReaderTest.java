/*
 * Checks that a CsvReader with a header row stops cleanly when its stream fails partway: the file
 * gives one good row and then throws IOException on every read. The anonymous RoadOfKings made in
 * the test replaces the shared instance, so restore puts back the one saved when the test object
 * was created.
 */
package com.pridevex.roadofkings.csv;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.files.FileHandle;
import com.pridevex.roadofkings.RoadOfKings;

import java.io.IOException;
import java.io.InputStream;

import org.junit.After;
import org.junit.Test;

public class CsvReaderTest {
	private final RoadOfKings saved = RoadOfKings.instance;

	@After
	public void restore() {
		RoadOfKings.instance = saved;
	}

	/** A read error after the first row ends iteration instead of repeating that row. */
	@Test
	public void readErrorMidFileEndsIteration() {
		// logLine and logError are overridden to do nothing, so the reader can report the read
		// error without a running game.
		new RoadOfKings(null) {
			@Override
			protected boolean logLine(LogLevel level, String tag, String message) {
				return true;
			}

			@Override
			public void logError(Throwable err) {
			}
		};
		final FileHandle file = new FileHandle("broken.csv") {
			@Override
			public InputStream read() {
				return new InputStream() {
					private final byte[] data = "name\nfirst\n".getBytes();
					private int pos;

					@Override
					public int read() throws IOException {
						// Hands out the 11 bytes of "name\nfirst\n" one by one, then throws on
						// every later read, so end of stream is never reached.
						if (pos < data.length) {
							return data[pos++];
						}
						throw new IOException("device gone");
					}
				};
			}
		};
		final CsvReader reader = new CsvReader(file, true);
		int rows = 0;
		// rows < 5 bounds the loop, so a reader that keeps returning the same row fails on the
		// count instead of running forever.
		while (reader.hasNext() && rows < 5) {
			assertEquals("first", reader.nextRow().getValue("name"));
			rows++;
		}
		assertEquals(1, rows);
	}
}
