/*
 * Reads names.csv over several steps. One step opens the reader, the next stores the first row as
 * Sim.firstNames, and a third reports completion. finish then takes the following row as
 * Sim.epithets and closes the reader.
 */
package com.pridevex.roadofkings.loaders;

import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.csv.CsvReader;

public class NamesLoader extends AbstractLoader {

        private CsvReader namesTable = null;

        public NamesLoader(float weight) {
            super(weight);
        }

        @Override
        public boolean step() {
            boolean finished = false;

            if (namesTable == null) {
                namesTable = new CsvReader(RoadOfKings.instance.getAsset("data/names.csv"), false);
                setProgress(0.75f);

            } else if (Sim.firstNames == null) {
                // A row is read here only when Sim.firstNames is null; if it is already set, no
                // row is read before finish.
                Sim.firstNames = namesTable.nextRow().getValues();
                setProgress(0.89f);

            } else {
                setProgress(1f);
                finished = true;
            }

            return finished;
        }

        @Override
        public void finish() {
            Sim.epithets = namesTable.nextRow().getValues();

            namesTable.close();
            namesTable = null;
        }

    }
