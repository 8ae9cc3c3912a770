/*
 * Builds the list of random events in steps. The first step gathers entries: the entry elements of
 * eventtable.xml if it exists and parses, otherwise the script paths listed in scriptfiles.txt, or
 * failing that every .js file under data/scripts. Each later step turns one entry into a
 * RandomEvent, and finish passes the whole list to Sim.initEvents.
 */
package com.pridevex.roadofkings.loaders;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.util.IniFile;
import com.pridevex.roadofkings.sim.RandomEvent;
import com.pridevex.roadofkings.sim.Sim;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class EventTableLoader extends AbstractLoader {
	/**
	 * Holds either XML Element objects or String script paths, never a mix, since only one source
	 * fills it.
	 */
	private Array<Object> entries;
	private int index;
	private Array<RandomEvent> result;
	
	public EventTableLoader(float weight) {
		super(weight);
	}

	@Override
	public boolean step() {
		if(entries == null) {
			entries = new Array<Object>();
			boolean success = true;
			
			FileHandle xmlFile = RoadOfKings.instance.getAsset("eventtable.xml");
			if(xmlFile.exists()) {
				XmlReader reader = new XmlReader();
				try {
					XmlReader.Element xml = reader.parse(xmlFile);
					// Children are added only after the whole file parses, so a parse failure
					// leaves entries empty for the script fallback.
					entries.addAll(xml.getChildrenByName("entry"));
					RoadOfKings.instance.log(LogLevel.INFO, "Reading event tables from xml.");
				} catch(SerializationException e) {
					RoadOfKings.instance.log(LogLevel.WARNING, "Exception reading eventtable file: " + e);
					success = false;
				}
			} else {
				success = false;
			}
			
			if(!success) {
				readScriptList(entries);
				RoadOfKings.instance.log(LogLevel.INFO, "Building event tables from script files.");
			}
			
			result = new Array<RandomEvent>();
			index = 0;
			updateProgress();
		} else {
			if(index >= entries.size) {
				setProgress(1f);	
				return true;
			}
			Object entry = entries.get(index++);
			if(entry instanceof Element) {
				addEntry((Element)entry);
			} else {
				addScript((String)entry);
			}
			updateProgress();
		}
		return false;
	}

	@Override
	public void finish() {
		Sim.initEvents(result);
	}
	
	private void updateProgress() {
		float size = entries.size + 1;
		// Counts the gathering step as one unit: with 4 entries the first step reports 1/5 = 0.2,
		// after two entries 3/5 = 0.6, and after all 4 it reports 5/5 = 1.
		setProgress((index + 1) / size);
	}
	
	private void collectScripts(Array<Object> scripts, FileHandle dir) {
		for(FileHandle file : dir.list()) {
			if(file.isDirectory()) {
				collectScripts(scripts, file);
			} else if(file.name().endsWith(".js")) {
				// Stores the path string, which addScript later passes back to getAsset.
				scripts.add(file.path());
			}
		}
	}
	
	private void readScriptList(Array<Object> scripts) {
		FileHandle file = RoadOfKings.instance.getAsset("scriptfiles.txt");
		if(file.exists()) {
			try(BufferedReader reader = new BufferedReader(new InputStreamReader(file.read()))) {
				while(true) {
					String line = reader.readLine();
					if(line == null)
						return;
					// Each line is taken as an asset path as it stands, blank lines included.
					scripts.add(line);
				}
			} catch (IOException e) {
				RoadOfKings.instance.log(LogLevel.WARNING, "Exception reading scriptfile list: " + e);
			}
		} else {
			collectScripts(scripts, RoadOfKings.instance.getAsset("data/scripts"));
		}
	}
	
	public void addScript(String scriptFile) {
		FileHandle file = RoadOfKings.instance.getAsset(scriptFile);
		if(!file.exists()) {
			// A missing file only logs a warning; the IniFile is still built and the script is
			// added only if it has content.
			RoadOfKings.instance.log(LogLevel.WARNING, "Script file not found: %s", scriptFile);
		}
		IniFile script = new IniFile(file, "///");
		if(!script.isEmpty()) {
			String path = file.path();
			// Drops everything before data/scripts/; with no match indexOf gives -1, clamped to 0
			// so the whole path is kept, e.g. assets/data/scripts/a.js becomes data/scripts/a.js.
			path = path.substring(Math.max(path.indexOf("data/scripts/"), 0));
			RoadOfKings.instance.log(LogLevel.INFO, "Adding script to table: %s", path);
			result.add(new RandomEvent(script, path));
		} 
	}
	
	public void addEntry(Element entry) {
		RandomEvent eventFromTable = new RandomEvent(entry);
		result.add(eventFromTable);
		RoadOfKings.instance.log(LogLevel.INFO, "Added table entry: %s", eventFromTable.getPath());
	}
}
