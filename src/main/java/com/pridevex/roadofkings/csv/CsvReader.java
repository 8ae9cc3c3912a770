/*
 * Reads a text file line by line, splits each line into fields with CsvSplitter and hands the rows
 * out as CsvRow objects. One row is always held ahead in currentRow: the constructor reads the
 * first row so hasNext can answer, and each nextRow wraps the held row and then reads the
 * following one. A requested header is kept apart and serves the name lookups made from CsvRow.
 * The object is its own iterator, so its rows can be walked only once.
 */
package com.pridevex.roadofkings.csv;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

public class CsvReader implements Iterable<CsvRow>, Iterator<CsvRow> {
	private FileHandle file;
	private boolean hasHeader;
	private Array<String> header;
	private CsvSplitter splitter;	
	private BufferedReader reader;
	private String[] currentRow;
	private int lineNumber;
	
	public CsvReader(FileHandle file, boolean hasHeader) {
		this.file = file;
		this.hasHeader = hasHeader;
		header = null;
		splitter = new CsvSplitter();
		
		InputStream stream = file.read();
		reader = new BufferedReader(new InputStreamReader(stream));
		lineNumber = 1;
		// Reading here rather than on first use is what lets hasNext return false at once for an
		// empty file.
		readRow();
	}
	
	/**
	 * At end of file or on a read error currentRow becomes null, which ends iteration. With a
	 * header, the first line becomes the header and the next line is read in its place. Any later
	 * row whose length differs from the header throws.
	 */
	private void readRow() {
		try {
			String line = reader.readLine();
			if(line == null) {
				currentRow = null;				
				return;
			}
			currentRow = splitter.split(line);
		} catch (IOException e) {
			RoadOfKings.instance.log(LogLevel.ERROR, "Error reading csv file %s.", file.name());
			RoadOfKings.instance.logError(e);
			currentRow = null;
			return;
		}
		if(hasHeader) {
			if(header == null) {
				header = new Array<String>(currentRow);
				readRow();
			} else if(currentRow.length != header.size) {
				String message = String.format("%s line %d: expected %d values, found %d.", 
						file.name(), lineNumber, header.size, currentRow.length);
				throw new RuntimeException(message);
			}
		}
		++lineNumber;
	}
	
	/**
	 * Names are compared with equals; a name missing from the header gives -1, which makes the
	 * array access in CsvRow throw ArrayIndexOutOfBoundsException.
	 */
	protected int columnIndex(String column) {
		assert(header != null);
		return header.indexOf(column, false);
	}
	
	@Override
	public Iterator<CsvRow> iterator() {
		// Returning this means a second for-each over the same reader continues from where the
		// last one stopped instead of starting over.
		return this;
	}

	@Override
	public boolean hasNext() {
		return currentRow != null;
	}

	@Override
	public CsvRow next() {
		return nextRow();
	}

	/**
	 * Callers must check hasNext first; past the end the held row is null.
	 */
	public CsvRow nextRow() {
		CsvRow row = new CsvRow(this, currentRow, lineNumber);
		readRow();
		return row;
	}
	
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	public void close() {
		try {
			reader.close();
		} catch (IOException e) {
		}
		reader = null;
	}
}
