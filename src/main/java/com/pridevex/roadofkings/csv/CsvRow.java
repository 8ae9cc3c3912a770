/*
 * Wraps one parsed line's field array and reads fields as strings, booleans, ints or floats,
 * either by position or by header name, which it resolves through the CsvReader that made it.
 */
package com.pridevex.roadofkings.csv;

public class CsvRow {
	private CsvReader csvReader;
	private String[] values;
	private int lineNumber;
	
	protected CsvRow(CsvReader csvReader, String[] values, int lineNumber) {
		this.csvReader = csvReader;
		this.values = values;
		this.lineNumber = lineNumber;
	}
	
	public String[] getValues() {
		return values;
	}

	public int getColumnCount() {
		return values.length;
	}
	
	public String getValue(int column) {
		return values[column];
	}
	
	public String getValue(String column) {
		return getValue(csvReader.columnIndex(column));
	}
	
	public boolean getBoolean(int column) {
		// parseBoolean yields true only for "true" in any letter case; every other value,
		// including an empty field, gives false.
		return Boolean.parseBoolean(values[column]);
	}
		
	public boolean getBoolean(String column) {
		return getBoolean(csvReader.columnIndex(column));
	}
	
	public int getInt(int column) {
		// Throws NumberFormatException when the field is not a plain integer.
		return Integer.parseInt(values[column]);
	}
	
	public int getInt(String column) {
		return getInt(csvReader.columnIndex(column));
	}
	
	public float getFloat(int column) {
		return Float.parseFloat(values[column]);
	}
	
	public float getFloat(String column) {
		return getFloat(csvReader.columnIndex(column));
	}
}
