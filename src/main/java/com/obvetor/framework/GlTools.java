/*
 * Static drawing helpers that fix callers to the 480x800 logical space and forward to GraphicsGL.
 * The region overloads turn anchors into the centre point GraphicsGL's rotating draw takes. The
 * scrolling drawText keeps one shared scroll position, keyed on the identity of the lines array.
 */
package com.obvetor.framework;

import com.ly.cat.td.game.DrawUtil;

/**
 * Drawing helpers over any GraphicsGL, canvas or GL, in the 480x800 logical space.
 */
public final class GlTools {

	/** Pixels per frame that scrolling text moves; negative is upward. */
	public static int m_nTextScrollStep;

	/**
	 * Only one scrolling text is tracked at a time; drawing another array resets it.
	 */
	private static String[] scrollText;
	private static int scrollY;

	private GlTools() {
	}

	public static Image createImage(String path, int filter) {
		return Image.createImage(path, filter);
	}

	/** Fills the whole screen with an ARGB colour, then restores the current colour. */
	public static void fillScreen(GraphicsGL g, int argb) {
		int color = g.gl_color;
		g.setColor(argb);
		// Covers the logical 480x800 space, not the real display size.
		g.fillRect(0, 0, 480, 800);
		g.setColor(color);
	}

	/** Tiles img over the rectangle, cutting the last row and column to fit. */
	public static void drawTileBG(GraphicsGL g, Image img, int x, int y, int w, int h) {
		int iw = img.getWidth();
		int ih = img.getHeight();
		// With w 100 and an image 40 wide, tiles start at 0, 40 and 80, and the last one is cut to
		// min(40, 20) = 20.
		for (int ty = y; ty < y + h; ty += ih) {
			for (int tx = x; tx < x + w; tx += iw) {
				g.drawRegion(img, 0, 0, Math.min(iw, x + w - tx), Math.min(ih, y + h - ty), 0,
						tx, ty, 0);
			}
		}
	}

	public static void drawRegion(GraphicsGL g, Image img, int srcX, int srcY, int w, int h,
			int transform, int x, int y, int anchor) {
		g.drawRegion(img, srcX, srcY, w, h, transform, x, y, anchor);
	}

	/** Draws a region scaled by scalePercent, anchored at x, y as drawImage anchors. */
	public static void drawRegion(GraphicsGL g, Image img, int srcX, int srcY, int w, int h,
			int anchor, int x, int y, boolean flip, int rotation, int scalePercent) {
		// Scaled size: w 40 at 150 percent gives sw 60.
		int sw = w * scalePercent / 100;
		int sh = h * scalePercent / 100;
		if ((anchor & GraphicsConst.HCENTER) != 0) {
			// With HCENTER, x moves left by half the scaled width; in the example x drops by 30.
			x -= sw >> 1;
		} else if ((anchor & GraphicsConst.RIGHT) != 0) {
			x -= sw;
		}
		if ((anchor & GraphicsConst.VCENTER) != 0) {
			y -= sh >> 1;
		} else if ((anchor & GraphicsConst.BOTTOM) != 0) {
			y -= sh;
		}
		// GraphicsGL's overload takes the centre, so half the scaled size is added back. For
		// HCENTER this gives back the original x.
		g.drawRegion(img, srcX, srcY, w, h, x + (sw >> 1), y + (sh >> 1), flip ? 2 : 0,
				rotation, scalePercent, g.gl_color);
	}

	/** Draws img centred on x, y, rotated by degrees and scaled (1 is full size). */
	public static void drawRegion(GraphicsGL g, Image img, int x, int y, boolean flip,
			float rotation, float scale) {
		g.drawRegion(img, x, y, flip, rotation, scale);
	}

	/**
	 * Draws wrapped lines, with their colour tags, in the box x, y, w, h; the first line's top is
	 * at top. Lines outside the box are skipped.
	 */
	public static void drawText(GraphicsGL g, String[] lines, int x, int y, int w, int h,
			int anchor, int top) {
		DrawUtil.drawTextLines(g, lines, x, y, h, top);
	}

	/**
	 * As above, with the first line offset below the box top; text taller than the box scrolls by
	 * scrollStep pixels a call and starts again from the bottom once it has left the box.
	 */
	public static void drawText(GraphicsGL g, String[] lines, int x, int y, int w, int h,
			int anchor, int offset, int scrollStep) {
		// Compared by reference: passing a new array, even with equal text, starts the scroll
		// again at 0.
		if (lines != scrollText) {
			scrollText = lines;
			scrollY = 0;
		} else if (lines.length * g.getFontHeight() > h) {
			scrollY += scrollStep;
			if (offset + scrollY < -lines.length * g.getFontHeight()) {
				// With offset 0 and 5 lines of height 20, the text is 100 tall. Once scrollY
				// passes -100, it becomes h, which puts the first line at y + h, the box bottom,
				// to scroll up again.
				scrollY = h - offset;
			}
		}
		drawText(g, lines, x, y, w, h, anchor, y + offset + scrollY);
	}
}
