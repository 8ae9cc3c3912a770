/*
 * Reads a UTF-16 hex map file from data/map and builds a HexMap in steps driven by a state
 * machine. The header gives the grid size, then terrain lines fill the grid hex by hex, with
 * feature lines attaching to the hex just made. Later sections add roads and rivers, collect
 * contour polygons by color and attach text labels to them; last, each label becomes a tag on
 * every hex whose center lies in its polygon. finish builds the map, updates availability and
 * passes it to resetMap.
 */
package com.pridevex.roadofkings.loaders;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectMap.Entry;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.util.NullSafePair;
import com.pridevex.roadofkings.sim.Direction;
import com.pridevex.roadofkings.sim.Feature;
import com.pridevex.roadofkings.sim.Hex;
import com.pridevex.roadofkings.sim.HexMap;
import com.pridevex.roadofkings.sim.TerrainType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

public class HexographerMapLoader extends AbstractLoader {
	private enum ReadState { READ_HEADER, READ_HEXES, READ_LINES, APPLY_TAGS };

	private BufferedReader reader;
	private int lineNumber;
	/**
	 * Indexed [x][y] with x below width and y below height; while filling, row holds the x index
	 * and column the y index.
	 */
	private Hex[][] hexes;
	private int width;
	private int height;
	
	private ReadState state;
	
	private Iterator<Entry<Polygon, String>> tagIterator;
	
	private boolean quietMissing = false;
	
	private Array<Hex> features = new Array<Hex>();
	private ObjectMap<Integer, Array<Polygon>> polygonsByColor = new ObjectMap<Integer, Array<Polygon>>();
	private ObjectMap<Polygon, String> textByPolygon = new ObjectMap<Polygon, String>();
	
	private int row;
	private int column;
	
	public HexographerMapLoader(String file, float weight) {
		super(weight);
		row = 0;
		// Starts at -1 because parseHex advances it before each hex, so the first hex lands at
		// [0][0].
		column = -1;
		
		BufferedReader r = null;
		try {
			FileHandle f = RoadOfKings.instance.getAsset(String.format("data/map/%s.hxm", file));
			r = new BufferedReader(new InputStreamReader(f.read(), "UTF-16"));
		} catch (IOException e)
		{}
		
		setReader(r);
	}
	
	private void setReader(BufferedReader newReader) {
		reader = newReader;
		state = ReadState.READ_HEADER;
		lineNumber = 0;	
	}
	
	@Override
	public boolean step() {
		switch(state)
		{
		case READ_HEADER:
			parseHeader(readLine());
			setProgress(.01f);
		break;
		case READ_HEXES:
			parseHex(readLine());
			
			int tileCount = width * height;
			// Hex reading covers 0.01 to 0.5: with width 10 and height 8, row 2 and column 3 give
			// 0.01 + 19/80 × 0.49 ≈ 0.126.
			setProgress(0.01f + ((float)(row * height) + column) / (float)tileCount * 0.49f);
		break;
		case READ_LINES:
			String line = readLine();
			// End of file ends the section pass; the tag iterator is made only now, after every
			// Text section has filled textByPolygon.
			if(line == null)
			{
				try
				{
					reader.close();
				}
				catch(IOException ex)
				{}
				tagIterator = textByPolygon.entries().iterator();
				state = ReadState.APPLY_TAGS;
			} else {
				parseSection(line);
				setProgress(Math.min(getProgress() + .01f, .9f));
			}
		break;
		case APPLY_TAGS:
			if(tagIterator.hasNext())
			{
				applyTag(tagIterator.next());
				setProgress(Math.min(getProgress() + 0.01f, 0.99f));
			} else {
				setProgress(1f);	
				return true;	
			}
		break;
		}
		return false;
	}
	
	@Override
	public void finish() {
		HexMap map = getMap();
		map.updateHexAvailability();
		RoadOfKings.instance.resetMap(map);
	}
	
	public HexMap getMap() {
		HexMap map = new HexMap(hexes, width, height);
		map.setPlayerStarts(features);
		return map;
	}
	
	private String readLine() {
		try
		{
			String line = reader.readLine();
			++lineNumber;
			return line;
		}
		catch(IOException ex)
		{
			throw new RuntimeException("Error while reading map.", ex);
		}
	}
	
	private void applyTag(Entry<Polygon, String> polygonTag) {
		Polygon polygon = polygonTag.key;
		for(int x = 0; x < width; ++x) {
			for(int y = 0; y < height; ++y) {
				Hex hex = hexes[x][y];
				if(hex != null)
				{
					// Hex centers follow the file's layout: columns 225 apart, rows 300 apart, odd
					// columns 150 lower; e.g. x=1, y=2 gives (375, 900).
					float centerX = 225f * x + 150f;
					float centerY = 300f * y + 150f;
					if(x % 2 == 1) {
						centerY += 150f;
					}
					if(polygon.contains(centerX, centerY)) {
						hex.addBaseTag(polygonTag.value);
					}
				}
			}
		}
	}

	private void parseHeader(String header) {
		String[] dimensions = header.split(",");
		
		width = Integer.parseInt(dimensions[0]);
		height = Integer.parseInt(dimensions[1]);
		hexes = new Hex[width][height];
		
		// The first line is tested too, then lines are skipped until one starting with "hexes"
		// marks the start of hex data.
		while(!header.startsWith("hexes"))
			header = readLine();
		state = ReadState.READ_HEXES;
	}
	
	private void parseHex(String hex) {
		String[] hexData = hex.split("\t");
		// A feature line belongs to the hex made by the previous terrain line, so it uses row and
		// column without advancing them; a value of X marks a player start instead of a feature.
		if("feature".equals(hexData[0])) {
			String featureString = hexData[3].split(":")[1].toUpperCase();
			if("X".equals(featureString)) {
				features.add(hexes[row][column]);
			} else {
				hexes[row][column].addBaseFeature(Feature.valueOf(featureString));
			}
			return;
		}
		++column;
		if(column >= height)
		{
			column = 0;
			++row;
			
			// Once every hex is filled, the next terrain line makes no hex; it only links
			// neighbors and moves on to the line sections.
			if(row >= width) {
				HexMap.linkHexNeighbors(hexes);
				state = ReadState.READ_LINES;
				return;
			}
		}
		
		String terrainString = hexData[0].toUpperCase();
		if(terrainString.contains(" ")) { // multi-word terrain names keep only their second word
			terrainString = terrainString.split(" ")[1];
		}
		// Any terrain name other than GRASSLAND must match a TerrainType constant, or valueOf
		// throws.
		if("GRASSLAND".equals(terrainString)) {
			terrainString = "COUNTRYSIDE";
		}
		hexes[row][column] = new Hex(row, column, TerrainType.valueOf(terrainString));
	}
 	
	private void parseSection(String header) {
		String[] line = header.split("\t");

		if(header.startsWith("Line"))
			parseLineFeature(line);
		else if(header.startsWith("Contour")) 
			parseContour(line);
		else if(header.startsWith("Text"))
		{
			// our very manual parsing
			readLine();
			// After skipping one line, the label is the second field of the text-value line; the
			// color comes from field 4 of the Text line.
			String[] value = readLine().split("\t");
			
			if(!"text-value".equals(value[0]))
				throw new RuntimeException("Error finding text-value.");
			
			int textColor = Integer.parseInt(line[4]);
			// Polygons are looked up as the text is read, so a label reaches only polygons whose
			// Contour section came earlier in the file; every polygon of that color gets the same
			// label.
			if(polygonsByColor.containsKey(textColor)) {
				for(Polygon p : polygonsByColor.get(textColor)) {
					textByPolygon.put(p, value[1]);
				}
			} else if(!quietMissing) {
				RoadOfKings.instance.log(LogLevel.WARNING, "No polygon found for text with color %d.", textColor);
			}
		}
	}
	
	private void parseLineFeature(String[] line) {		
		String[] words = line[1].trim().split(" ");
		// The second word of field 1 names the line kind; only river and road lines are used, and
		// their points start at field 7.
		String lineKind = words[1];
		
		boolean isRiver = "river".equals(lineKind);
		boolean isRoad = "road".equals(lineKind);
		if(!isRiver && !isRoad)
			return;
		if(line.length < 8)
			return;
		NullSafePair last = parsePoint(line[7]);
		
		for(int i = 8; i < line.length; ++i) {
			NullSafePair next = parsePoint(line[i]);
			if(isRoad) {
				// Each pair of consecutive points is snapped to hexes, and the road is recorded on
				// both hexes, each pointing at the other.
				NullSafePair r1 = snapToHex(last, 300f);
				NullSafePair r2 = snapToHex(next, 300f);
				Hex h1 = hexes[(Integer)r1.first][(Integer)r1.second];
				Hex h2 = hexes[(Integer)r2.first][(Integer)r2.second];
				h1.addRoad(directionBetween(h1, h2));
				h2.addRoad(directionBetween(h2, h1));
			} else if(isRiver) {
				float midX = ((Float)next.first + (Float)last.first) / 2f;
				float midY = ((Float)next.second + (Float)last.second) / 2f;
				float dx = (Float)next.first - (Float)last.first;
				float dy = (Float)next.second - (Float)last.second;
				// River points lie on hex edges, so the segment is turned 90 degrees each way
				// about its midpoint to reach the hexes on both sides; e.g. (100,200) to (100,300)
				// gives (0,250) and (200,250).
				NullSafePair r1 = new NullSafePair(midX - dy, midY + dx);
				NullSafePair r2 = new NullSafePair(midX + dy, midY - dx);
				r1 = snapToHex(r1, 300f);
				r2 = snapToHex(r2, 300f);
				Hex h1 = hexes[(Integer)r1.first][(Integer)r1.second];
				Hex h2 = hexes[(Integer)r2.first][(Integer)r2.second];
				if(h1 != null && h2 != null) {
					Direction dir = directionBetween(h1, h2);
					if(dir != null)
						h1.addRiver(dir);
					dir = directionBetween(h2, h1);
					if(dir != null)
						h2.addRiver(dir);
				}
			}
			last = next;
		}
	}
	
	private void parseContour(String[] line) {
		Array<Float> data = new Array<Float>();
		int color = 0;
		// A field of the form color:N sets the color, which stays 0 if none is given, and any
		// field with a comma is an x,y point; other fields are skipped.
		for(String text : line) {
			if(text.startsWith("color:")) {
				color = Integer.parseInt(text.split(":")[1]);
			} else if(text.contains(",")) {
				String[] point = text.split(",");
				data.add(Float.valueOf(point[0]));
				data.add(Float.valueOf(point[1]));
			}
		}
		if(data.size >= 6)
		{
			float[] polyData = new float[data.size];
			for(int i = 0; i < data.size; ++i) {
				polyData[i] = data.get(i);
			}
			// 	create a polygon and store it by color
			if(!polygonsByColor.containsKey(color)) {
				polygonsByColor.put(color, new Array<Polygon>());
			}
			polygonsByColor.get(color).add(new Polygon(polyData));
		}
	}
	
	private NullSafePair parsePoint(String p) {
		String[] xy = p.split(",");
		return new NullSafePair(Float.valueOf(xy[0]), Float.valueOf(xy[1]));
	}	
	
	/**
	 * Finds the grid index of the hex holding a point, for hexes r tall in columns 3r/4 apart with
	 * odd columns shifted r/2 down. The point is first placed in a 3r/4 by r cell; the two left
	 * corner triangles, r/4 wide, belong to the previous column, so a hit there moves xi back and
	 * adjusts yi for that column's offset. E.g. with r=300, (455,320) falls in cell (2,1) at local
	 * (5,20), inside the top triangle, giving (1,0).
	 */
	private NullSafePair snapToHex(NullSafePair rough, float r) {
		float h = r / 2f;
		float j = r / 4f;
		float xMod = j * 3f;
		
		NullSafePair refined = new NullSafePair(rough.first, rough.second);
		int xi = (int)((Float)refined.first / xMod);
		if(xi % 2 == 1) {
			refined.second = (Float)refined.second - h;
		}
		int yi = (int)((Float)refined.second / r);
		refined.first = (Float)refined.first % xMod;
		refined.second = (Float)refined.second % r;
		
		if((Float)refined.first < j) {			
			if((Float)refined.second < h) {
				if(isInTriangle(refined,
						new NullSafePair(0f, 0f),
						new NullSafePair(0f, h),
						new NullSafePair(j, 0f))) {
					--xi;
					if(xi % 2 == 1) { // if we're on the top it's the right up one level
						--yi;
					}
				}
			} else {
				if(isInTriangle(refined,
						new NullSafePair(0f, h),
						new NullSafePair(0f, r),
						new NullSafePair(j, r))) {
					--xi;
					if(xi % 2 == 0) { // if we're on the bottom it's the left up one level
						++yi;
					}
				}
			}
		}
		
		return new NullSafePair(xi, yi);		
	}
	
	private float triangleArea(NullSafePair p1, NullSafePair p2, NullSafePair p3) {
		return Math.abs(((Float)p1.first - (Float)p3.first) * ((Float)p2.second - (Float)p3.second) - 
				((Float)p2.first - (Float)p3.first) * ((Float)p1.second - (Float)p3.second)) * 0.5F;
	}
	
	private boolean isInTriangle(NullSafePair p, NullSafePair p1, NullSafePair p2, NullSafePair p3) {
		float area = triangleArea(p1, p2, p3);
	   float a1 = triangleArea(p1, p2, p);
	   float a2 = triangleArea(p1, p3, p);
	   float a3 = triangleArea(p2, p3, p);
	   // The three sub-triangles sum to the whole area when p is inside or on an edge and exceed
	   // it outside; float rounding can tip points on an edge either way.
	   return a1 + a2 + a3 <= area;
	}
	
	private Direction directionBetween(Hex first, Hex second) {
		// Compares by identity and returns the first direction whose neighbor is second, or null
		// when the hexes are not adjacent.
		for(Direction d : Direction.values()) {
			if(first.getNeighbor(d) == second)
				return d;
		}
		return null;
	}
}
