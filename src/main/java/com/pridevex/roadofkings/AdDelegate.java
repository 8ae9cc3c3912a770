/*
 * Answers the ad SDK's delegate callbacks. Every should-query returns true, so interstitials and
 * the more-apps view are always requested and shown, even in the first session. Most did-callbacks
 * do nothing. Only a dismissed interstitial triggers work: it caches a new interstitial for the
 * same location through the owning activity's chartboost instance.
 */
package com.pridevex.roadofkings;

import com.chartboost.sdk.ChartboostDelegate;

class AdDelegate implements ChartboostDelegate {
    final GameActivityBase screen;

	AdDelegate(GameActivityBase screen) {
		this.screen = screen;
	}

	@Override
	public boolean shouldRequestInterstitialsInFirstSession() {
		return true;
	}

	@Override
	public boolean shouldRequestInterstitial(String location) {
		return true;
	}

	@Override
	public boolean shouldDisplayInterstitial(String location) {
		return true;
	}

	@Override
	public void didCacheInterstitial(String location) {		
	}

	@Override
	public void didFailToLoadInterstitial(String location) {
	}

	@Override
	public void didShowInterstitial(String location) {
	}

	@Override
	public void didCloseInterstitial(String location) {
	}

	@Override
	public void didClickInterstitial(String location) {
	}

	@Override
	public void didDismissInterstitial(String location) {
		// Caching right after a dismissal gives the next request at this location an interstitial
		// that is ready. screen.chartboost must be non-null by the time this runs.
		screen.chartboost.cacheInterstitial(location);
	}

	@Override
	public boolean shouldRequestMoreApps() {
		return true;
	}

	@Override
	public boolean shouldDisplayMoreApps() {
		return true;
	}

	@Override
	public boolean shouldDisplayLoadingViewForMoreApps() {
		return true;
	}

	@Override
	public void didCacheMoreApps() {
	}

	@Override
	public void didFailToLoadMoreApps() {
	}

	@Override
	public void didShowMoreApps() {
	}

	@Override
	public void didCloseMoreApps() {
	}

	@Override
	public void didClickMoreApps() {
	}

	@Override
	public void didDismissMoreApps() {
	}
}
