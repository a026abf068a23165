// Stand-in for the AdMob SDK (com.google.ads), which is not rebuilt here: what App calls of it, and no more.
package com.google.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * The ad service's answer to a load, posted to the main looper as the real SDK answers from the
 * network: a unit id it serves gets onReceiveAd, an empty one onFailedToReceiveAd.
 */
class AdLoader implements Runnable {
	final Handler handler = new Handler(Looper.getMainLooper());
	final Ad ad;
	final String unitId;
	AdListener listener;
	boolean loaded = false;

	AdLoader(Ad ad, String unitId) {
		this.ad = ad;
		this.unitId = unitId;
	}

	void load() {
		stop();
		loaded = false;
		handler.post(this);
	}

	void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		loaded = unitId.length() > 0;
		if (loaded) {
			listener.onReceiveAd(ad);
		} else {
			listener.onFailedToReceiveAd(ad, AdRequest.ErrorCode.INVALID_REQUEST);
		}
	}
}
