/*
 * An OpenGL surface with RGBA8888 and no depth or stencil buffer, drawn by Render. It passes every
 * touch to native code twice: once as a single point and once as a list of the pointers still
 * down. While Main.main.popup is set, touches are consumed and not passed on.
 */
package biz.gallelor.monsterzombie2lnfree;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import biz.gallelor.game.Native;

class GLView extends GLSurfaceView {
    public GLView(Context context) {
        super(context);
		setEGLConfigChooser(8,8,8,8,0,0);
		getHolder().setFormat(PixelFormat.RGBA_8888);
    	setRenderer(new Render(context));
    }
	/**
	 * Reused buffers for nativeMultiKey; the loop below stops at 20 entries so it never writes
	 * past them.
	 */
	int[] pointerIds = new int[20];
	float[] pointerX = new float[20];
	float[] pointerY = new float[20];
    public boolean onTouchEvent(final MotionEvent event) {
		// When popup is true the event is still consumed, so a dialog stops input from reaching
		// the game.
		if(!Main.main.popup) {
			int action=0;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					action = 0;
					break;
				case MotionEvent.ACTION_UP:
					action = 2;
					break;
				case MotionEvent.ACTION_MOVE:
					action = 1;
					break;
				default:
					action = event.getAction();
					break;
			}
			Native.nativeKey(action, event.getX(), event.getY());
			// 255 marks that no pointer is being lifted, so the loop below skips no index.
			final int dontCount = 255;
			int pointIndex = dontCount;
			final int pointCount = event.getPointerCount();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_POINTER_UP:
					// For up, cancel and pointer-up events the lifting pointer's index is taken
					// from the action bits so it can be left out of the list. For example, with
					// two fingers down and the second lifting, the index is 1, only pointer 0 is
					// sent and countI is 1.
					pointIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
					break;
				default:
					pointIndex = dontCount;
					break;
			}
			int countI = 0;
			for (int i = 0; i < pointCount; i++) {
				if (i != pointIndex) {
					pointerIds[countI] = event.getPointerId(i);
					pointerX[countI] = event.getX(i);
					pointerY[countI] = event.getY(i);
					if (++countI == 20)
						break;
				}
			}
			Native.nativeMultiKey(action, countI, pointerIds, pointerX, pointerY);
			return true;
		}
		return true;
    }
}
