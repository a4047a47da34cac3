/*
 * Checks TextUtil.wrapText with a width that fits four letters: colour tags are not measured, each
 * line keeps the tags inside it, and a newline always breaks the line.
 */
package com.ly.cat.td.util;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextUtilTest {

	@Test
	public void colourTagsTakeNoWidthAndStayInTheLines() {
		Paint paint = new Paint();
		// One pixel over the width of "abcd", so four letters fit and a fifth does not.
		int width = (int) paint.measureText("abcd") + 1;
		assertArrayEquals(new String[] { "<0xff0000>ab<0x000000>cd", "ef" },
				TextUtil.wrapText(paint, "<0xff0000>ab<0x000000>cdef", width));
		assertArrayEquals(new String[] { "ab", "cd" }, TextUtil.wrapText(paint, "ab\ncd", width));
	}
}
