/*
 * Activity base whose two GL hooks pass the logical size, and then the real surface size, straight
 * to GraphicsCG.inst without keeping either.
 */
package com.obvetor.framework;

import android.app.Activity;

/**
 * The framework's activity base. GL set-up is handed to the renderer.
 */
public abstract class ICG extends Activity {

	/** Sets up the renderer for the fixed logical screen of w by h. */
	public void nativeInitGL(int w, int h) {
		GraphicsCG.inst.initGL(w, h);
	}

	/** Tells the renderer the real surface size. */
	public void nativeResize(int width, int height) {
		GraphicsCG.inst.resize(width, height);
	}
}
