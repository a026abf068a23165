/*
 * Declares the JNI entry points of the native library "game", which the static block loads the
 * first time the class is used. Java calls in for the GL surface lifecycle, pause and resume,
 * touch input and the config string, and passes results back from text entry, purchases, store
 * lookups, alerts, rankings and points.
 */
package biz.gallelor.game;

public class Native {
	static {
		System.loadLibrary("game");
	}
	static public native void nativeInit(String apkFilePath, String ioPath);
	static public native void nativeFree();
	static public native void nativeResize(int w, int h);
	static public native void nativeRender();
	/**
	 * GLView passes its action code here: 0 for down, 1 for move, 2 for up, or the raw MotionEvent
	 * action otherwise.
	 */
	static public native void nativeKey(int button, float x, float y);
	static public native void nativeMultiKey(int action, int pointCount, int[] pointerIds, float[] pointerX, float[] pointerY);
	static public native void nativeWindowFocusChanged(int hasFocus);
	static public native void nativePause();
	static public native void nativeResume();
	/**
	 * Returns newline-separated lines that Main.setupNativeID splits into the app ID, product IDs
	 * and ad and Tapjoy keys.
	 */
	static public native String nativeID();
	static public native void nativeTextFieldCB(byte[] text);
	static public native void nativePurchaseCB(int error);
	static public native void nativeSearchCB(byte[] storeInfo);
	static public native void nativeAlertViewCB(int button);
	static public native void nativeRankingCB(int rankingType, int rankingMode, int rankingCount,
			byte[] names, int myScore, byte[] MSecond, byte[] Rank, byte[] MScore, byte[] MTime);
	static public native void nativeTapjoyEarned(int points);
}
