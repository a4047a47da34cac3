/*
 * Gives subclasses empty loadResources and releaseResources hooks to override, and two public
 * flags that other code reads and writes directly. None of its own methods touch the flags.
 */
package com.ly.cat.td.base;

/**
 * Base of every game object and screen. Its load and release hooks run on the GL thread when the
 * object is posted with code 16 or 256 (resState holds the pending code, 1 when done), or are
 * called directly on the canvas path.
 */
public class Sprite {

	public int resState;

	/** A screen switched to with this set runs its enter(). */
	public boolean enterOnSwitch = true;

	public void loadResources() {
	}

	public void releaseResources() {
	}
}
