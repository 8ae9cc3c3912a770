/*
 * Waits 1500 ms on a Handler bound to the calling thread's looper, then runs SplashFinisher.
 */
package com.pridevex.roadofkings;

import android.os.Handler;

class SplashDelay implements Runnable {
    final GameActivityBase screen;

	SplashDelay(GameActivityBase screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
        new Handler().postDelayed(new SplashFinisher(this), 1500);
	}
}
