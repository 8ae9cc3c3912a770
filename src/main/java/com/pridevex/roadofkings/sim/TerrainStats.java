/*
 * Holds one terrain's percentage chances and hunt yield bounds, each copied from the CSV column of
 * the same name. TerrainType keeps one instance per loaded terrain and reads its values through
 * its getters.
 */
package com.pridevex.roadofkings.sim;

import com.pridevex.roadofkings.csv.CsvRow;

class TerrainStats {
	final TerrainType type;
	public int lostChance;
	public int eventChance;
	public int huntChance;
	public int minHuntYield;
	public int maxHuntYield;
	public int huntSuccessEventChance;
	public int huntFailEventChance;

	public TerrainStats(TerrainType type, CsvRow row) {
		this.type = type;
		this.lostChance = row.getInt("lostChance");
		this.eventChance = row.getInt("eventChance");
		this.huntChance = row.getInt("huntChance");
		this.minHuntYield = row.getInt("minHuntYield");
		this.maxHuntYield = row.getInt("maxHuntYield");
		this.huntSuccessEventChance = row.getInt("huntSuccessEventChance");
		this.huntFailEventChance = row.getInt("huntFailEventChance");
	}
}
