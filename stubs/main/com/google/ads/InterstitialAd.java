// Stand-in for the AdMob SDK (com.google.ads), which is not rebuilt here: what App calls of it, and no more.
package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

/** A full-screen ad: a plain green screen that a tap or the back key closes. */
public class InterstitialAd implements Ad {
	final Activity activity;
	final AdLoader loader;

	public InterstitialAd(Activity activity, String unitId) {
		this.activity = activity;
		loader = new AdLoader(this, unitId);
	}

	public void setAdListener(AdListener listener) {
		loader.listener = listener;
	}

	/**
	 * The request is ignored here, unlike in the SDK.
	 */
	public void loadAd(AdRequest request) {
		loader.load();
	}

	public void stopLoading() {
		loader.stop();
	}

	public boolean isReady() {
		return loader.loaded;
	}

	public void show() {
		if (!loader.loaded) {
			return;
		}
		loader.loaded = false;
		// A plain dialog here, where the SDK opens its own ad activity.
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View screen = new View(activity);
		screen.setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
		screen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(screen);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				loader.listener.onDismissScreen(InterstitialAd.this);
			}
		});
		dialog.show();
		loader.listener.onPresentScreen(this);
	}
}
