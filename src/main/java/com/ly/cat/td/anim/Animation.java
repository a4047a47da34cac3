/*
 * Plays one AnimationData that many instances may share, keeping only its own cursor: action,
 * frame, ticks spent on the frame, and loops left. update() moves the cursor one tick, and
 * nextFrame() chooses between the next frame, a restart and staying put. The draw and rect methods
 * read the shared arrays at the cursor. The cursor setters may be called between updates in any
 * order.
 */
package com.ly.cat.td.anim;

import com.obvetor.framework.GlTools;
import com.obvetor.framework.GraphicsGL;

/**
 * Plays the actions of an AnimationData: one action at a time, frame by frame, each frame shown
 * for its duration in update() ticks. An action plays once and then loops as many more times as
 * asked (-1 for ever); when it ends it stays on its last frame.
 */
public final class Animation {

	/**
	 * Shared and only read here. After release() it is null, and every method that reads it throws
	 * NullPointerException until setData is called.
	 */
	private AnimationData data;
	/** Position the layout rects are read at. */
	private int baseX;
	private int baseY;
	/**
	 * Index into the [action] level of the data arrays.
	 */
	private int action;
	private int frame;
	/**
	 * Updates spent on the current frame, compared against its duration.
	 */
	private int tick;
	/**
	 * Restarts left after the current pass: -1 for ever, 0 to stay on the last frame.
	 */
	private int loops;

	public Animation() {
	}

	public Animation(AnimationData data, int x, int y) {
		setData(data);
		// Only getRect(int, boolean) reads this position; draw takes its position per call.
		baseX = x;
		baseY = y;
	}

	/** Uses data, which others may share, from action 0. */
	public void setData(AnimationData newData) {
		data = newData;
		// loops is kept from before, so the next end of action follows the last setAction's count.
		action = 0;
		frame = 0;
		tick = 0;
	}

	/** Lets go of the data, which others may still use. */
	public void release() {
		data = null;
	}

	/** Plays action from its first frame, repeating it loops more times (-1 for ever). */
	public void setAction(int newAction, int newLoops) {
		action = newAction;
		loops = newLoops;
		frame = 0;
		tick = 0;
	}

	/** Shows action from now on, keeping the frame and playback. */
	public void selectGroup(int newAction) {
		action = newAction;
		// Clamps to the new action's length: at frame 5, switching to a 3-frame action gives frame
		// 2. tick and loops carry on.
		frame = Math.min(frame, getFrameCount() - 1);
	}

	/** Jumps to frame f of the action, or its last frame. */
	public void setFrame(int f) {
		// With 4 frames, f 10 gives 3 and f -2 gives 0.
		frame = Math.max(0, Math.min(f, getFrameCount() - 1));
		tick = 0;
	}

	/** Jumps to the frame shown t ticks after the action starts. */
	public void seek(int t) {
		int[] ticks = data.durations[action];
		frame = 0;
		// Walks the durations, subtracting each whole frame passed. With durations {3, 4, 5} and t
		// 8: 8 >= 3 leaves 5 on frame 1, 5 >= 4 leaves 1 on frame 2, and frame 2 is last, so it
		// stops there.
		while (frame < ticks.length - 1 && t >= ticks[frame]) {
			t -= ticks[frame];
			frame++;
		}
		// The leftover becomes the time already spent on the frame, and a negative t starts at 0.
		// The last frame keeps any surplus, so tick can exceed its duration and the next update
		// moves on at once.
		tick = Math.max(0, t);
	}

	/** Starts the current frame's time again. */
	public void refresh() {
		tick = 0;
	}

	/** Goes on to the next frame: at the end of the action it loops or stops. */
	public void nextFrame() {
		tick = 0;
		// At the end with loops 0, the frame stays and only tick resets. update keeps calling this
		// every duration ticks without effect.
		if (frame + 1 < getFrameCount()) {
			frame++;
		} else if (loops != 0) {
			if (loops > 0) {
				// Counts down restarts: setAction(a, 2) plays the action three times, then holds
				// its last frame.
				loops--;
			}
			frame = 0;
		}
	}

	/** One tick of play. */
	public void update() {
		// Pre-increment, so a frame of duration 3 shows for exactly 3 updates. A duration of 0 or
		// 1 moves on at the first update.
		if (++tick >= data.durations[action][frame]) {
			nextFrame();
		}
	}

	public int getFrameCount() {
		return data.durations[action].length;
	}

	public int getActionCount() {
		return data.durations.length;
	}

	/** Length of the current action in ticks. */
	public int getDuration() {
		int total = 0;
		for (int ticks : data.durations[action]) {
			total += ticks;
		}
		return total;
	}

	/** Rect i of the current frame placed at x, y: {x, y, w, h}. */
	public int[] getRect(int i, int x, int y) {
		return place(data.rects[action][frame][i], x, y);
	}

	/**
	 * Layout rect i of the current action, from its first frame or from the current one, at the
	 * position the animation was built with.
	 */
	public int[] getRect(int i, boolean firstFrame) {
		return place(data.rects[action][firstFrame ? 0 : frame][i], baseX, baseY);
	}

	private static int[] place(int[] rect, int x, int y) {
		// A new array each call, so callers may keep or change it.
		return new int[] { x + rect[0], y + rect[1], rect[2], rect[3] };
	}

	/** Draws the current frame at x, y. */
	public void draw(GraphicsGL g, int x, int y) {
		drawFrame(g, frame, x, y);
	}

	/** Draws frame f of the current action at x, y. */
	public void drawFrame(GraphicsGL g, int f, int x, int y) {
		for (int[] part : data.parts[action][f]) {
			// part holds {image, sx, sy, w, h, dx, dy, mirror}. Mirror 1 becomes transform 2 and
			// anything else 0, and anchor 0 puts the region's top-left at x + dx, y + dy. f is not
			// checked against the current action's frame count.
			GlTools.drawRegion(g, data.images[part[0]], part[1], part[2], part[3], part[4],
					part[7] == 1 ? 2 : 0, x + part[5], y + part[6], 0);
		}
	}
}
