package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.loaders.AbstractLoader;
import com.pridevex.roadofkings.loaders.EventTableLoader;
import com.pridevex.roadofkings.loaders.HexMapLoader;
import com.pridevex.roadofkings.loaders.HexographerMapLoader;
import com.pridevex.roadofkings.loaders.NamesLoader;
import com.pridevex.roadofkings.loaders.PackLoader;
import com.pridevex.roadofkings.loaders.TreasureLoader;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.SimStep;
import com.pridevex.roadofkings.util.Promise;

/**
 * Load game data and the hex map.
 */
public class LoadingAction extends SimStep {
    /**
     * Guards the launch of background loader threads. While false, uncancelable loaders run on
     * their own threads and are not stepped in update().
     */
    private static boolean threadsLaunched;

    static {
        threadsLaunched = false;
    }

    private AbstractLoader[] loaders;
    private float totalProgress;

    /**
     * Constructor requires that the simulation engine, and
     * path of the hex map, be provided.
     *
     * @param sim
     * @param mapPath
     */
    public LoadingAction(Sim sim, String mapPath) {
        super(sim);

        // Weights total 1.0: four data loaders at 0.1 each and the map at 0.6.
        loaders = new AbstractLoader[5];

        loaders[0] = new EventTableLoader(0.1f);
        loaders[1] = new TreasureLoader(0.1f);
        loaders[2] = new NamesLoader(0.1f);
        loaders[3] = new PackLoader(0.1f);

        // Uses the native map file when it exists, otherwise loads the map path with the
        // Hexographer loader.
        if(HexMapLoader.mapFileExists(mapPath)) {
            loaders[4] = new HexMapLoader(mapPath, 0.6f);
        }
        else {
            loaders[4] = new HexographerMapLoader(mapPath, 0.6f);
        }

        RoadOfKings.instance.setTitle(Strings.get("LOADING"));
    }

    @Override
    public String toString() {
        return "Loading";
    }

    @Override
    public void run() {
        // reset status display to beginning
        RoadOfKings.instance.setLoadingProgress(0);

        // start any loader threads that allow that
        totalProgress = 0;
        for (AbstractLoader loader : loaders) {
            // Summed so progress is a share of total weight, not a count of loaders.
            totalProgress += loader.getWeight();
        }
        for (final AbstractLoader loader : loaders) {
            if (!loader.canCancel() && !threadsLaunched) {
                // Uncancelable loaders run on a thread named after the loader class, so update()
                // must not step them too.
                new Thread(loader, loader.getClass().getSimpleName()).start();
            }
        }
    }

    @Override
    public void update(float timeDelta) {
        float currentProgress = 0;
        boolean done = true;

        // step all unfinished loaders that are not running
        // in their own thread, check if all loaders are done,
        // and compute weighted progress
        for (AbstractLoader loader : loaders) {
            // Only loaders not running on their own thread are stepped here.
            if (!loader.isDone() && (loader.canCancel() || threadsLaunched)) {
                loader.update();
            }

            done &= loader.isDone();
            currentProgress += loader.getWeightedProgress();

            // clean up loader that has finished
            if (loader.isDone() && !loader.isFinished()) {
                // Locks the loader, so dispose does not overlap a thread that holds the same lock.
                synchronized (loader) {
                    loader.dispose();
                }
            }
        }

        if (done) {
            RoadOfKings.instance.refreshScreen();
            RoadOfKings.instance.startScriptCache();
            sim.popState();
        } else {
            // Progress percent. Example: data loaders done and map half done gives 0.4 + 0.3 = 0.7
            // of 1.0, so 70.
            RoadOfKings.instance.setLoadingProgress((int) (100 * (currentProgress / totalProgress)));
        }
    }

    @Override
    public Promise onExit() {
        // The start screen is pushed after loading completes.
        sim.pushState(new StartScreen(sim));
        return null;
    }

}
