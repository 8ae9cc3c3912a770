/*
 * Loads three texture atlas packs through RoadOfKings.loadAtlas, one pack per step, and reports
 * progress as each one loads.
 */
package com.pridevex.roadofkings.loaders;

import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.RoadOfKings;

public class PackLoader extends AbstractLoader {

	private Array packFiles;
	private float progressPerPack;

	public PackLoader(float weight) {
		super(weight);
		packFiles = new Array();
		packFiles.add("art/characters.pack");
        packFiles.add("art/ui-combat.pack");
        packFiles.add("art/ui-map.pack");
        progressPerPack = 1f / packFiles.size;
	}

	@Override
	public boolean step() {
		boolean finished = false;
		
		if (packFiles.size > 0) {
            // pop takes from the end of the list, so ui-map loads first and characters last.
            String path = (String) packFiles.pop();
            RoadOfKings.instance.loadAtlas(path);

            // With three packs each is worth 1/3: after the first pop two remain, giving 1 - 2/3 =
            // 0.33.
            setProgress(1.0f - (progressPerPack * packFiles.size));
            // The step that loads the last pack also reports completion.
            finished = (packFiles.size < 1);

        } else {
            setProgress(1f);
            finished = true;
        }

		return finished;
	}

	@Override
	public boolean canCancel() {
		return true;
	}

	@Override
	public void finish() {
	}

}
