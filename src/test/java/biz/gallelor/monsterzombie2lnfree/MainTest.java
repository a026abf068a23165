/*
 * Starts Main on ShadowNative and checks what it reads from the native ID and how it lays out the
 * GL view and the banner. Also checks how it turns rendering, touches, keys, the back dialog and
 * lifecycle events into engine calls.
 */
package biz.gallelor.monsterzombie2lnfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import biz.gallelor.game.App;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.util.Arrays;

import stubs.ShadowNative;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * The controller is kept so that tests can pause, resume and change focus later.
	 */
	ActivityController<Main> controller;
	Main main;

	@Before
	public void start() {
		ShadowNative.reset();
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	ViewGroup layout() {
		return (ViewGroup)main.glView.getParent();
	}

	AdView banner() {
		// The banner is the third of the layout's three children.
		return (AdView)layout().getChildAt(2);
	}

	@Test
	public void startTakesNativeIDAndLaysOutTheViews() {
		assertEquals("appkey", main.AppID);
		assertEquals("biz.gallelor.example", main.linkPID);
		// PID_CONSUME pairs with PID: gem.pack is consumable and full.version is not.
		assertArrayEquals(new String[] {"gem.pack", "full.version"}, main.PID);
		assertArrayEquals(new boolean[] {true, false}, main.PID_CONSUME);
		assertEquals("banner-unit", main.admobCPA);
		assertEquals("interstitial-unit", main.admobCPC);
		assertEquals("tapjoy-key", main.tapjoyKEY);
		assertEquals(3, layout().getChildCount());
		// The banner starts hidden until adMob asks for it.
		assertEquals(View.GONE, banner().getVisibility());
	}

	@Test
	public void renderHandsTheEngineItsPathsSizeAndFrames() {
		ShadowNative.calls.clear();
		Render render = new Render(main.getApplicationContext());
		// Render is called directly with null GL objects, and it must pass on init with the APK
		// and files paths, then the size, then a frame.
		render.onSurfaceCreated(null, null);
		render.onSurfaceChanged(null, 960, 640);
		render.onDrawFrame(null);
		assertEquals(Arrays.asList("nativeInit(" + main.getApplicationInfo().sourceDir + ", " + main.getFilesDir().getAbsolutePath() + ")",
				"nativeResize(960, 640)", "nativeRender()"), ShadowNative.calls);
	}

	@Test
	public void touchSendsKeysAndLivePointersUnlessPopup() {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = 10 + 100 * i;
			at[i].y = 20 + 100 * i;
		}
		ShadowNative.calls.clear();
		main.glView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		main.glView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 15, 25, 0));
		// Pointer index 1 sits above ACTION_POINTER_INDEX_SHIFT, so pointerDown is 5 | 256 = 261
		// and pointerUp is 6 | 256 = 262.
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		main.glView.onTouchEvent(MotionEvent.obtain(0, 0, pointerDown, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		main.glView.onTouchEvent(MotionEvent.obtain(0, 0, pointerUp, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		main.glView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 20, 0));
		// nativeKey gets the action and the first pointer, with Android's MOVE 2 and UP 1 swapped
		// to 1 and 2. nativeMultiKey lists the pointers still down, so a lifted pointer is left
		// out and the final UP sends none.
		assertEquals(Arrays.asList(
				"nativeKey(0, 10.0, 20.0)", "nativeMultiKey(0, 1, [0], [10.0], [20.0])",
				"nativeKey(1, 15.0, 25.0)", "nativeMultiKey(1, 1, [0], [15.0], [25.0])",
				"nativeKey(" + pointerDown + ", 10.0, 20.0)", "nativeMultiKey(" + pointerDown + ", 2, [0, 1], [10.0, 110.0], [20.0, 120.0])",
				"nativeKey(" + pointerUp + ", 10.0, 20.0)", "nativeMultiKey(" + pointerUp + ", 1, [0], [10.0], [20.0])",
				"nativeKey(2, 10.0, 20.0)", "nativeMultiKey(2, 0, [], [], [])"), ShadowNative.calls);

		ShadowNative.calls.clear();
		main.popup = true;
		// While a popup is up, the touch is taken and nothing reaches the engine.
		assertTrue(main.glView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0)));
		assertEquals(0, ShadowNative.calls.size());
	}

	@Test
	@Config(qualifiers = "ko")
	public void backKeyAsksInTheDeviceLanguageAndCancelResumes() {
		ShadowNative.calls.clear();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(main.popup);
		// The prompt follows the ko qualifier; the next test sees the English one.
		assertEquals("\ud504\ub85c\uadf8\ub7a8\uc744 \uc885\ub8cc \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", shadowOf(dialog).getMessage().toString());
		controller.pause().resume();	// no resume while the dialog is up
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(main.popup);
		// One pause comes from the back key and one from the lifecycle, and the resume comes only
		// when the dialog is cancelled.
		assertEquals(Arrays.asList("nativePause()", "nativePause()", "nativeResume()"), ShadowNative.calls);
	}

	@Test
	public void backKeyOkFreesTheEngineAndExits() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Terminate this program?", shadowOf(dialog).getMessage().toString());
		// System.exit becomes a SecurityException carrying its status, so the test sees exit 0
		// without the JVM stopping. checkPermission allows everything else, including removing the
		// manager again.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// OK frees the engine and finishes the activity as well as exiting with status 0.
		assertTrue(ShadowNative.calls.contains("nativeFree()"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void volumeKeysMoveTheMusicStream() {
		AudioManager audio = (AudioManager)main.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// Each volume key moves STREAM_MUSIC by one step, from 5 to 6 and back.
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void lifecyclePausesAndRestoresEngineBannerKeyboardAndFocus() {
		App.adMob(1);
		idle();
		// keyboard is set by hand so that resume has a soft keyboard to bring back.
		main.app.keyboard = true;
		ShadowNative.calls.clear();
		controller.pause();
		// Pause hides the shown banner, and resume shows it again once the main looper runs.
		assertEquals(View.GONE, banner().getVisibility());
		controller.resume();
		idle();
		assertEquals(View.VISIBLE, banner().getVisibility());
		InputMethodManager imm = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		controller.windowFocusChanged(true).windowFocusChanged(false);
		// Main's own focus changes are reported as 1 and 0.
		assertEquals(Arrays.asList("nativePause()", "nativeResume()", "nativeWindowFocusChanged(1)", "nativeWindowFocusChanged(0)"), ShadowNative.calls);
	}
}
