/*
 * Loads a named hex map from an XML asset a little at a time, one call to step at a time, and then
 * installs it as the current map. The first step parses the whole file and builds the HexMap. Each
 * later step feeds it one hex element, and a final step links neighbours. finish then updates hex
 * availability and hands the map to RoadOfKings.resetMap.
 */
package com.pridevex.roadofkings.loaders;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.XmlReader;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.sim.HexMap;

public class HexMapLoader extends AbstractLoader {

    private HexMap hexMap;
    private Array hexElements;
    private int nextHexIndex = 0;
    private String mapName;

    public HexMapLoader(String mapName, float weight) {
        super(weight);
        this.mapName = mapName;
    }

    /**
     * Builds the same data/map/<name>.xml path that step opens.
     */
    public static boolean mapFileExists(String name) {
        return RoadOfKings.instance.getAsset(String.format("data/map/%s.xml", name)).exists();
    }

    @Override
    public boolean step() {
        boolean finished = false;

        // A null hexMap marks the first call, and the hex list gathered here drives every later
        // call, so a map with N hex elements takes N + 2 steps.
        if (hexMap == null) {
            FileHandle handle = RoadOfKings.instance.getAsset(String.format("data/map/%s.xml", mapName));
            XmlReader reader = new XmlReader();

            try {
                XmlReader.Element doc = reader.parse(handle);

                hexMap = new HexMap(doc);
                hexElements = doc.getChildrenByName("hex");
                nextHexIndex = 0;

            } catch (SerializationException e) {
                // A parse error becomes an unchecked exception and leaves hexMap null.
                throw new RuntimeException("Error while reading map.", e);
            }

            setProgress(0.1f);

        } else if (nextHexIndex >= hexElements.size) {
            // Neighbour linking runs only after every hex element has been loaded.
            hexMap.linkNeighbors();
            setProgress(1f);
            finished = true;

        } else {
            hexMap.loadHex((XmlReader.Element)hexElements.get(nextHexIndex++));
            // Hex loading covers progress 0.1 to 0.9: after 5 of 10 hexes, progress is 0.1 + 0.8 *
            // 0.5 = 0.5.
            setProgress(0.1f + 0.8f * ((float)nextHexIndex / (float)hexElements.size));
        }

        return finished;
    }

    @Override
    public void finish() {
        hexMap.updateHexAvailability();
        RoadOfKings.instance.resetMap(hexMap);
    }

}
