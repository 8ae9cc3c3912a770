/*
 * Models one map cell that scripts can read and change, with a base layer and a runtime layer on
 * top of it. Coordinates, terrain, roads, rivers, base features and base tags come from the
 * constructor or a hex XML element, and change afterwards only through the base writers, addRoad
 * and addRiver. Runtime tags, runtime features, rest cost and ruins counter are reset from the
 * base by resetRuntime. writeRuntimeState saves them as a difference, and readRuntimeState replays
 * it. Neighbors are linked through setNeighbor; the search methods walk them to pick land or sea
 * cells, or use HexRange rings to find the nearest hex with a given tag.
 */
package com.pridevex.roadofkings.sim;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.badlogic.gdx.utils.XmlWriter;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.util.SeededRandom;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.mozilla.javascript.ScriptableObject;

public class Hex extends ScriptableObject {
	private static final long serialVersionUID = 7296465348747729585L;
	
	/**
	 * Maps each Direction to the adjacent hex, or to null where none was linked; every direction
	 * has a key from initTransientState onward.
	 */
	protected ObjectMap _neighbors;
	
	//These are "runtime" variables which are handled differently when writing/reading XML 
	protected EnumSet _runtimeFeatures;
	/**
	 * Kept apart from the base tags so that a reset or save touches only these; hasTag checks both
	 * sets.
	 */
	protected Set _runtimeTags;
	/**
	 * 1 is the reset value, and any other value counts as a runtime change.
	 */
	protected int _runtimeRestCost = 1;
	/**
	 * The real start value comes from the startingRuinsCounter config entry at reset.
	 */
	protected int _ruinsCounter = 0;
	protected boolean _available = true;

	//These are basic to the map and read from the hex element
	protected int _x, _y;
	/**
	 * Its name is also added to the base tags, so hasTag works on terrain names.
	 */
	protected TerrainType _terrain;

	protected EnumSet _roads;
	protected EnumSet _rivers;
	protected EnumSet _features;
	/**
	 * Base tags, which include the terrain name, each base feature name and the ROAD or RIVER
	 * markers.
	 */
	protected Set _tags;

	/** 
	 * Fresh hex constructor
	 */
	public Hex (int x, int y, TerrainType terrain) {
		_x = x;
		_y = y;
		_terrain = terrain;
		_roads = EnumSet.noneOf(Direction.class);
		_rivers = EnumSet.noneOf(Direction.class);
		_features = EnumSet.noneOf(Feature.class);
		_tags = new CopyOnWriteArraySet();
		// Must run after _tags and _terrain are set, because it adds the terrain name to the tags.
		initTransientState();
	}

	/**
	 * Hex from XML element constructor
	 */
	public Hex(Element element) {
		_x = element.getIntAttribute("x");
		_y = element.getIntAttribute("y");
		// The terrain attribute and each road, river and feature child text must be exact constant
		// names, or valueOf throws.
		_terrain = TerrainType.valueOf(element.getAttribute("terrain"));

		_roads = EnumSet.noneOf(Direction.class);
		for (Element road: element.getChildrenByName("road")) {
			_roads.add(Direction.valueOf(road.getText()));
		}
		
		_rivers =  EnumSet.noneOf(Direction.class);
		for (Element river: element.getChildrenByName("river")) {
			_rivers.add(Direction.valueOf(river.getText()));
		}
		
		_features = EnumSet.noneOf(Feature.class);
		for (Element feature: element.getChildrenByName("feature")) {
			_features.add(Feature.valueOf(feature.getText()));
		}
		
		_tags = new CopyOnWriteArraySet();
		for (Element tag: element.getChildrenByName("tag")) {
			_tags.add(tag.getText());
		}
		
		initTransientState();
	}
	
	/**
	 * Builds the state not read from XML: terrain tag, empty neighbor slots, empty runtime layer
	 * and script bindings. Runtime features start empty, so checkFeature sees base features only
	 * after resetRuntime or readRuntimeState.
	 */
	private void initTransientState() {
		_tags.add(_terrain.toString());
		_neighbors = new ObjectMap();
		for (Direction d: Direction.values()) {
			_neighbors.put(d, null);
		}

		_runtimeTags = new CopyOnWriteArraySet();
		_runtimeFeatures = EnumSet.noneOf(Feature.class);
		
		// defineProperty binds x, y and terrainType to getX, getY and getTerrainType by name;
		// PERMANENT keeps scripts from deleting them.
		Class clazz = getClass();
		this.defineProperty("x", clazz, ScriptableObject.PERMANENT);
		this.defineProperty("y", clazz, ScriptableObject.PERMANENT);
		this.defineProperty("terrainType", clazz, ScriptableObject.PERMANENT);
		// Only these named methods become callable from scripts, and each name must match a public
		// method of this class.
		this.defineFunctionProperties(new String[]{
				"addTag", "addFeature", "checkRiver", "checkFeature", "getAllAdjacentHexes", "getRandomAdjacentHex",
				"getRuinsCounter", "hasTag", "removeTag", "removeFeature", "setRestCost", "setRuinsCounter"}, clazz, PERMANENT);
	}

	/*
	 * Accessors for JavaScript
	 */
	public int getX() { return _x; }
	public int getY() { return _y; }
	public String getTerrainType() { return _terrain.toString(); }
	/**
	 * Both take exact constant names; checkFeature tests the runtime layer, not the base features.
	 */
	public boolean checkRiver(String dirStr) { return this.hasRiver(Direction.valueOf(dirStr)); }
	public boolean checkFeature(String featStr) { return this.hasRuntimeFeature(Feature.valueOf(featStr)); }

	/*
	 * Writers for config/map creation
	 */
	public void addBaseTag(String tag) {
		// Goes into the base set, so resetRuntime keeps it and writeRuntimeState never saves it.
		_tags.add(tag);
	}
	public void addBaseFeature(Feature feat) {
		// Only the base set changes here; the runtime layer picks the feature up at the next
		// resetRuntime or readRuntimeState.
		_features.add(feat);
		_tags.add(feat.toString());
	}

	/*
	 * Tags for runtime calculations, saved with the runtime state
	 */
	public void addTag(String tag) { _runtimeTags.add(tag); }
	/**
	 * Removes only runtime tags, so a base tag of the same name still makes hasTag true.
	 */
	public void removeTag(String tag) { _runtimeTags.remove(tag); }
	public boolean hasTag(String tag) { return _tags.contains(tag) || _runtimeTags.contains(tag); }
	/**
	 * Adds the union of base and runtime tags to the caller's set.
	 */
	public void collectTags(Set collection) {
		collection.addAll(_tags);
		collection.addAll(_runtimeTags);
	}

	/**
	 * Reset any runtime state.
	 */
	public void resetRuntime(Sim sim) {
		// Restores the runtime layer to the base: no runtime tags, runtime features equal to base
		// features, rest cost 1 and the configured starting ruins counter.
		_runtimeTags.clear();
		_runtimeFeatures = EnumSet.copyOf(_features);
		_runtimeRestCost = 1;
		_ruinsCounter = sim.config.getInt("startingRuinsCounter");
	}
	
	public boolean hasRuntimeChanges(Sim sim) {
		// True when any runtime field differs from what resetRuntime would set, e.g. a rest cost
		// of 2 or one extra runtime tag.
		return !_runtimeTags.isEmpty() || !_runtimeFeatures.equals(_features) || _runtimeRestCost != 1 || _ruinsCounter != sim.config.getInt("startingRuinsCounter");
	}
	
	public void writeRuntimeState(XmlWriter xml) throws IOException {
		// Rest cost and ruins counter become attributes, runtime tags become child elements, and
		// features are written relative to the base set.
		xml.attribute("restCost", _runtimeRestCost);
		xml.attribute("ruinsCounter", _ruinsCounter);
		for (String tag: (Set<String>)_runtimeTags) {
			xml.element("tag").text(tag).pop();
		}
		// Base features missing at runtime become removeFeature children; base {TOWN, TEMPLE} with
		// runtime {TOWN} writes TEMPLE.
		EnumSet amountRemoved = EnumSet.copyOf(_features);
		amountRemoved.removeAll(_runtimeFeatures);
		for (Feature f: (Iterable<Feature>)amountRemoved) {
			xml.element("removeFeature").text(f.toString()).pop();
		}
		EnumSet amountAdded = EnumSet.copyOf(_runtimeFeatures);
		amountAdded.removeAll(_features);
		for (Feature f: (Iterable<Feature>)_runtimeFeatures) {
			xml.element("addFeature").text(f.toString()).pop();
		}
	}
	public void readRuntimeState(Element xml) {
		_runtimeRestCost = xml.getInt("restCost");
		_ruinsCounter = xml.getInt("ruinsCounter");
		_runtimeTags.clear();
		for (Element tag: xml.getChildrenByName("tag")) {
			this.addTag(tag.getText());
		}
		// Rebuilds from the base features, then applies removals before additions, so a feature
		// listed in both ends up present.
		_runtimeFeatures = EnumSet.copyOf(_features);
		for (Element feat: xml.getChildrenByName("removeFeature")) {
			_runtimeFeatures.remove(Feature.valueOf(feat.getText()));
		}
		for (Element feat: xml.getChildrenByName("addFeature")) {
			_runtimeFeatures.add(Feature.valueOf(feat.getText()));
		}
	}

	@Override
	public String getClassName() {
		return "Hex";
	}

	/**
	 * Collects each linked non-sea neighbor, skipping directions whose edge has a river when
	 * onlyNonRiver is set, and returns one picked through SeededRandom.
	 */
	public Hex getRandomAdjacentHex(boolean onlyNonRiver) {
		Array possibles = new Array();
		// EnumSet.allOf iterates in declaration order N, NE, SE, S, SW, NW, so candidates are
		// always collected in that order.
		for (Object direction: EnumSet.allOf(Direction.class)) {
			if (onlyNonRiver && this.hasRiver((Direction)direction)) { continue; }
			Hex potential = (Hex) _neighbors.get(direction);
			if (potential != null && potential.getTerrain() != TerrainType.SEA) {
				possibles.add(potential);
			}
		}
		return (Hex) SeededRandom.pickRandomItem(possibles);
	}
	/**
	 * Uses the same land filter without the river check; the array may be empty.
	 */
	public Hex[] getAllAdjacentHexes() {
		Array possibles = new Array();
		for (Object direction: EnumSet.allOf(Direction.class)) {
			Hex potential = (Hex) _neighbors.get(direction);
			if (potential != null && potential.getTerrain() != TerrainType.SEA) {
				possibles.add(potential);
			}
		}
		return (Hex[]) possibles.toArray(Hex.class);
	}
	/**
	 * Picks among linked sea neighbors in the fixed order SW, SE, S, NW, NE, N, and returns null
	 * when there is none, since ObjectMap.get gives null for an absent N key.
	 */
	public Hex getPreferredSeaNeighbor() {
		ObjectMap possibles = new ObjectMap();
		for (Object direction: EnumSet.allOf(Direction.class)) {
			Hex potential = (Hex) _neighbors.get(direction);
			if (potential != null && potential.getTerrain() == TerrainType.SEA) {
				possibles.put(direction, potential);
			}
		}
		if (possibles.containsKey(Direction.SW)) return (Hex) possibles.get(Direction.SW);
		if (possibles.containsKey(Direction.SE)) return (Hex) possibles.get(Direction.SE);
		if (possibles.containsKey(Direction.S)) return (Hex) possibles.get(Direction.S);
		if (possibles.containsKey(Direction.NW)) return (Hex)possibles.get(Direction.NW);
		if (possibles.containsKey(Direction.NE)) return (Hex)possibles.get(Direction.NE);
		return (Hex) possibles.get(Direction.N);
	}

	/**
	 * Whether a tag search may pick this hex: it has the tag and, with onlyUnoccupied, is not occupied.
	 */
	boolean isCandidate(String tag, boolean onlyUnoccupied) {
		// A hex tagged IGNORE is never picked, whatever tag is requested.
		if (!hasTag(tag) || hasTag("IGNORE")) {
			return false;
		}
		// A hex counts as occupied when the sim has custom actions at its coordinates.
		return !onlyUnoccupied || RoadOfKings.instance.sim.getCustomActions(_x, _y) == null;
	}

	/**
	 * Searches the rings around this hex, nearest first, and picks a random tag-matching hex
	 * from the first ring within the distance limits that has any.
	 *
	 * @param tag tag the hex must have
	 * @param minDistance smallest ring distance to consider
	 * @param maxDistance largest ring distance to consider
	 * @param onlyUnoccupied skip hexes that are already occupied
	 * @return the chosen hex, or null if none was found
	 */
	public Hex findHexWithTag(String tag, int minDistance, int maxDistance, boolean onlyUnoccupied) {
		// The range is centred on this hex, reaches out to maxDistance and groups hexes by
		// distance in ringsByDistance.
		HexRange range =  new HexRange(this, this, maxDistance);
		Array keys = range.ringsByDistance.keys().toArray();
		// Sorting the integer keys ascending makes the search go nearest ring first.
		keys.sort();

		for (Object key: keys) {
			//only worry about potentials at the right distance
			int distance = (Integer) key;
			// With minDistance 2 and maxDistance 4, rings 0 and 1 are skipped; if ring 2 has no
			// match and ring 3 has two, one of those two is returned and ring 4 is never examined.
			if (distance < minDistance || distance > maxDistance) { continue; }
			Array potentials = (Array) range.ringsByDistance.get(distance);

			// Filters the ring in place through its iterator; the range belongs to this call
			// alone.
			for (Iterator it = potentials.iterator(); it.hasNext(); ) {
				Hex potential = (Hex) it.next();
				if (!potential.isCandidate(tag, onlyUnoccupied)) {
					it.remove();
				}
			}
			if (potentials.size > 0) {
				return (Hex) SeededRandom.pickRandomItem(potentials);
			}
		}
		return null;
	}

	/**
	 * Adds each linked neighbor not yet in the range to the caller's list, without checking
	 * whether the list already holds it.
	 */
	void addUnvisitedNeighbors(Array unvisitedSet, HexRange range) {
		for (Hex neighbor: (Iterable<Hex>) _neighbors.values()) {
			if (neighbor != null && !range.contains(neighbor)) {
				unvisitedSet.add(neighbor);
			}
		}
	}

	/**
	 * Whether or not this hex's neighbor in the given direction exists and is "land"
	 */
	public boolean hasLandNeighbor(Direction dir) {
		// A slot that was never linked holds null and counts as no land.
		Hex neighbor = (Hex) _neighbors.get(dir);
		return neighbor != null && neighbor.getTerrain() != TerrainType.SEA;
	}

	/*
	 * Accessors
	 */
	public TerrainType getTerrain() { return _terrain; }
	/**
	 * Returns the live set, so a caller's changes alter this hex's runtime features.
	 */
	public EnumSet<Feature> getRuntimeFeatures() { return _runtimeFeatures; }
	public Hex getNeighbor(Direction dir) {
		return (Hex) _neighbors.get(dir);
	}
	public void setNeighbor(Direction dir, Hex neighbor) {
		_neighbors.put(dir, neighbor);
	}
	public boolean hasRoad(Direction dir) { return _roads.contains(dir); }
	/**
	 * Road and river markers go into the base tags, not the runtime layer.
	 */
	public void addRoad(Direction dir) { _roads.add(dir); _tags.add(TerrainType.ROAD.toString()); }
	public EnumSet getRoads() { return _roads; }
	public boolean hasRiver(Direction dir) { return _rivers.contains(dir); }
	public void addRiver(Direction dir) { _rivers.add(dir); _tags.add(TerrainType.RIVER.toString()); }
	public boolean hasRuntimeFeature(Feature type) { return _runtimeFeatures.contains(type); }
	public boolean hasAnyRuntimeFeature() { return !_runtimeFeatures.isEmpty(); }
	/**
	 * Adds both a runtime feature and a runtime tag of the same name; an unknown name makes
	 * valueOf throw before anything changes.
	 */
	public void addFeature(String featureStr) {
		Feature feat = Feature.valueOf(featureStr);
		_runtimeFeatures.add(feat);
		addTag(featureStr);
	}

	/**
	 * For a base feature, this clears only the runtime copy: the base tag keeps hasTag true, and
	 * writeRuntimeState records a removeFeature entry.
	 */
	public void removeFeature(String featureStr) {
		Feature feat = Feature.valueOf(featureStr);
		_runtimeFeatures.remove(feat);
		removeTag(featureStr);
	}

	public int getRuntimeRestCost() { return _runtimeRestCost; }
	public void setRestCost(int cost) { _runtimeRestCost = cost; }
	public int getRuinsCounter() { return _ruinsCounter; }
	/**
	 * Clamps at zero, so setting -3 stores 0.
	 */
	public void setRuinsCounter(int counter) { _ruinsCounter = Math.max(0, counter); }

	public boolean isAvailable() { return _available; }
	public void setAvailable(boolean av) { _available = av; }
}
