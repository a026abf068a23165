/*
 * Runs the native game on the GLSurfaceView render thread. When the surface is created it passes
 * the APK path and the app's private files directory to nativeInit, then forwards each resize and
 * draw to native code. It reads the package name through Main.main, so Main must have set that
 * field before the surface exists.
 */
package biz.gallelor.monsterzombie2lnfree;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;

import biz.gallelor.game.Native;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class Render implements GLSurfaceView.Renderer {
	private Context context;
	public Render(Context context) {
		this.context = context;
	}
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		PackageManager packMgmr = context.getPackageManager();
	    ApplicationInfo applicationInfo;
	    try {
	    	String packageName = Main.main.getApplication().getPackageName();
	    	applicationInfo = packMgmr.getApplicationInfo(packageName, 0);
	    } catch (PackageManager.NameNotFoundException e) {
	      e.printStackTrace();
	      // If the package's own application info cannot be found, the render thread stops with an
	      // exception rather than starting native code without an APK path.
	      throw new RuntimeException("Unable to locate assets, aborting...");
	    }
	    String apkFilePath = applicationInfo.sourceDir;
	    String ioPath = context.getFilesDir().getAbsolutePath();
		Native.nativeInit(apkFilePath, ioPath);
	}
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Native.nativeResize(w, h);
	}
	public void onDrawFrame(GL10 gl) {
		Native.nativeRender();
	}
}
