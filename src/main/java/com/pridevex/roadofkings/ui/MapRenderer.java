package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectMap.Entry;
import com.badlogic.gdx.utils.SnapshotArray;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.sim.Direction;
import com.pridevex.roadofkings.sim.Feature;
import com.pridevex.roadofkings.sim.Hex;
import com.pridevex.roadofkings.sim.HexMap;
import com.pridevex.roadofkings.sim.TerrainType;
import com.pridevex.roadofkings.util.NullSafePair;
import com.pridevex.roadofkings.util.Promise;
import com.pridevex.roadofkings.util.SeededRandom;

import java.util.EnumSet;
import java.util.Iterator;

/**
 * Draws the hex map with its actors and particle effects, and converts between
 * pixel coordinates and {@linkplain Hex hex} columns and rows.
 */
public class MapRenderer extends Group {
	
	private float hexWidth = 0;
	private float hexHeight = 0;
	private float sideWidth = 0;
	private float columnStep = 0;
	private float rowOffset = 0;
	private int bufferWidth, bufferHeight;
	private ObjectMap<String,ParticleEffectPool> particlePools = new ObjectMap<String,ParticleEffectPool>();
	private ObjectMap<PooledEffect,Promise> activeEffects = new ObjectMap<PooledEffect,Promise>();
	
	private TextureAtlas atlas;
	private ObjectMap<TerrainType,Array<RegionSlot>> terrainRegions;
	private ObjectMap<Feature,AtlasRegion> featureRegions;
	private ObjectMap<EnumSet<Direction>,AtlasRegion> roadRegions;
	private ObjectMap<Direction,AtlasRegion> bridgeRegions;
	private ObjectMap<String,AtlasRegion> riverRegions;
	private float edgeHeight;
	private float edgeOffsetX, edgeOffsetY;
	
	private BitmapFont font;
	private ObjectMap<NullSafePair,Array<Actor>> actorsByHex; // keyed by hex column/row
	private TextureRegion[][] chunkTiles;
	private Array<FrameBuffer> chunkBuffers = new Array<FrameBuffer>();
	private int[][] variantIndices;
	
	/**
	 * The sim map must already exist, since size and variants are computed from it here.
	 */
	public MapRenderer (BitmapFont font) {
		RoadOfKings game = RoadOfKings.instance;
		game.beginPause();
		
		// load tilesheet resource
		atlas = new TextureAtlas(game.getAsset("art/map.pack"));
		this.font = font;
		
		// use atlas names to associate textures
		terrainRegions = new ObjectMap<TerrainType,Array<RegionSlot>>();
		featureRegions = new ObjectMap<Feature,AtlasRegion>();
		roadRegions = new ObjectMap<EnumSet<Direction>,AtlasRegion>();
		bridgeRegions = new ObjectMap<Direction,AtlasRegion>();
		riverRegions = new ObjectMap<String,AtlasRegion>();
		actorsByHex = new ObjectMap<NullSafePair,Array<Actor>>();
		
		for (AtlasRegion region : atlas.getRegions()) {
			String[] parts = region.name.split("_", 2);
			if ("terrain".equals(parts[0])) { // terrain
				registerTerrain(parts[1], region);
			} else if ("features".equals(parts[0])) { // features
				registerFeature(parts[1], region);
			} else if ("roads".equals(parts[0])) { // roads
				registerRoad(parts[1], region);
			} else if ("rivers".equals(parts[0])) { // rivers
				riverRegions.put(parts[1], region);
			}
		}
		
		// calculate dimensions from the hex slices
		sideWidth = (float)Math.floor(hexWidth / 4f);
		columnStep = sideWidth * 3;
		rowOffset = (float)Math.floor(hexHeight / 2f);
		
		// calculate river corner/edge offsets
		AtlasRegion region = riverRegions.get("n");
		edgeHeight = region.getRegionHeight();
		edgeOffsetX = (hexWidth - region.getRegionWidth()) / 2f;
		edgeOffsetY = (rowOffset - riverRegions.get("nw").getRegionHeight()) / 2f;
		
		// initialise size
		HexMap map = game.sim.map;
		// Columns overlap by their slanted sides, so each adds columnStep and the last adds its
		// extra right slant. With 10 columns: 10*54+18 = 558.
		setWidth((map.getWidth() * columnStep) + sideWidth);
		// The extra rowOffset leaves room for columns that are shifted half a hex.
		setHeight((map.getHeight() * hexHeight) + rowOffset);
		
		// initialise variant indices for terrain that has more than one texture
		variantIndices = new int[map.getWidth()][map.getHeight()];
		// The global seed is saved and forced to 0 so variant picks are identical for every map
		// and session. It must be restored afterwards so other users of SeededRandom continue
		// their own sequence.
		long seed = SeededRandom.getSeed();
		SeededRandom.setSeed(0L); // ensure that hex variations are the same between maps
		for (int x = 0; x < map.getWidth(); x++) {
			for (int y = 0; y < map.getHeight(); y++) {
				Hex hex = map.getHex(x, y);
				
				// terrain variant
				TerrainType terrain = hex.getTerrain();
				if (terrainRegions.containsKey(terrain)) {
				}
				// A terrain with a single region always uses variant 0.
				int variances = terrainRegions.get(terrain).size - 1;
				if (variances > 0) {
					variantIndices[x][y] = SeededRandom.nextInRange(0, variances);
				} else {
					variantIndices[x][y] = 0;
				}
			}
		}
		SeededRandom.setSeed(seed); // restore the previous seed
		
		// create particle pools
		createParticlePool("smoke", 1, 3);
		
		game.endPause();
	}
	
	// utility method for terrain registration
	private void registerTerrain (String name, AtlasRegion region) {
		TerrainType terrain;
		boolean primary = true;
		// "_OVERLAY" and "_overlay" have the same length, so stripping by the lower-case length is
		// exact. Overlays become secondaryRegion, which is drawn in the feature pass above the
		// baked terrain.
		String regionName = name.toUpperCase();
		if (regionName.endsWith("_OVERLAY")) {
			regionName = regionName.substring(0, regionName.length() - "_overlay".length());
			primary = false;
		}
		try {
			// The atlas calls sea tiles "water"; the sim's TerrainType is SEA.
			if ("WATER".equals(regionName)) {
				regionName = "SEA";
				hexWidth = (float)region.getRegionWidth();
				hexHeight = (float)region.getRegionHeight();
			}
			terrain = TerrainType.valueOf(regionName);
		} catch (IllegalArgumentException e) {
			RoadOfKings.instance.log(LogLevel.WARNING, "Invalid terrain texture region: %s", regionName);
			return;
		}
		Array<RegionSlot> list = terrainRegions.get(terrain);
		if (list == null) {
			list = new Array<RegionSlot>();
			terrainRegions.put(terrain, list);
		}
		RegionSlot slot = null;
		// Regions are matched by atlas index, so a primary and an overlay with the same index
		// share one slot. Each distinct index is one terrain variant.
		for (RegionSlot candidate : list) {
			if (candidate.frame == region.index) {
				slot = candidate;
				break;
			}
		}
		if (slot == null) {
			slot = new RegionSlot(this, region.index);
			list.add(slot);
		}
		if (primary) {
			slot.primaryRegion = region;
		} else {
			slot.secondaryRegion = region;
		}
	}
	
	// utility method for feature registration
	private void registerFeature (String name, AtlasRegion region) {
		Feature feature;
		try {
			feature = Feature.valueOf(name.toUpperCase());
			featureRegions.put(feature, region);
		} catch (IllegalArgumentException e) {
			RoadOfKings.instance.log(LogLevel.WARNING, "Invalid feature texture region: %s", name);
		}
	}
	
	// utility method for road registration
	private void registerRoad (String name, AtlasRegion region) {
		if (name.startsWith("bridge-")) { // bridge
			Direction direction = Direction.valueOf(name.substring("bridge-".length()).toUpperCase());
			bridgeRegions.put(direction, region);
		} else { // road parts
			// The key is an EnumSet, so direction order in the region name is irrelevant and
			// lookups by hex.getRoads() match on content. An unknown direction name throws out of
			// the constructor.
			String[] directionNames = name.split("\\-");
			EnumSet<Direction> directions = EnumSet.noneOf(Direction.class);
			for (String dirName : directionNames) {
				directions.add(Direction.valueOf(dirName.toUpperCase()));
			}
			roadRegions.put(directions, region);
		}
	}
	
	private ParticleEffectPool createParticlePool (String name, int initial, int additional) {
		String prtPath = String.format("art/%s.prt", name);
		ParticleEffect pfx = new ParticleEffect();
		pfx.load(RoadOfKings.instance.getAsset(prtPath), atlas);
		
		// Starts with 1 effect; the pool keeps at most 3 freed effects for reuse.
		ParticleEffectPool pool = new ParticleEffectPool(pfx, initial, additional);
		particlePools.put(name, pool);
		return pool;
	}
	
	/**
	 * Spawns a particle effect on the specified col/row and returns a
	 * {@link Promise} that resolves when the effect is complete.
	 * 
	 * @param particleEffect name of the particle effect
	 * @param col column of the hex
	 * @param row row of the hex
	 * @return a promise that will resolve when the particle effect finishes.
	 */
	public Promise spawnEffect (String particleEffect, int col, int row) {
		// Only "smoke" is registered; any other name yields no pool.
		ParticleEffectPool pool = particlePools.get(particleEffect);
		PooledEffect effect = pool.obtain();
		NullSafePair pos = hexToPixel(col, row);
		// hexToPixel counts y down from the top, while GL counts up from the bottom.
		pos.second = getHeight() - (Float)pos.second; // flip the y to handle opengl
		effect.setPosition((Float)pos.first, (Float)pos.second);
		Promise promise = new Promise();
		activeEffects.put(effect, promise);
		return promise;
	}
	
	/**
	 * Clears out all the {@link PooledEffect}s and disposes the chunk frame buffers and the
	 * {@link TextureAtlas} used to paint the terrain, features and road network.
	 */
	public void dispose () {
		terrainRegions.clear();
		featureRegions.clear();
		roadRegions.clear();
		bridgeRegions.clear();
		riverRegions.clear();
		// Every pending promise is resolved with null, so callers waiting on an effect are
		// released even though it never finished.
		for (Iterator<Entry<PooledEffect,Promise>> it = activeEffects.entries().iterator(); it.hasNext();) {
			Entry<PooledEffect,Promise> entry = it.next();
			PooledEffect effect = entry.key;
			Promise promise = entry.value;
			it.remove();
			effect.free();
			promise.resolve(null);
		}
		activeEffects.clear();
		particlePools.clear();
		atlas.dispose();
		atlas = null;
		for (FrameBuffer chunkBuffer : chunkBuffers)
			chunkBuffer.dispose();
	}
	
	/**
	 * Gets the width of an individual {@linkplain Hex hex}.
	 * @return the hex's width in pixels.
	 */
	public float getHexWidth () {
		return hexWidth;
	}
	
	/**
	 * Gets the height of an individual {@linkplain Hex hex}.
	 * @return the hex's height in pixels.
	 */
	public float getHexHeight () {
		return hexHeight;
	}
	
	/**
	 * Converts a {@linkplain Hex hex} column and row into pixel coordinates.
	 * @param col column of the target hex
	 * @param row row of the target hex
	 * @return a pair consisting of the x and y pixel coordinates of the hex
	 */
	public NullSafePair hexToPixel (int col, int row) {
		// Returns the hex centre, with y measured down from the top. Odd columns sit half a hex
		// lower. For col 1, row 2: y = 62*2+31+31 = 186, x = 54+36 = 90.
		float y = hexHeight * row + rowOffset;
		if (col % 2 != 0) {
			y += rowOffset;
		}
		float x = col * columnStep + hexWidth / 2f;
		return new NullSafePair(x, y);
	}
	
	private NullSafePair getWorldScale () {
		float sx = getScaleX(), sy = getScaleY();
		for (Group ancestor = getParent(); ancestor != null; ancestor = ancestor.getParent()) {
			sx *= ancestor.getScaleX();
			sy *= ancestor.getScaleY();
		}
		return new NullSafePair(sx, sy);
	}
	
	private NullSafePair getWorldPosition () {
		float left = getX(), bottom = getY();
		for (Group ancestor = getParent(); ancestor != null; ancestor = ancestor.getParent()) {
			left += ancestor.getX();
			bottom += ancestor.getY();
		}
		return new NullSafePair(left, bottom);
	}
	
	private boolean isInView (float left, float bottom, NullSafePair position, NullSafePair scale, float screenWidth, float screenHeight) {
		left *= (Float)scale.first;
		bottom *= (Float)scale.second;
		if (left + (Float)position.first > screenWidth) {
			return false;
		}
		if (bottom + (Float)position.second > screenHeight) {
			return false;
		}
		if (left + (Float)position.first + hexWidth * (Float)scale.first < 0) {
			return false;
		}
		if (bottom + (Float)position.second + hexHeight * (Float)scale.second < 0) {
			return false;
		}
		return true;
	}
	
	@Override
	public void act (float delta) {
		super.act(delta);
		// Terrain, roads and rivers are baked only once here. Later changes to them are not shown
		// unless chunkTiles is rebuilt.
		if (chunkTiles == null && RoadOfKings.instance.sim.map != null) {
			chunkTiles = buildChunks();
		}
		// update active particle effects
		if (activeEffects.size > 0) {
			for (Iterator<Entry<PooledEffect,Promise>> it = activeEffects.entries().iterator(); it.hasNext();) {
				Entry<PooledEffect,Promise> entry = it.next();
				PooledEffect effect = entry.key;
				effect.update(delta);
				if (effect.isComplete()) {
					Promise promise = entry.value;
					effect.free();
					it.remove();
					promise.resolve(null);
				}
			}
		}
		// rebuild list of actors grouped by hex
		actorsByHex.clear();
		SnapshotArray<Actor> children = getChildren();
		Actor[] items = children.begin();
		for (int i = 0; i < children.size; i++) {
			Actor actor = items[i];
			// The hex is taken from the actor's bottom-left position. draw looks actors up with a
			// freshly built pair, so keys must compare by value.
			NullSafePair hex = pixelToHex(actor.getX(), actor.getY());
			Array<Actor> hexActors;
			if (!actorsByHex.containsKey(hex)) {
				hexActors = new Array<Actor>();
				actorsByHex.put(hex, hexActors);
			} else {
				hexActors = actorsByHex.get(hex);
			}
			hexActors.add(actor);
		}
		children.end();
	}
	
	private TextureRegion[][] buildChunks () {
		bufferWidth = Gdx.graphics.getWidth();
		bufferHeight = Gdx.graphics.getHeight();
		// This is ceiling division. A 558 px wide map on an 800 px screen needs 1 chunk; a 1700 px
		// map needs 3.
		int chunksX = ((int)getWidth() + bufferWidth - 1) / bufferWidth;
		int chunksY = ((int)getHeight() + bufferHeight - 1) / bufferHeight;
		TextureRegion[][] chunks = new TextureRegion[chunksX][chunksY];
		
		SpriteBatch buildBatch = new SpriteBatch();
		for (int i = 0; i < chunksX; i++) {
			for (int j = 0; j < chunksY; j++) {
				// Buffers are screen-sized because a new SpriteBatch projects onto the current
				// screen size. Each chunk then maps 1:1 onto its frame buffer.
				FrameBuffer chunkFrameBuffer = new FrameBuffer(Format.RGBA8888, bufferWidth, bufferHeight, false);
				chunkBuffers.add(chunkFrameBuffer);
				chunkFrameBuffer.begin();
				buildBatch.begin();
				drawTerrainChunk(buildBatch, i, j);
				buildBatch.end();
				chunkFrameBuffer.end();
				chunks[i][j] = new TextureRegion(chunkFrameBuffer.getColorBufferTexture());
				// The colour buffer texture is upside down relative to batch drawing, so it is
				// flipped vertically once here.
				chunks[i][j].flip(false, true);
			}
		}
		buildBatch.dispose();
		return chunks;
	}
	
	private void drawTerrainChunk (Batch buildBatch, int chunkX, int chunkY) {
		HexMap map = RoadOfKings.instance.sim.map;
		// Shifts the whole map so that this chunk's area lands at the buffer origin.
		float hexLeft = (float)-(bufferWidth * chunkX);
		for (int x = 0; x < map.getWidth(); x++) {
			// Even columns sit rowOffset higher. Rows are drawn from the bottom (last sim row)
			// upwards because the sim counts y from the top.
			float hexBottom = (float)-(bufferHeight * chunkY);
			if (x % 2 == 0) {
				hexBottom += rowOffset;
			}
			for (int y = map.getHeight() - 1; y > -1; y--) {
				drawTerrainHex(buildBatch, map, x, y, hexLeft, hexBottom, 1.0f);
				hexBottom += hexHeight;
			}
			hexLeft += columnStep;
		}
		// This second full pass runs after all terrain, because river edges and corners spill over
		// hex borders. Neighbouring terrain drawn later would otherwise cover them.
		hexLeft = (float)-(bufferWidth * chunkX);
		for (int x = 0; x < map.getWidth(); x++) {
			float hexBottom = (float)-(bufferHeight * chunkY);
			if (x % 2 == 0) {
				hexBottom += rowOffset;
			}
			for (int y = map.getHeight() - 1; y > -1; y--) {
				Hex hex = map.getHex(x, y);
				drawRiverEdges(buildBatch, map, hex, hexLeft, hexBottom, 1.0f);
				hexBottom += hexHeight;
			}
			hexLeft += columnStep;
		}
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		final HexMap map = RoadOfKings.instance.sim.map;
		if (map == null || chunkTiles == null) {
			return;
		}
		Stage stage = getStage();
		float screenWidth = stage.getWidth();
		float screenHeight = stage.getHeight();
		NullSafePair position = getWorldPosition();
		NullSafePair scale = getWorldScale();
		float bufferScreenWidth = bufferWidth * (Float)scale.first;
		float bufferScreenHeight = bufferHeight * (Float)scale.second;
		for (int chunkX = 0; chunkX < chunkTiles.length; chunkX++) {
			for (int chunkY = 0; chunkY < chunkTiles[chunkX].length; chunkY++) {
				// Culling uses screen coordinates, but the chunk is drawn at map-local
				// coordinates.
				float x = ((float)chunkX * bufferScreenWidth) + (Float)position.first;
				float y = ((float)chunkY * bufferScreenHeight) + (Float)position.second;
				if (x > screenWidth) {
					continue;
				}
				if (y > screenHeight) {
					continue;
				}
				if (x + bufferScreenWidth < 0) {
					continue;
				}
				if (y + bufferScreenHeight < 0) {
					continue;
				}
				batch.draw(chunkTiles[chunkX][chunkY], bufferWidth * chunkX, bufferHeight * chunkY);
			}
		}
		
		float hexLeft = 0;
		for (int x = 0; x < map.getWidth(); x++) {
			// The feature pass starts at sim row 0 at the top and walks down, so hexes lower on
			// screen are drawn later and overlap those above.
			float hexBottom = (float)(hexHeight * (map.getHeight() - 1));
			if (x % 2 == 0) {
				hexBottom += rowOffset;
			}
			for (int y = 0; y < map.getHeight(); y++) {
				if (isInView(hexLeft, hexBottom, position, scale, screenWidth, screenHeight)) {
					drawFeatureHex(batch, map, x, y, hexLeft, hexBottom, parentAlpha);
					NullSafePair hex = new NullSafePair(x, y);
					Array<Actor> hexActors = actorsByHex.get(hex, null);
					if (hexActors != null) {
						// draw actors on the hex
						applyTransform(batch, computeTransform());
						for (Actor actor : hexActors) {
							if (actor.isVisible()) {
								actor.draw(batch, parentAlpha);
							}
						}
						batch.flush();
						resetTransform(batch);
					}
				}
				hexBottom -= hexHeight;
			}
			hexLeft += columnStep;
		}
		// Resets the tint that drawFeatureHex may have greyed.
		batch.setColor(1f, 1f, 1f, parentAlpha);
		
		if (activeEffects.size > 0) {
			for (PooledEffect effect : activeEffects.keys()) {
				effect.draw(batch);
			}
		}
	}
	
	private void drawTerrainHex (Batch batch, HexMap map, int x, int y, float hexLeft, float hexBottom, float parentAlpha) {
		// draw terrain hexes
		Hex hex = map.getHex(x, y);
		int varIndex = variantIndices[x][y];
		if (hex.isAvailable()) {
			batch.setColor(1f, 1f, 1f, parentAlpha);
		} else {
			// Hexes that are not available are tinted grey; alpha is kept.
			batch.setColor(0.6f, 0.6f, 0.6f, parentAlpha);
		}
		TerrainType terrain = hex.getTerrain();
		// Every terrain present on the map needs a registered slot with a primary region.
		batch.draw(terrainRegions.get(terrain).get(varIndex).primaryRegion, hexLeft, hexBottom);
		AtlasRegion road = roadRegions.get(hex.getRoads());
		if (road != null) {
			batch.draw(road, hexLeft, hexBottom);
		}
	}
	
	private void drawFeatureHex (Batch batch, HexMap map, int x, int y, float hexLeft, float hexBottom, float parentAlpha) {
		// draw terrain overlays
		Hex hex = map.getHex(x, y);
		int varIndex = variantIndices[x][y];
		if (hex.isAvailable()) {
			batch.setColor(1f, 1f, 1f, parentAlpha);
		} else {
			batch.setColor(0.6f, 0.6f, 0.6f, parentAlpha);
		}
		TerrainType terrain = hex.getTerrain();
		RegionSlot slot = terrainRegions.get(terrain).get(varIndex);
		if (slot.secondaryRegion != null) {
			batch.draw(slot.secondaryRegion, hexLeft, hexBottom);
		}
		
		// draw features
		for (Feature feature : hex.getRuntimeFeatures()) {
			AtlasRegion featureRegion = featureRegions.get(feature);
			// Centres the feature sprite in the hex.
			float left = (hexWidth - featureRegion.getRegionWidth()) / 2f + hexLeft;
			float bottom = (hexHeight - featureRegion.getRegionHeight()) / 2f + hexBottom;
			batch.draw(featureRegion, left, bottom);
		}
		
		// draw ruins counter
		if (hex.hasTag("RUINS")) {
			String counter = Integer.toString(hex.getRuinsCounter());
			BitmapFont font = this.font;
			GlyphLayout bounds = new GlyphLayout(font, counter);
			// The counter sits in the hex's left slant. It is moved right by one column step
			// unless the SE neighbour is forest.
			float left = hexLeft + (sideWidth - bounds.width) / 2f;
			Hex next = hex.getNeighbor(Direction.SE);
			if (next == null || next.getTerrain() != TerrainType.FOREST) {
				left += columnStep;
			}
			float bottom = hexBottom + rowOffset + (bounds.height / 2f);
			font.draw(batch, counter, left, bottom);
		}
	}
	
	private void drawRiverEdges (Batch buildBatch, HexMap map, Hex hex, float x, float y, float parentAlpha) {
		// edges
		for (Direction direction : EnumSet.allOf(Direction.class)) {
			if (hex.hasRiver(direction)) {
				Hex linked = hex.getNeighbor(direction);
				if (!hex.isAvailable() || (linked != null && !linked.isAvailable())) {
					buildBatch.setColor(0.6f, 0.6f, 0.6f, parentAlpha);
				} else {
					buildBatch.setColor(1f, 1f, 1f, parentAlpha);
				}
				AtlasRegion region = riverRegions.get(direction.name().toLowerCase() + "");
				float rl = x, rb = y;
				switch (direction) {
					// Each shared edge is drawn by only one hex. S, SW and NW are always drawn,
					// while N, NE and SE are drawn only where no neighbour owns that edge (top
					// row, right column, top of odd columns). This avoids drawing the same river
					// twice.
					case N: // only drawn along the top of the map
						if (hex.getY() == 0) {
							rl = x + edgeOffsetX;
							rb = y + hexHeight - edgeHeight / 2f;
						} else {
							continue;
						}
						break;
					case NE: // inset by 1 px; only drawn along the right side or the top of the map
						if (hex.getX() == map.getWidth() - 1 || (hex.getY() == 0 && hex.getX() % 2 == 1)) {
							// River edge pieces on slanted sides are inset by 1 px.
							rl = x + columnStep - 1;
							rb = y + rowOffset + edgeOffsetY;
						} else {
							continue;
						}
						break;
					case SE:
						if (hex.getX() == map.getWidth() - 1) {
							rl = x + columnStep - 1;
							rb = y + edgeOffsetY;
						} else {
							continue;
						}
						break;
					case S: // centered on the bottom edge
						rl = x + edgeOffsetX;
						rb = y - edgeHeight / 2f;
						break;
					case SW:
						rl = x + 1;
						rb = y + edgeOffsetY;
						break;
					case NW:
						rl = x + 1;
						rb = y + rowOffset + edgeOffsetY;
						break;
					default:
						break;
				}
				buildBatch.draw(region, rl, rb);
				if (hex.hasRoad(direction)) { // draw bridge
					AtlasRegion bridge = bridgeRegions.get(direction);
					// Centres the bridge on the river edge segment it crosses.
					float bridgeLeft = rl + (region.getRegionWidth() - bridge.getRegionWidth()) / 2;
					float bridgeBottom = rb + (region.getRegionHeight() - bridge.getRegionHeight()) / 2;
					buildBatch.draw(bridge, bridgeLeft, bridgeBottom);
				}
			}
		}
		
		// corners
		drawRiverCorners(buildBatch, map, hex, x, y);
	}
	
	private void drawRiverCorners (Batch buildBatch, HexMap map, Hex hex, float x, float y) {
		// Either neighbour is null on the map border, where the river is taken to end.
		Hex sw = hex.getNeighbor(Direction.SW);
		Hex se = hex.getNeighbor(Direction.SE);
		// Case 1, south
		if (hex.hasRiver(Direction.S)) {
			boolean hasSWSE = sw != null && sw.hasRiver(Direction.SE);
			boolean hasSW = hex.hasRiver(Direction.SW);
			if (hasSWSE && hasSW) { // fork-nw
				AtlasRegion forkRegion = riverRegions.get("fork-nw");
				// sideWidth+x at height y is the hex's bottom-left vertex; columnStep+x is the
				// bottom-right one. Corner pieces are centred on these points.
				buildBatch.draw(forkRegion, sideWidth + x - forkRegion.getRegionWidth() / 2, y - forkRegion.getRegionHeight() / 2);
			} else if (hasSWSE) { // nw corner
				AtlasRegion cornerRegion = riverRegions.get("corner-nw");
				buildBatch.draw(cornerRegion, sideWidth + x - cornerRegion.getRegionWidth() / 2, y - cornerRegion.getRegionHeight() / 2);
			} else if (hasSW) { // sw corner
				AtlasRegion cornerRegion = riverRegions.get("corner-sw");
				buildBatch.draw(cornerRegion, sideWidth + x - cornerRegion.getRegionWidth() / 2, y - cornerRegion.getRegionHeight() / 2);
			} else { // west delta
				AtlasRegion cornerRegion = riverRegions.get("delta-w");
				buildBatch.draw(cornerRegion, sideWidth + x - cornerRegion.getRegionWidth() / 2, y - cornerRegion.getRegionHeight() / 2);
			}
			boolean hasSESW = se != null && se.hasRiver(Direction.SW);
			boolean hasSE = hex.hasRiver(Direction.SE);
			if (hasSESW && hasSE) { // fork-ne
				AtlasRegion forkRegion = riverRegions.get("fork-ne");
				buildBatch.draw(forkRegion, columnStep + x - forkRegion.getRegionWidth() / 2, y - forkRegion.getRegionHeight() / 2);
			} else if (hasSESW) { // ne corner
				AtlasRegion cornerRegion = riverRegions.get("corner-ne");
				buildBatch.draw(cornerRegion, columnStep + x - cornerRegion.getRegionWidth() / 2, y - cornerRegion.getRegionHeight() / 2);
			} else if (hasSE) { // se corner
				AtlasRegion cornerRegion = riverRegions.get("corner-se");
				buildBatch.draw(cornerRegion, columnStep + x - cornerRegion.getRegionWidth() / 2, y - cornerRegion.getRegionHeight() / 2);
			} else { // east delta
				AtlasRegion cornerRegion = riverRegions.get("delta-e");
				buildBatch.draw(cornerRegion, columnStep + x - cornerRegion.getRegionWidth() / 2, y - cornerRegion.getRegionHeight() / 2);
			}
		} else {
			// Case 2, se
			if (hex.hasRiver(Direction.SE)) {
				if (se != null && se.hasRiver(Direction.SW)) { // west corner
					AtlasRegion cornerRegion = riverRegions.get("corner-w");
					buildBatch.draw(cornerRegion, columnStep + x - cornerRegion.getRegionWidth() / 2, y - cornerRegion.getRegionHeight() / 2);
				} else { // SW delta west
					AtlasRegion cornerRegion = riverRegions.get("delta-sw");
					buildBatch.draw(cornerRegion, columnStep + x - cornerRegion.getRegionWidth() / 2, y - cornerRegion.getRegionHeight() / 2);
				}
			} else if (hex.hasRiver(Direction.SW)) {
				if (sw != null && sw.hasRiver(Direction.SE)) { // east corner
					AtlasRegion cornerRegion = riverRegions.get("corner-e");
					buildBatch.draw(cornerRegion, sideWidth + x - cornerRegion.getRegionWidth() / 2, y - cornerRegion.getRegionHeight() / 2);
				} else { // SE delta east
					AtlasRegion cornerRegion = riverRegions.get("delta-se");
					buildBatch.draw(cornerRegion, sideWidth + x - cornerRegion.getRegionWidth() / 2, y - cornerRegion.getRegionHeight() / 2);
				}
			}
		}
		// Case 3
		if (hex.hasRiver(Direction.SE) && !hex.hasRiver(Direction.NE) && (se == null || se.getTerrain() == TerrainType.SEA || !se.hasRiver(Direction.N))) {
			AtlasRegion deltaRegion = riverRegions.get("delta-ne");
			// hexWidth+x, rowOffset+y is the hex's east vertex.
			buildBatch.draw(deltaRegion, hexWidth + x - deltaRegion.getRegionWidth() / 2, rowOffset + y - deltaRegion.getRegionHeight() / 2);
		}
		// Case 4
		if (hex.hasRiver(Direction.SW) && !hex.hasRiver(Direction.NW) && (sw == null || sw.getTerrain() == TerrainType.SEA || !sw.hasRiver(Direction.N))) {
			AtlasRegion deltaRegion = riverRegions.get("delta-nw");
			// x, rowOffset+y is the hex's west vertex.
			buildBatch.draw(deltaRegion, x - deltaRegion.getRegionWidth() / 2, rowOffset + y - deltaRegion.getRegionHeight() / 2);
		}
	}

	/**
	 * Converts pixel coordinates into a {@linkplain Hex hex} column and row.
	 * @param left left pixels of the pixel to detect
	 * @param bottom bottom of the pixel to detect
	 * @return a pair consisting of a hex's column and row
	 */
	public NullSafePair pixelToHex (float left, float bottom) {
		// First guess uses rectangular columns columnStep wide. Even columns are shifted by
		// rowOffset, matching how they are drawn.
		int x = (int)(left / columnStep);
		if (x % 2 == 0) {
			bottom -= rowOffset;
		}
		int y = (int)(bottom / hexHeight);
		
		// points in the slanted left side of a column may belong to the previous column
		float hexLeft = left % columnStep;
		float hexBottom = bottom % hexHeight;
		if (hexLeft < sideWidth) {
			NullSafePair hexPoint = new NullSafePair(hexLeft, hexBottom);
			if (hexBottom < rowOffset) {
				if (isInTriangle(hexPoint, new NullSafePair(0f, 0f), new NullSafePair(0f, rowOffset), new NullSafePair(hexWidth / 4f, 0f))) {
					x--;
					if (x % 2 == 0) {
						y--;
					}
				}
			} else {
				if (isInTriangle(hexPoint, new NullSafePair(0f, rowOffset), new NullSafePair(0f, hexHeight), new NullSafePair(hexWidth / 4f, hexHeight))) {
					x--;
					if (x % 2 != 0) {
						y++;
					}
				}
			}
		}
		// this accounts for the way the y axis is counted in the simulation
		y = RoadOfKings.instance.sim.map.getHeight() - y - 1;
		return new NullSafePair(x, y);
	}
	
	/**
	 * Gets the area inside the triangle defined by the three points.
	 * 
	 * @param vert1 vertex 1 of the triangle
	 * @param vert2 vertex 2 of the triangle
	 * @param vert3 vertex 3 of the triangle
	 * @return the area of the triangle defined by the three points.
	 */
	public float triangleArea (NullSafePair vert1, NullSafePair vert2, NullSafePair vert3) {
		// This is the shoelace formula. For (0,0), (0,4), (3,0): 0.5*|(0-3)*(4-0) - (0-0)*(0-3)| =
		// 6.
		return 0.5f * Math.abs(
				((Float)vert1.first - (Float)vert3.first) * ((Float)vert2.second - (Float)vert3.second) -
				((Float)vert1.second - (Float)vert3.second) * ((Float)vert2.first - (Float)vert3.first)
			);
	}
	
	/**
	 * Checks whether the specified point is inside the triangle defined by the other three points.
	 * 
	 * @param vert1 the point to compare
	 * @param vert2 one of the triangle's points
	 * @param vert3 another one of the triangle's points
	 * @param vert4 another of the triangle's point
	 * @return whether the point is inside the triangle
	 */
	public boolean isInTriangle (NullSafePair vert1, NullSafePair vert2, NullSafePair vert3, NullSafePair vert4) {
		float area = triangleArea(vert2, vert3, vert4);
		float area1 = triangleArea(vert2, vert3, vert1);
		float area2 = triangleArea(vert2, vert4, vert1);
		float area3 = triangleArea(vert3, vert4, vert1);
		// A point is inside when the three sub-triangles it forms add up to no more than the whole
		// triangle.
		return area1 + area2 + area3 <= area;
	}
}
