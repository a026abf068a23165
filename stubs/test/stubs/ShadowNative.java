// Stand-in for libgame, the game's native engine and renderer, which is not rebuilt here: a
// Robolectric shadow of biz.gallelor.game.Native (robolectric.properties registers it) that loads no
// library, answers nativeID from the settable id, and records every other call, in order, in calls.
package stubs;

import biz.gallelor.game.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(Native.class)
public class ShadowNative {
	/**
	 * nativeID's answer, a line each: AppID, linkPID, PID and consume-flag pairs, banner unit,
	 * interstitial unit, tapjoy id, tapjoy key.
	 */
	public static final String ID = "appkey\nbiz.gallelor.example\ngem.pack\n1\nfull.version\n0\nbanner-unit\ninterstitial-unit\ntapjoy-id\ntapjoy-key";
	public static String id = ID;
	/** every call but nativeID, as "name(arg, arg)"; byte arrays as UTF-8 text, or null */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/** Back to the start: the default id and no calls. */
	public static void reset() {
		id = ID;
		calls.clear();
	}

	static void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			if (a instanceof byte[]) {
				a = new String((byte[])a, StandardCharsets.UTF_8);
			} else if (a instanceof int[]) {
				a = Arrays.toString((int[])a);
			} else if (a instanceof float[]) {
				a = Arrays.toString((float[])a);
			}
			call.append(i > 0 ? ", " : "").append(a);
		}
		calls.add(call.append(')').toString());
	}

	/**
	 * Robolectric runs this empty body in place of Native's static initializer, so nothing in that
	 * initializer runs.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static String nativeID() {
		return id;
	}

	@Implementation
	protected static void nativeInit(String apkFilePath, String ioPath) {
		record("nativeInit", apkFilePath, ioPath);
	}

	@Implementation
	protected static void nativeFree() {
		record("nativeFree");
	}

	@Implementation
	protected static void nativeResize(int w, int h) {
		record("nativeResize", w, h);
	}

	@Implementation
	protected static void nativeRender() {
		record("nativeRender");
	}

	@Implementation
	protected static void nativeKey(int button, float x, float y) {
		record("nativeKey", button, x, y);
	}

	// only the pointCount live pointers
	@Implementation
	protected static void nativeMultiKey(int action, int pointCount, int[] pointerIds, float[] pointerX, float[] pointerY) {
		record("nativeMultiKey", action, pointCount, Arrays.copyOf(pointerIds, pointCount),
				Arrays.copyOf(pointerX, pointCount), Arrays.copyOf(pointerY, pointCount));
	}

	@Implementation
	protected static void nativeWindowFocusChanged(int hasFocus) {
		record("nativeWindowFocusChanged", hasFocus);
	}

	@Implementation
	protected static void nativePause() {
		record("nativePause");
	}

	@Implementation
	protected static void nativeResume() {
		record("nativeResume");
	}

	@Implementation
	protected static void nativeTextFieldCB(byte[] text) {
		record("nativeTextFieldCB", text);
	}

	@Implementation
	protected static void nativePurchaseCB(int error) {
		record("nativePurchaseCB", error);
	}

	@Implementation
	protected static void nativeSearchCB(byte[] storeInfo) {
		record("nativeSearchCB", storeInfo);
	}

	@Implementation
	protected static void nativeAlertViewCB(int button) {
		record("nativeAlertViewCB", button);
	}

	@Implementation
	protected static void nativeRankingCB(int rankingType, int rankingMode, int rankingCount,
			byte[] names, int myScore, byte[] MSecond, byte[] Rank, byte[] MScore, byte[] MTime) {
		record("nativeRankingCB", rankingType, rankingMode, rankingCount, names, myScore, MSecond, Rank, MScore, MTime);
	}

	@Implementation
	protected static void nativeTapjoyEarned(int points) {
		record("nativeTapjoyEarned", points);
	}
}
