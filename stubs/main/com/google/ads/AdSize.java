// Stand-in for the AdMob SDK (com.google.ads), which is not rebuilt here: what App calls of it, and no more.
package com.google.ads;

/** A banner's size in dp. */
public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	/**
	 * Package-private here, while the SDK's AdSize(int, int) constructor is public.
	 */
	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
