/*
 * Keeps the state every draw needs — colour, measuring Paint, font height and frame offset — and
 * forwards each draw to GraphicsCG.inst with the offset added and the current colour attached.
 * Callers set colour, alpha, font size and offset first; later draws use whatever is current.
 * update() ends the frame, and the image reload and collect calls pass straight through.
 */
package com.obvetor.framework;

import android.graphics.Paint;

/**
 * The drawing context every draw takes. It keeps the state callers set (colour and alpha in
 * gl_color, the font size with a Paint for measuring, the frame offset) and in GL mode hands each
 * draw to the renderer. g2d.Graphics extends it and draws on a Canvas.
 */
public class GraphicsGL {

	/** Current colour as ARGB; setAlpha replaces its alpha byte. */
	protected int gl_color = 0xffffffff;

	/**
	 * The same Paint measures text and goes with every drawString, so its size is the current
	 * font.
	 */
	private final Paint paint = new Paint();
	/**
	 * 0 until setFontSize is first called.
	 */
	private int fontHeight;
	private int offsetX;
	private int offsetY;

	/**
	 * The game argument is not kept.
	 */
	public GraphicsGL(ICG game) {
	}

	public void setColor(int argb) {
		gl_color = argb;
	}

	public void setAlpha(int a) {
		// Replaces only the top byte: a of 0x80 on 0xff112233 gives 0x80112233.
		gl_color = (gl_color & 0xffffff) | (a << 24);
	}

	public int setFontSize(int size) {
		paint.setTextSize(size);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// The font's top is negative and its bottom positive, so this is bottom minus top,
		// truncated to an int.
		fontHeight = (int) Math.abs(metrics.top - metrics.bottom);
		return fontHeight;
	}

	public int getFontHeight() {
		return fontHeight;
	}

	public Paint getPaint() {
		return paint;
	}

	/** Offset of the whole frame, set anew each frame (screen shake). */
	public void translate(int dx, int dy) {
		// Replaces the offset rather than adding to it, so each frame sets it afresh.
		offsetX = dx;
		offsetY = dy;
	}

	/** Ends the frame. */
	public void update() {
		GraphicsCG.inst.endFrame();
	}

	public void reLoadImages() {
		GraphicsCG.inst.reLoadImages();
	}

	public void gcImages() {
		GraphicsCG.inst.gcImages();
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		// The whole image, with no transform or rotation, at 100 percent.
		GraphicsCG.inst.drawImage(img.ref, 0, 0, img.getWidth(), img.getHeight(), x + offsetX,
				y + offsetY, anchor, 0, 0, 100, gl_color);
	}

	public void drawRegion(Image img, int srcX, int srcY, int w, int h, int transform, int x,
			int y, int anchor) {
		GraphicsCG.inst.drawImage(img.ref, srcX, srcY, w, h, x + offsetX, y + offsetY, anchor,
				transform, 0, 100, gl_color);
	}

	/** x, y is the centre; rotation in degrees, scale in percent. */
	public void drawRegion(Image img, int ox, int oy, int w, int h, int x, int y, int transform,
			float rotation, int scale, int alpha) {
		// Only the top byte of alpha is used; the colour bytes come from gl_color.
		GraphicsCG.inst.drawImage(img.ref, ox, oy, w, h, x + offsetX, y + offsetY,
				GraphicsConst.HCENTER | GraphicsConst.VCENTER, transform, rotation, scale,
				(gl_color & 0xffffff) | (alpha & 0xff000000));
	}

	public void drawRegion(Image img, int x, int y, boolean flip, float rotation, float scale) {
		// Passes gl_color as the alpha argument, so the current alpha applies.
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), x, y, flip ? 2 : 0, rotation,
				(int) (scale * 100), gl_color);
	}

	public void fillRect(int x, int y, int w, int h) {
		// The boolean chooses a filled rect (true) or an outline (false).
		GraphicsCG.inst.fillRect(x + offsetX, y + offsetY, w, h, true, gl_color);
	}

	public void drawRect(int x, int y, int w, int h) {
		GraphicsCG.inst.fillRect(x + offsetX, y + offsetY, w, h, false, gl_color);
	}

	public void drawString(String s, int x, int y, int anchor) {
		GraphicsCG.inst.drawString(s, x + offsetX, y + offsetY, anchor, paint, gl_color);
	}
}
