/*
 * Parses a .anu script into jagged arrays indexed by action, then frame, and loads the images
 * those arrays refer to by position. Animation reads the package-private fields directly and does
 * not change them. The constructor first creates every image, then collects actions, frames, parts
 * and rects into nested Vectors while reading, and last copies them into exact-size arrays. The
 * instance owns its images until release() destroys them.
 */
package com.ly.cat.td.anim;

import com.obvetor.framework.GlTools;
import com.obvetor.framework.Image;
import com.ly.cat.td.game.DrawUtil;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * The frames of an animation and the images they cut from, read from a .anu file.
 *
 * A .anu file is UTF-8 text, one command a line; blank lines and lines starting with # are
 * skipped, numbers are separated by spaces:
 *
 *   action                         starts the next action (numbered from 0)
 *   frame D                        starts a frame of the action, shown for D ticks
 *   part I SX SY W H DX DY [M]     the frame draws the region SX, SY, W, H of image I with its
 *                                  top-left at DX, DY from the animation's position; M = 1
 *                                  mirrors it horizontally
 *   rect X Y W H                   a rect of the frame (hit box or layout rect), at X, Y from
 *                                  the animation's position; rects are numbered from 0
 *
 * The images are the asset paths given to the constructor, in order.
 */
public final class AnimationData {

	Image[] images;
	/** [action][frame] ticks. */
	int[][] durations;
	/** [action][frame][part] {image, sx, sy, w, h, dx, dy, mirror}. */
	int[][][][] parts;
	/** [action][frame][rect] {x, y, w, h}. */
	int[][][][] rects;

	/** The flag is not used. */
	public AnimationData(String anuPath, String[] imagePaths, boolean flag) {
		// The image number in a part line is the position in imagePaths, so the order of the paths
		// must match the script.
		images = new Image[imagePaths.length];
		for (int i = 0; i < imagePaths.length; i++) {
			images[i] = GlTools.createImage(imagePaths[i], GL10.GL_LINEAR);
		}
		// One Vector per action. frames keeps a one-element {duration} per frame, and the other
		// two add a list per frame to hold its lines.
		Vector<Vector<int[]>> frames = new Vector<Vector<int[]>>();
		Vector<Vector<Vector<int[]>>> frameParts = new Vector<Vector<Vector<int[]>>>();
		Vector<Vector<Vector<int[]>>> frameRects = new Vector<Vector<Vector<int[]>>>();
		for (String line : DrawUtil.readLines(anuPath)) {
			// Splits on runs of whitespace. A line whose first word is none of the four commands,
			// which includes blank and # lines, falls through every branch.
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("action")) {
				frames.add(new Vector<int[]>());
				frameParts.add(new Vector<Vector<int[]>>());
				frameRects.add(new Vector<Vector<int[]>>());
			} else if (words[0].equals("frame")) {
				// frame, part and rect attach to the last action and frame seen. An action line
				// must come before any frame line, and a frame line before any part or rect, or
				// lastElement throws NoSuchElementException.
				frames.lastElement().add(new int[] { Integer.parseInt(words[1]) });
				frameParts.lastElement().add(new Vector<int[]>());
				frameRects.lastElement().add(new Vector<int[]>());
			} else if (words[0].equals("part") || words[0].equals("rect")) {
				// Slots the line doesn't give stay 0. A part line without M gets mirror 0 and is
				// drawn unmirrored.
				int[] values = new int[words[0].equals("part") ? 8 : 4];
				for (int i = 1; i < words.length; i++) {
					values[i - 1] = Integer.parseInt(words[i]);
				}
				(words[0].equals("part") ? frameParts : frameRects).lastElement().lastElement()
						.add(values);
			}
		}
		// Converts the Vectors into fixed arrays once, so playback reads plain arrays. An action
		// with no frames gets empty arrays.
		int actions = frames.size();
		durations = new int[actions][];
		parts = new int[actions][][][];
		rects = new int[actions][][][];
		for (int a = 0; a < actions; a++) {
			int count = frames.get(a).size();
			durations[a] = new int[count];
			parts[a] = new int[count][][];
			rects[a] = new int[count][][];
			for (int f = 0; f < count; f++) {
				durations[a][f] = frames.get(a).get(f)[0];
				parts[a][f] = frameParts.get(a).get(f).toArray(new int[0][]);
				rects[a][f] = frameRects.get(a).get(f).toArray(new int[0][]);
			}
		}
	}

	/** Frees the images; whoever made the data releases it, as the animations may share it. */
	public void release() {
		// images is nulled after destroying, so a second call does nothing.
		if (images != null) {
			for (Image image : images) {
				image.destroy();
			}
			images = null;
		}
	}
}
