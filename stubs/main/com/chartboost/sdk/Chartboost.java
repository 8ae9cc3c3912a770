/* Stand-in for the ad SDK's client (an ad service, not rebuilt): it fetches and shows no ad; a request is answered as a failed load. */
package com.chartboost.sdk;

public class Chartboost {
	private final ChartboostDelegate delegate;

	public Chartboost(ChartboostDelegate delegate) {
		this.delegate = delegate;
	}

	public void cacheInterstitial(String location) {
		if (delegate.shouldRequestInterstitial(location)) {
			delegate.didFailToLoadInterstitial(location);
		}
	}

	public void showInterstitial(String location) {
		if (delegate.shouldDisplayInterstitial(location)) {
			delegate.didFailToLoadInterstitial(location);
		}
	}
}
