/*
 * Draws through Graphics onto a 480x800 bitmap and checks single pixels. The 20x10 test image is
 * red on its left half and blue on its right, so a pixel's colour tells which half landed there,
 * and 0 means nothing was drawn. Tests cover anchors, cut regions with mirroring and scaling, the
 * flip form of drawRegion, font height and tiling.
 */
package com.obvetor.framework;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.obvetor.framework.g2d.Graphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicsTest {

	private Bitmap screen;
	private Graphics g;
	/** 20x10: red left half, blue right half. */
	private Image image;

	@Before
	public void setUp() {
		screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		g = new Graphics(null);
		g.setPaint(new Paint());
		g.setCanvas(new Canvas(screen));
		g.setColor(Color.WHITE);
		image = new Image();
		image.bmp = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		new Canvas(image.bmp).drawColor(Color.RED);
		for (int x = 10; x < 20; x++) {
			for (int y = 0; y < 10; y++) {
				image.bmp.setPixel(x, y, Color.BLUE);
			}
		}
	}

	@Test
	public void anchorsPlaceTheImage() {
		// With this anchor the checks find red at 91 and blue at 109 but nothing at 89, so the
		// image lies around x 100 rather than starting there.
		g.drawImage(image, 100, 100, 0x10010);
		assertEquals(Color.RED, screen.getPixel(91, 96));
		assertEquals(Color.BLUE, screen.getPixel(109, 104));
		assertEquals(0, screen.getPixel(89, 96));
		// With this anchor the image ends at the point: 299,299 is blue, its right half, and
		// 300,299 is empty.
		g.drawImage(image, 300, 300, 0x100100);
		assertEquals(Color.BLUE, screen.getPixel(299, 299));
		assertEquals(0, screen.getPixel(300, 299));
	}

	@Test
	public void regionsDrawOnlyTheirCut() {
		// The cut x 10 to 19 is the blue half: drawn at 50,50 it starts there and nothing lies at
		// 61, past its 10 px.
		GlTools.drawRegion(g, image, 10, 0, 10, 10, 0, 50, 50, 0);
		assertEquals(Color.BLUE, screen.getPixel(50, 50));
		assertEquals(0, screen.getPixel(61, 50));
		// Mirrored, the left half lands where it was cut to.
		GlTools.drawRegion(g, image, 0, 0, 10, 10, 2, 150, 50, 0);
		assertEquals(Color.RED, screen.getPixel(155, 55));
		assertEquals(0, screen.getPixel(161, 55));
		// Scaled to 200 %, centred on the cell's anchor.
		GlTools.drawRegion(g, image, 10, 0, 10, 10, 0x1, 250, 50, false, 0, 200);
		assertEquals(Color.BLUE, screen.getPixel(269, 69));
		assertEquals(0, screen.getPixel(249, 55));
		assertEquals(0, screen.getPixel(271, 55));
	}

	@Test
	public void theFlipFormTakesTheRotateTypeOrTheMirrorAndBothAnchors() {
		// Type 2 puts blue, the right half, at 301, where the unflipped image would start with
		// red.
		g.drawRegion(image, 0, 0, 20, 10, 2, 300, 50, false, 0, 0);
		assertEquals(Color.BLUE, screen.getPixel(301, 55));
		// The checks bound the image to x 140 to 159 and y 45 to 54, blue at the left and red at
		// the right, so it is both mirrored and placed around 150,50.
		g.drawRegion(image, 0, 0, 20, 10, 0, 150, 50, true, 0x10, 0x10000);
		assertEquals(Color.BLUE, screen.getPixel(141, 46));
		assertEquals(Color.RED, screen.getPixel(158, 54));
		assertEquals(0, screen.getPixel(139, 50));
		assertEquals(0, screen.getPixel(150, 56));
	}

	@Test
	public void textIsSetInTheGivenPaintsSize() {
		Paint paint = new Paint();
		paint.setTextSize(40);
		g.setPaint(paint);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// The paint's top-to-bottom distance, cut to an int.
		assertEquals((int) Math.abs(metrics.top - metrics.bottom), g.getFontHeight());
	}

	@Test
	public void tilesFillTheRectAndStopAtItsEdge() {
		// A 45 px width with the 20 px image gives tiles at 0, 20 and 40, the last cut to 5 px, so
		// 44 is red and 45 is empty.
		GlTools.drawTileBG(g, image, 0, 0, 45, 10);
		assertEquals(Color.RED, screen.getPixel(0, 5));
		assertEquals(Color.RED, screen.getPixel(20, 5));
		assertEquals(Color.RED, screen.getPixel(44, 5));
		assertEquals(0, screen.getPixel(45, 5));
	}
}
