/*
 * Starts automatic login through the static game instance once the splash delay ends.
 */
package com.pridevex.roadofkings;

class SplashFinisher implements Runnable {
    final SplashDelay parent;

	SplashFinisher(SplashDelay parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
        RoadOfKings.instance.autoLogin();
	}
}
