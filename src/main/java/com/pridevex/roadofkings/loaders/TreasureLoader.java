/*
 * Builds the item and wealth-bundle registries from two CSV files, one row per step. The items
 * file is read first into itemsByName. The tables file follows, and each of its rows becomes a
 * list of ItemBundles keyed by wealth code. Items must come first because table cells are matched
 * against item names. A null wealthTables marks the item phase, and finish passes both maps to
 * ItemBundle.setRegistries.
 */
package com.pridevex.roadofkings.loaders;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.sim.Item;
import com.pridevex.roadofkings.sim.ItemBundle;
import com.pridevex.roadofkings.csv.CsvReader;
import com.pridevex.roadofkings.csv.CsvRow;

import java.util.Iterator;

/**
 * TreasureLoader initializes the ItemBundle class with Item definitions and
 * item bundle "tables", which are actually a series of "wealth bundle" definitions
 * associated with a single wealth code.
 */
public class TreasureLoader extends AbstractLoader {

    private CsvReader tableReader;
    private ObjectMap wealthTables;

    private ObjectMap itemsByName = new ObjectMap();

    private Iterator tableRows;

    /**
     * Both paths are resolved when the loader is constructed, so RoadOfKings.instance must already
     * exist by then.
     */
    private FileHandle tablesFile = RoadOfKings.instance.getAsset("data/treasure/treasure-tables.csv");
    private FileHandle itemsFile = RoadOfKings.instance.getAsset("data/treasure/treasure-items.csv");

    /**
     * Creates a new TreasureLoader.
     */
    public TreasureLoader(float weight) {
        super(weight);
    }

    @Override
    public boolean step() {
        boolean finished = false;

        // The first call opens the items file and then falls through to read its first row in the
        // same call.
        if (tableRows == null) {
            tableReader = new CsvReader(itemsFile, true);
            tableRows = tableReader.iterator();

        } else if (!tableRows.hasNext() && tableReader != null) {
            tableReader.close();
            tableReader = null;

            // A non-null wealthTables means the tables file has just run out, so loading is
            // complete.
            if (wealthTables != null) {
                setProgress(1f);
                finished = true;
                return finished;
            }

            wealthTables = new ObjectMap();

            tableReader = new CsvReader(tablesFile, true);
            tableRows = tableReader.iterator();
        }

        if (tableRows.hasNext()) {
            CsvRow next = (CsvRow) tableRows.next();

            float progressCap;
            if (wealthTables != null) {
                addWealthTable(next);
                progressCap = 1f;

            } else {
                addItem(next);
                progressCap = 0.5f;
            }

            // Each row adds 0.025, capped at 0.5 during the item phase. The item half therefore
            // fills after 20 rows, and table rows carry progress on toward 1.
            setProgress(Math.min(getProgress() + 0.025f, progressCap));
        }

        return finished;
    }

    @Override
    public void finish() {
        ItemBundle.setRegistries(itemsByName, wealthTables);

        if (tableReader != null) {
            tableReader.close();
            tableReader = null;
        }
    }

    private void addItem(CsvRow row) {
        Item item = new Item(row);
        itemsByName.put(row.getValue("name"), item);
    }

    private void addWealthTable(CsvRow row) {
        String wealthCode = row.getValue("wealthCode");
        Array bundles = new Array();

        // Column 0 is expected to hold the wealth code, and every other column becomes one bundle.
        for (int i = 1; i < row.getColumnCount(); i++) {
            Array items = new Array();
            String[] parts = row.getValue(i).split("\\|");
            int weight = 0;

            // Each part of a cell split on | is an item name if one is registered; otherwise it is
            // parsed as an integer and added to the weight. For example, "5|Sword|2" gives weight
            // 7 with one Sword. An unknown name that is not numeric throws NumberFormatException.
            for (String part : parts) {
                if (itemsByName.containsKey(part)) {
                    items.add((Item) itemsByName.get(part));
                } else {
                    weight += Integer.parseInt(part);
                }
            }

            bundles.add(new ItemBundle(weight, items));
        }

        // A repeated wealth code replaces the bundles of the earlier row.
        wealthTables.put(wealthCode, bundles);
    }

}
