/*
 * Lists the terrain kinds and serves each one's stats from a static map that loadTerrainTypes
 * fills. The getters therefore work only after loading. Before loading, or for a terrain with no
 * row, the lookup returns null and the getter throws NullPointerException.
 */
package com.pridevex.roadofkings.sim;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ObjectMap;
import com.pridevex.roadofkings.csv.CsvReader;
import com.pridevex.roadofkings.csv.CsvRow;

public enum TerrainType {

	// @formatter:off
	FARMLAND,
	COUNTRYSIDE,
	FOREST,
	HILLS,
	MOUNTAINS,
	SWAMP,
	DESERT,
	ROAD,
	RIVER,
	SEA;
	// @formatter:on

	private static ObjectMap<TerrainType, TerrainStats> statsByType = new ObjectMap<TerrainType, TerrainStats>();

	/**
	 * Each row's terrain column must equal an enum name exactly, because valueOf throws
	 * IllegalArgumentException otherwise. A later row for the same terrain replaces the earlier
	 * one.
	 */
	public static void loadTerrainTypes(FileHandle file) {
		CsvReader csv = new CsvReader(file, true);
		for (CsvRow row : csv) {
			TerrainType type = TerrainType.valueOf(row.getValue("terrain"));
			statsByType.put(type, new TerrainStats(type, row));
		}
		csv.close();
	}

	public int getLostChance() {
		return statsByType.get(this).lostChance;
	}

	public int getEventChance() {
		return statsByType.get(this).eventChance;
	}

	public int getHuntChance() {
		return statsByType.get(this).huntChance;
	}

	public int getMinHuntYield() {
		return statsByType.get(this).minHuntYield;
	}

	public int getMaxHuntYield() {
		return statsByType.get(this).maxHuntYield;
	}

	public int getHuntSuccessEventChance() {
		return statsByType.get(this).huntSuccessEventChance;
	}

	public int getHuntFailEventChance() {
		return statsByType.get(this).huntFailEventChance;
	}

}
