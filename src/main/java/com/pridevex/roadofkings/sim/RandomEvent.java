package com.pridevex.roadofkings.sim;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.badlogic.gdx.utils.XmlWriter;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.util.IniFile;
import com.pridevex.roadofkings.util.NullSafePair;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Defines conditions under which a script might be played, locations it might be played at, and
 * relative weights for determining which script to play at any given time.
 */
public class RandomEvent implements Comparable {
	// -----------------------------------------------------------------------------
	// Instance fields
	// -----------------------------------------------------------------------------
	/** The file path of this event */
	private String path;
	/** The hex tags this event requires */
	private Set hexTags;
	/** The threshold of this event */
	private int threshold;
	/** The alternate sets of hex tags this event requires */
	private Set tagSets;
	/** The terrains where this event may occur as a hunt success result */
	private EnumSet huntSuccessTerrains;
	/** The terrains where this event may occur as a hunt failure result */
	private EnumSet huntFailureTerrains;
	/** Specific locations where this event may occur */
	private ObjectMap locations;
	/** Whether this is a unique event */
	private boolean unique;
	/** The current random weight of this event */
	private float weight;
	/** The initial weight of this event, used for reset */
	private float defaultWeight;
	/** The placements of this event */
	private Array placements;
	/** Scratch set used when matching hex tags */
	private Set matchedTags;

	@Override
	public int compareTo(Object other) {
		return compareByPath((RandomEvent) other);
	}

	// -----------------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------------
	public RandomEvent(IniFile ini, String path) {
		// Fields are parsed before initialize(), because it reads placements and defaultWeight.
		this.path = path;
		this.tagSets = new CopyOnWriteArraySet();
		this.hexTags = parseTagSets(ini.getString("hex-tags"), this.tagSets);
		this.placements = parsePlacements(ini.getString("placed"));
		this.huntSuccessTerrains = parseTerrains(ini.getString("hunt-success"));
		this.huntFailureTerrains = parseTerrains(ini.getString("hunt-failure"));
		this.locations = parseLocations(ini.getString("location"));
		// Defaults when a key is absent: not unique, weight 1.0, threshold 0. The XML constructor
		// below uses the same keys and defaults.
		this.unique = ini.getBooleanOrDefault("unique", false);
		this.defaultWeight = ini.getFloatOrDefault("weight", 1.0f);
		this.threshold = ini.getIntOrDefault("threshold", 0);
		initialize();
	}
	
	public RandomEvent(Element element) {
		this.path = element.get("path");
		this.tagSets = new CopyOnWriteArraySet();
		this.hexTags = parseTagSets(element.get("hex-tags", ""), this.tagSets);
		this.placements = parsePlacements(element.get("placed", ""));
		this.huntSuccessTerrains = parseTerrains(element.get("hunt-success", ""));
		this.huntFailureTerrains = parseTerrains(element.get("hunt-failure", ""));
		this.locations = parseLocations(element.get("location", ""));
		this.unique = element.getBoolean("unique", false);
		this.defaultWeight = element.getFloat("weight", 1.0f);
		this.threshold = element.getInt("threshold", 0);
		initialize();
	}
	
	private void initialize() {
		// More than one placement on a unique event only logs a warning. All placements are still
		// kept in the list.
		if (this.unique && this.placements.size > 1) {
			RoadOfKings.instance.log(LogLevel.WARNING,
					"Unique event [%s] placed in more than one location, only first location will be used.", this.path);
		}
		this.matchedTags = new CopyOnWriteArraySet();
		reset();
	}

	// -----------------------------------------------------------------------------
	// Public methods
	// -----------------------------------------------------------------------------
	/** Sets the current weight of this event */
	public void setWeight(float w) {
		weight = w;
	}
	/** Resets the weight of this event to its default */
	public void resetWeight() {
		weight = defaultWeight;
	}
	/** Resets this event */
	public void reset() {
		resetWeight();
	}
	/** Returns whether this RandomEvent has a weight other than the default */
	public boolean hasCustomWeight() {
		// Exact float comparison: any weight set to a value other than the default counts as
		// custom.
		return this.weight != this.defaultWeight;
	}
	
	/** Writes this event's current weight as an XML attribute */
	public void saveWeight(XmlWriter writer) throws IOException {
		writer.attribute("weight", weight);
	}
	
	/** Sets this event's current weight from an XML element */
	public void loadWeight(Element element) {
		// No default is given here, unlike the constructors, so the element is expected to carry a
		// weight attribute.
		this.weight = element.getFloat("weight");
	}
	
	/** Returns whether any of the given tags, or all tags of an alternate tag set, match this event */
	public boolean matchesAnyTag(Set tags) {
		// Reuses one scratch set instead of allocating on every call. Clearing it first keeps
		// earlier calls from leaking into this result.
		matchedTags.clear();
		matchedTags.addAll(tags);
		// Example: hexTags {forest, river} and tags {river, road} leave {river}, so the result is
		// true.
		matchedTags.retainAll(this.hexTags);
		if (matchedTags.isEmpty()) {
			// With no single tag in common, an alternate set matches only if every one of its tags
			// is given. For example, {ruin, night} needs both.
			Iterator itr = this.tagSets.iterator();
			while (itr.hasNext()) {
				Set tagSet = (Set) itr.next();
				if (tags.containsAll(tagSet)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
	
	/** Returns whether this event's hex tags contain all given tags, or the given tags contain an alternate tag set */
	public boolean matchesRequiredTags(Set tags) {
		// The direction here differs from matchesAnyTag: every given tag must be among this
		// event's hex tags. An empty tag set always matches.
		if (this.hexTags.containsAll(tags)) {
			return true;
		} else {
			Iterator itr = this.tagSets.iterator();
			while (itr.hasNext()) {
				Set tagSet = (Set) itr.next();
				if (tags.containsAll(tagSet)) {
					return true;
				}
			}
			return false;
		}
	}
	
	public boolean isHuntSuccessTerrain(TerrainType terrain) {
		return this.huntSuccessTerrains.contains(terrain);
	}
	
	public boolean isHuntFailureTerrain(TerrainType terrain) {
		return this.huntFailureTerrains.contains(terrain);
	}
	
	public boolean hasLocation(NullSafePair coords) {
		return this.locations.containsKey(coords);
	}
	
	public String getLocation(NullSafePair coords) {
		return (String) this.locations.get(coords);
	}
	
	/** Returns whether this event is unique */
	public boolean isUnique() {
		return unique;
	}

	/** Returns the path to this event's script */
	public String getPath() {
		return path;
	}

	/** Returns the weight of this event */
	public float getWeight() {
		return weight;
	}
	
	public Array getPlacements() {
		return placements;
	}
	
	public int getThreshold() {
		return threshold;
	}
	
	// -----------------------------------------------------------------------------
	// Private methods
	// -----------------------------------------------------------------------------
	private Set parseTagSets(String text, Set tagSets) {
		// Comma-separated entries. An entry joined with '&' becomes one alternate set that needs
		// all its parts. Every other entry is a single tag, and any one of those is enough.
		Set hexTags = new CopyOnWriteArraySet();
		String[] hexTagValues = text.split(",");
		for (String tv : hexTagValues) {
			if (tv.contains("&")) {
				Set set = new CopyOnWriteArraySet(Arrays.asList(tv.split("&")));
				tagSets.add(set);
			} else {
				hexTags.add(tv);
			}
		}
		return hexTags;
	}
	
	private EnumSet parseTerrains(String text) {
		EnumSet terrains = EnumSet.noneOf(TerrainType.class);
		if (!"".equals(text)) {
			for (String terrainName : text.split(",")) {
				try {
					// Names must match a TerrainType constant exactly. Unknown names are logged
					// and skipped, and the rest are still parsed.
					TerrainType terrain = TerrainType.valueOf(terrainName);
					terrains.add(terrain);
				} catch (IllegalArgumentException e) {
					RoadOfKings.instance.log(LogLevel.WARNING, "Illegal terrain value %s found in script %s.", terrainName, this.path);
				}
			}
		}
		return terrains;
	}
	
	private ObjectMap parseLocations(String text) {
		ObjectMap locs = new ObjectMap();
		if (!"".equals(text)) {
			String[] rawLocations = text.split(",");
			// Values come in triples of x, y and name. Example: "3,4,camp,5,6,well" maps (3,4) to
			// camp and (5,6) to well. With assertions off, a trailing partial triple is dropped by
			// the integer division.
			assert rawLocations.length % 3 == 0;
			for (int i = 0; i < rawLocations.length/3; ++i) {
				int x,y;
				try {
					x = Integer.parseInt(rawLocations[i*3]);
					y = Integer.parseInt(rawLocations[i*3+1]);
				} catch (NumberFormatException e) {
					RoadOfKings.instance.log(LogLevel.WARNING, "Illegal location values %s, %s, %s found in script %s.", rawLocations[i*3], rawLocations[i*3+1], rawLocations[i*3+2], this.path);
					// A triple with a non-numeric coordinate is skipped as a whole.
					continue;
				}
				NullSafePair coords = new NullSafePair(x,y);
				// A repeated coordinate replaces the earlier name.
				locs.put(coords, rawLocations[i*3+2]);
			}
		}
		return locs;
	}
	
	private Array parsePlacements(String text) {
		Array placements = new Array();
		if (!"".equals(text)) {
			String[] rawPlacements = text.split(",");
			// Triples of tag, count and enabled flag, for example "camp,2,true".
			assert rawPlacements.length % 3 == 0;
			for (int i = 0; i < rawPlacements.length/3; ++i) {
				Placement placement = new Placement(this);
				placement.tag = rawPlacements[i*3];
				try {
					placement.count = Integer.parseInt(rawPlacements[i*3+1]);
					// parseBoolean never throws: any text other than "true", ignoring case, gives
					// false. So only a bad count causes the triple to be skipped.
					placement.enabled = Boolean.parseBoolean(rawPlacements[i*3+2]);
				} catch (NumberFormatException e) {
					RoadOfKings.instance.log(LogLevel.WARNING, "Illegal placement values %s, %s, %s found in script %s.", rawPlacements[i*3], rawPlacements[i*3+1], rawPlacements[i*3+2], this.path);
					continue;
				}
				placements.add(placement);
			}
		}
		return placements;
	}
	
	@Override
	public String toString() {
		// Shows the default weight, not the current one.
		return String.format("[%s: %f]", this.path, this.defaultWeight);
	}
	
	public int compareByPath(RandomEvent other) {
		// Orders events by path. A null other sorts before this event.
		return (other == null ? 1 : this.path.compareTo(other.getPath()));
	}
}
