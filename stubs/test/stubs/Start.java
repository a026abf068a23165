// The start for a run, with the engine stand-in (ShadowNative): launches Main under Robolectric as
// a device would, plays the first frame that GLSurfaceView's thread draws (Robolectric gives the
// view no surface), and prints what Main took from nativeID, the layout it built and every call the
// engine received. Run: mvn -q test -Dtest=Start (README).
package stubs;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import biz.gallelor.monsterzombie2lnfree.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().windowFocusChanged(true).get();
		ViewGroup layout = (ViewGroup)((ViewGroup)main.findViewById(android.R.id.content)).getChildAt(0);

		Field renderer = GLSurfaceView.class.getDeclaredField("mRenderer");
		renderer.setAccessible(true);
		GLSurfaceView.Renderer render = (GLSurfaceView.Renderer)renderer.get(layout.getChildAt(0));
		render.onSurfaceCreated(null, null);
		render.onSurfaceChanged(null, 960, 640);
		render.onDrawFrame(null);

		System.out.println("nativeID read: linkPID " + main.linkPID + ", banner unit " + main.admobCPA
				+ ", interstitial unit " + main.admobCPC + ", tapjoy " + main.tapjoyID + " " + main.tapjoyKEY);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View view = layout.getChildAt(i);
			System.out.println("layout: " + view.getClass().getName() + (view.getVisibility() == View.VISIBLE ? ", shown" : ", hidden"));
		}
		for (String call : ShadowNative.calls) {
			System.out.println("engine got: " + call);
		}
	}
}
