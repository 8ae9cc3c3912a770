/*
 * Base for runnables that carry one untyped value in data for run to use.
 */
package com.pridevex.roadofkings;

abstract class ValueRunnable implements Runnable {
    final GameActivityBase screen;
	public Object data;
	
	public ValueRunnable(GameActivityBase screen, Object data) {
		this.screen = screen;	
		this.data = data;
	}
}
