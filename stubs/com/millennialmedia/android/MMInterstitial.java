package com.millennialmedia.android;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial, which can't be had here. It keeps only the members the
 * play screens call, fetches nothing and never has an ad available, so play goes on without ads.
 */
public class MMInterstitial {
	public MMInterstitial(Context context) {
	}

	public void setApid(String apid) {
	}

	// No ad network is reached, so no ad ever loads.
	public void fetch() {
	}

	public boolean isAdAvailable() {
		return false;
	}

	public boolean display() {
		return false;
	}
}
