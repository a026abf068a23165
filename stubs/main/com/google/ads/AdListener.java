// Stand-in for the AdMob SDK (com.google.ads), which is not rebuilt here: what App calls of it, and no more.
package com.google.ads;

public interface AdListener {
	void onReceiveAd(Ad ad);
	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
	void onPresentScreen(Ad ad);
	void onDismissScreen(Ad ad);
	void onLeaveApplication(Ad ad);
}
