/*
 * Plain mutable statics with no accessors, read and written directly by other classes. The values
 * written here are only the defaults in place before start-up and the menus set them.
 */
package com.ly.cat.td.util;

/**
 * Process-wide settings, set at start-up and by the menus.
 */
public final class Settings {

	/** True when the device supports OpenGL ES: the GL view and renderer are used. */
	public static boolean useGl;

	/** Real display size in pixels, and its scale against the 480x800 layout. */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * The scales default to 1, leaving the layout unscaled until start-up sets them.
	 */
	public static float scaleX = 1f;
	public static float scaleY = 1f;

	public static String resFolder;
	public static String resKey;

	public static int fontLarge;
	public static int fontSmall;
	public static int fontDiff;
	public static int fontSum;

	public static int defaultTextSize;
	/** UI text size of dialogs and message boxes. */
	public static int fontSize = 24;
	/**
	 * 0 until set elsewhere; nothing here derives it from fontSize.
	 */
	public static int fontHeight;
	public static int halfFontHeight;

	/** Volume the game starts with, in SoundPlayer's 0..100. */
	public static int defaultVolume = 60;

	/** Music and effects on. */
	public static boolean soundOn = true;

	/** The menu's Move switch: the hero vibrates the device when hit. */
	public static boolean moveOn = true;

	private Settings() {
	}
}
