/*
 * Sets the game title from data, which must be a String or null.
 */
package com.pridevex.roadofkings;

class StringTaskRunnable extends ValueRunnable {

	StringTaskRunnable(GameActivityBase screen, Object data) {
		super(screen, data);
	}

	@Override
	public void run() {
        RoadOfKings.instance.setTitle((String)data);
	}
}
