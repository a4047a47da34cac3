/*
 * Wraps text for drawing by walking it once with the per-character widths from the Paint.
 */
package com.ly.cat.td.util;

import android.graphics.Paint;

import java.util.Vector;

public final class TextUtil {

	private TextUtil() {
	}

	/**
	 * Breaks text into lines no wider than maxWidth as paint measures them, and at each '\n'.
	 * Colour tags such as <0xff0000> take no width and stay in the lines.
	 */
	public static String[] wrapText(Paint paint, String text, int maxWidth) {
		Vector<String> lines = new Vector<String>();
		float[] widths = new float[text.length()];
		paint.getTextWidths(text, widths);
		float width = 0;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A colour tag is exactly "<0x", six characters and ">", which puts the '>' 9 past the
			// '<'. Setting i to it skips the tag, and the loop's i++ moves past it without adding
			// width.
			int close = text.indexOf('>', i);
			if (c == '<' && text.startsWith("<0x", i) && close - i == 9) {
				i = close;
			} else if (c == '\n') {
				lines.add(text.substring(start, i));
				start = i + 1;
				width = 0;
			} else if (width + widths[i] > maxWidth && i > start) {
				lines.add(text.substring(start, i));
				start = i;
				// The new line starts with the character that didn't fit, so its width counts.
				width = widths[i];
			} else {
				width += widths[i];
			}
		}
		// Text ending in '\n' leaves start at the length, so no empty last line is added.
		if (start < text.length()) {
			lines.add(text.substring(start));
		}
		return lines.toArray(new String[lines.size()]);
	}
}
