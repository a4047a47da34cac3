/*
 * Hands out one shared SurfaceHolder callback whose hooks do nothing, and a pause switch with
 * nothing to act on. Neither keeps any state.
 */
package com.ly.cat.td.core;

import android.view.SurfaceHolder;

/**
 * Drives the raw surface view that MainHandler messages 0 and 1 swap in for the game view.
 */
public final class RenderController {

	/**
	 * One instance for the process, so every registration passes the same object.
	 */
	private static final SurfaceHolder.Callback CALLBACK = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};

	private RenderController() {
	}

	public static SurfaceHolder.Callback getCallback() {
		return CALLBACK;
	}

	/** The raw surface draws nothing of its own, so there is nothing to stop. */
	public static void setPaused(boolean pause) {
	}
}
