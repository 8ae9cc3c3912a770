/*
 * Base for loaders that work in small steps so progress can be shown: a subclass's step does one
 * unit and returns true when nothing is left, and dispose then calls finish to hand the result
 * over. run drives step on its own thread, while update lets a caller drive a single step
 * directly.
 */
package com.pridevex.roadofkings.loaders;

import com.pridevex.roadofkings.RoadOfKings;

public abstract class AbstractLoader implements Runnable {
	private volatile boolean paused = false;
	private boolean done = false;
	private boolean finished = false;
	private int sleepInterval = 0;
	
	private float progress = 0f;
	private float weight;
	
	public AbstractLoader(float weight) {
		this.weight = weight;
	}
	
	public abstract boolean step();
	public abstract void finish();
	
	@Override
	public void run() {
		done = false;
		while(!done)
		{
			update();
			
			// After each step the thread waits while paused, or until 30000 nanoseconds have
			// passed since getGameTime, which this comparison treats as a System.nanoTime reading;
			// a zero sleep interval yields instead of sleeping.
			while(paused || System.nanoTime() - RoadOfKings.instance.getGameTime() < 30000)
			{
				if(sleepInterval == 0)
					Thread.yield();
				else
				{
					try
					{
						Thread.sleep(sleepInterval);
					}
					catch(InterruptedException ex)
					{}
				}
			}
		}
	}
	
	public void update() {
		done = step();
	}
	
	public void pause() {
		paused = true;
	}
	
	public void resume() {
		paused = false;
	}
	
	public float getProgress() {
		return progress;
	}
	
	public float getWeight() {
		return weight;
	}
	
	public void setProgress(float progress) {
		synchronized(this) {
			this.progress = progress;
		}
	}
	
	public float getWeightedProgress() {
		synchronized(this) {
			return progress * weight;
		}
	}

	public boolean isDone() {
		return done;
	}

	public boolean isFinished() {
		return finished;
	}
	
	public boolean canCancel() {
		return false;
	}
	
	public void dispose() {
		finish();
		finished = true;
	}
	
	public void setSleepInterval(int interval) {
		sleepInterval = interval;
	}
}
