/*
 * Keeps one sorted TreeSet of HighScore per difficulty, loaded at construction from scores.dat and
 * rewritten in full whenever a score is added. The file holds XML, gzipped and then passed through
 * an XOR stream with the same byte on write and read, so the save and load chains must stay mirror
 * images. Read and write failures in the constructor and in addEntry are only logged as warnings.
 */
package com.pridevex.roadofkings.sim;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.badlogic.gdx.utils.XmlWriter;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.util.XorInputStream;
import com.pridevex.roadofkings.util.XorOutputStream;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class HighScores {
	// -----------------------------------------------------------------------------
	// Instance fields
	// -----------------------------------------------------------------------------
	private ObjectMap scoresByDifficulty;

	// -----------------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------------
	public HighScores() {
		this.scoresByDifficulty = new ObjectMap();
		// An empty set is created for every difficulty up front, so getScores returns a set for
		// any Difficulty value even if no file exists.
		for (Sim.Difficulty difficulty : Sim.Difficulty.values()) {
			this.scoresByDifficulty.put(difficulty, new TreeSet());
		}
		FileHandle handle = RoadOfKings.instance.getFile("scores.dat", true);
		// Without the file, all sets simply stay empty.
		if (handle.exists()) {
			try {
				loadScores(handle);
			} catch (IOException e) {
				RoadOfKings.instance.log(LogLevel.WARNING, "Error reading scores file: %s", e);
			}
		}
	}

	// -----------------------------------------------------------------------------
	// Public methods
	// -----------------------------------------------------------------------------
	public Collection getScores(Sim.Difficulty difficulty) {
		return (Collection) scoresByDifficulty.get(difficulty);
	}
	
	public void addScore(String name, boolean victory, Sim.Difficulty difficulty, int days, int gold, String fate) {
		HighScore entry = new HighScore();
		entry.name = name;
		entry.won = victory;
		entry.difficulty = difficulty;
		entry.days = days;
		entry.gold = gold;
		entry.fate = fate;
		entry.time = System.currentTimeMillis();
		addEntry(entry);
	}
	
	private void addEntry(HighScore entry) {
		((TreeSet) getScores(entry.difficulty)).add(entry);
		try {
			// Every addition rewrites the whole file, covering all difficulties.
			saveScores(RoadOfKings.instance.getFile("scores.dat", true));
		} catch (IOException e) {
			RoadOfKings.instance.log(LogLevel.WARNING, "Error writing scores: %s", e);
		}
	}
		
	public void saveScores(FileHandle handle) throws IOException {
		// From the outside in, the layers are XML text, gzip, and the XOR stream over the file,
		// which is opened with append false so the old contents are replaced.
		XmlWriter writer = new XmlWriter(new OutputStreamWriter(new GZIPOutputStream(new XorOutputStream((byte)0xe5, handle.write(false)))));
		XmlWriter root = writer.element("scores");
		Iterator scores = this.scoresByDifficulty.values().iterator();
		while (scores.hasNext()) {
			Iterator itr = ((TreeSet) scores.next()).iterator();
			while (itr.hasNext()) {
				HighScore entry = (HighScore) itr.next();
				XmlWriter child = root.element("score");
				entry.writeXml(child);
				child.pop();
			}
		}
		// close() pops the open scores element and finishes the gzip stream, and sync only runs
		// after that, so the platform sees the complete file.
		writer.close();
		RoadOfKings.instance.getPlatform().sync(handle);
	}

	/** Loads the scores from the given file */
	public void loadScores(FileHandle handle) throws IOException {
		// Clearing first makes a load replace the current entries rather than merge with them;
		// each entry is then routed by its own difficulty attribute.
		Iterator itr = scoresByDifficulty.values().iterator();
		while (itr.hasNext()) {
			((TreeSet) itr.next()).clear();
		}
		XmlReader reader = new XmlReader();
		Element root = reader.parse(new GZIPInputStream(new XorInputStream((byte)0xe5, handle.read())));
		Iterator children = root.getChildrenByName("score").iterator();
		while (children.hasNext()) {
			HighScore entry = HighScore.fromElement((Element) children.next());
			((TreeSet) getScores(entry.difficulty)).add(entry);
		}
	}
}
