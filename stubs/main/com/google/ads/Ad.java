// Stand-in for the AdMob SDK (com.google.ads), which is not rebuilt here: what App calls of it, and no more.
package com.google.ads;

/** An ad, banner or interstitial, as the listener is told of it. */
public interface Ad {
}
