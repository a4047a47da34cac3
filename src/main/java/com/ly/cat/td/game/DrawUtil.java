/*
 * Draws numbers from a digit-strip image and colour-tagged text lines, and loads text assets as
 * line arrays. The number methods split the strip into equal cells and pick one cell per
 * character. An anchor bit mask first shifts the start point, so callers pass the point the text
 * should align to. drawTextLines keeps the current colour from line to line, so lines outside the
 * visible window still pass on their last colour tag.
 */
package com.ly.cat.td.game;

import com.obvetor.framework.GlTools;
import com.obvetor.framework.GraphicsGL;
import com.obvetor.framework.Image;
import com.ly.cat.td.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Vector;

public final class DrawUtil {
	/**
	 * Character cells are a tenth of the strip width. For example, a 100-pixel strip gives
	 * 10-pixel cells, so 123 spans 30 pixels and anchor bit 0x10 moves px left by 15.
	 */
	public static void drawNumber(GraphicsGL g, Image imgNum, int iNumber,
			int px, int py, int iAnchor) {
		String sNumber = String.valueOf(iNumber);
		int gw = imgNum.getWidth() / 10, ga = gw * sNumber.length();
		int ih = imgNum.getHeight();
		if ((iAnchor & 0x10) == 0x10) {
			px -= (ga >> 1);
		} else if ((iAnchor & 0x100) == 0x100) {
			px -= ga;
		}
		// The vertical anchor uses the image height the same way: bit 0x10000 moves py up by half
		// the height and 0x100000 by the full height.
		if ((iAnchor & 0x10000) == 0x10000) {
			py -= (ih >> 1);
		} else if ((iAnchor & 0x100000) == 0x100000) {
			py -= ih;
		}
		for (int iI = 0; iI < sNumber.length(); ++iI) {
			String sCharacter = sNumber.substring(iI, iI + 1);
			// A minus sign maps to cell index 10; every other character is parsed as its digit.
			int iChar = sCharacter.equals("-") ? 10 : Integer
					.valueOf(sCharacter);
			GlTools.drawRegion(g, imgNum, iChar
					* gw, 0, gw, ih, 0,
					px + iI * gw, py,
					4097);
		}
	}

	public static void drawScaledNumber(GraphicsGL g, Image imgNum,
			boolean bSimple, int iNumber, int iGridCount, int px, int py,
			int iPercent, int iAnchor) {
		String sNumber = String.valueOf(iNumber);
		// The layout step is the cell width scaled by iPercent. For example, a 200-pixel strip
		// with 10 cells at 50 percent gives 10-pixel steps. The source cell is cut unscaled and
		// drawRegion receives iPercent.
		int pw = imgNum.getWidth() / iGridCount;
		pw = pw * iPercent / 100;
		int pa = pw * sNumber.length();
		int gh = imgNum.getHeight();
		gh = gh * iPercent / 100;
		// In simple mode iNumber is a one-based cell index rather than a value: 1 draws cell 0,
		// and the anchored width is a single cell.
		if (bSimple) {
			iNumber--;
			pa = pw;
		}
		if ((iAnchor & 0x10) == 0x10) {
			px -= (pa >> 1);
		} else if ((iAnchor & 0x100) == 0x100) {
			px -= pa;
		}
		if ((iAnchor & 0x10000) == 0x10000) {
			py -= (gh >> 1);
		} else if ((iAnchor & 0x100000) == 0x100000) {
			py -= gh;
		}
		if (bSimple) {
			GlTools.drawRegion(g, imgNum, iNumber
					* (imgNum.getWidth() / iGridCount), 0, (imgNum.getWidth() / iGridCount),
					imgNum.getHeight(), 4097, px,
					py, false, 0, iPercent);
		} else {
			for (int i = 0; i < sNumber.length(); i++) {
				String sStr = sNumber.substring(i, i + 1);
				int iNum = sStr.equals("-") ? 10 : Integer.valueOf(sStr);
				GlTools.drawRegion(g, imgNum, iNum
						* (imgNum.getWidth() / iGridCount), 0, (imgNum.getWidth() / iGridCount),
						imgNum.getHeight(), 4097, px
								+ i * pw, py, false, 0,
						iPercent);
			}
		}
	}

	/**
	 * Lines are spaced by the font height starting at iTop. A colour tag is <0x followed by six
	 * hex digits and >, and it sets an opaque colour for the text after it.
	 */
	public static void drawTextLines(GraphicsGL g, String[] sText, int px,
			int iScissorTop, int iScissorHeight, int iTop) {
		int iLineCount = sText.length;
		int iLineHeight = g.getFontHeight();
		for (int i = 0; i < iLineCount; i++) {
			int py = iTop + i * iLineHeight;
			int iIndex = sText[i].lastIndexOf("<0x"); // 是否含使用指定颜色
			// Lines entirely outside the scissor window are not drawn, but their last tag is still
			// applied so the next visible line starts in the right colour.
			if (py < iScissorTop - iLineHeight
					|| py > iScissorTop + iScissorHeight) {
				// 行区域不在剪切区域内, 不绘制, 只设置该行最后指定的颜色
				if (iIndex >= 0) {
					g.setColor(0xFF000000
							| Integer.parseInt(sText[i].substring(iIndex + 3, iIndex + 9), 16));
				}
			} else {
				if (iIndex >= 0) {
					String sTextLine = sText[i];
					int iTextLength = sTextLine.length();
					int iI = 0;
					Vector<String> vText = new Vector<String>();
					int iNextIndex = 0;
					float fWdCurr = g.getPaint().measureText(sTextLine);
					while (iI < iTextLength) {
						if ('<' == sTextLine.charAt(iI)) {
							if ('0' == sTextLine.charAt(iI + 1)) {
								// 遇到转义标识符
								iNextIndex = sTextLine.indexOf(">", iI);
								// A valid tag has its > nine characters after the <. It is stored
								// without the > so the draw loop can parse the hex from offset 3.
								if (iNextIndex - iI == 9) {
									vText.add(sTextLine.substring(iI, iNextIndex));
									String s = vText.lastElement();
									fWdCurr = g.getPaint().measureText(s);
									iI = iNextIndex + 1;
									continue;
								}
							}
							// 标签无效, 跳过该字符
							iI++;
							continue;
						}
						iNextIndex = sTextLine.indexOf("<0x", iI);
						String s = sTextLine.substring(iI);
						if (iNextIndex >= 0) {
							s = sTextLine.substring(iI, iNextIndex);
							// Stepping back one makes iI land on the < of the next tag.
							iNextIndex--;
						} else {
							iNextIndex = iTextLength;
						}
						vText.add(s);
						iI = iNextIndex + 1;
					}
					Iterator<String> it = vText.iterator();
					float fX = px;
					while (it.hasNext()) {
						String s = it.next();
						if (s.indexOf("<0x") >= 0) {
							g.setColor(0xFF000000
									| Integer.parseInt(s.substring(3), 16));
						} else {
							g.drawString(s, (int) fX, py, 4097);
							fX += g.getPaint().measureText(s);
						}
					}
				} else {
					g.drawString(sText[i], px, py, 4097);
				}
			}
		}
	}

	// 读入整份文字档
	public static String[] readLines(String sPath) {
		// Returns the asset's lines decoded as UTF-8. An empty file gives an empty array; if
		// opening or reading fails, the stack trace is printed and null is returned.
		int iI = 0;
		String[] strs;
		IOException err = null;
		BufferedReader reader = null;
		InputStream is = null;
		Vector<String> vLine = new Vector<String>();
		try {
			is = MainActivity.getGameView().getAssets2()
					.open(sPath);
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				vLine.add(line);
			}
			int iLen = vLine.size();
			strs = new String[iLen];
			for (iI = 0; iI < iLen; iI++) {
				strs[iI] = vLine.get(iI);
			}
		} catch (IOException e) {
			err = e;
			strs = null;
		}
		if (null != err) {
			err.printStackTrace();
		} else {
			try {
				// 去掉 UTF-8 BOM
				if (strs.length > 0 && strs[0].length() > 0
						&& strs[0].charAt(0) == 65279) {
					strs[0] = strs[0].substring(1);
				}
				reader.close();
				is.close();
			} catch (IOException e) {
				err = e;
				err.printStackTrace();
			}
		}
		return strs;
	}
}
