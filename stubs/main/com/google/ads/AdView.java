// Stand-in for the AdMob SDK (com.google.ads), which is not rebuilt here: what App calls of it, and no more.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/** A banner: a plain blue block of the ad size, shown once a load is answered. */
public class AdView extends View implements Ad {
	final AdLoader loader;

	public AdView(Activity activity, AdSize size, String unitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams(Math.round(size.width * density), Math.round(size.height * density)));
		setBackgroundColor(Color.rgb(0x15, 0x65, 0xc0));
		loader = new AdLoader(this, unitId);
	}

	public void setAdListener(AdListener listener) {
		loader.listener = listener;
	}

	/**
	 * The request is ignored here, while the SDK builds its ad query from it.
	 */
	public void loadAd(AdRequest request) {
		loader.load();
	}

	public void stopLoading() {
		loader.stop();
	}

	public void destroy() {
		loader.stop();
	}
}
