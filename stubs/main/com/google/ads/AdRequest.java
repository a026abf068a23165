// Stand-in for the AdMob SDK (com.google.ads), which is not rebuilt here: what App calls of it, and no more.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		/**
		 * Only INVALID_REQUEST here; the SDK's ErrorCode also has NO_FILL, NETWORK_ERROR and
		 * INTERNAL_ERROR.
		 */
		INVALID_REQUEST
	}
}
