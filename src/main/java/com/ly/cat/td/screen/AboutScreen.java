/*
 * Shows an about page built from an animation description plus its text lines, with one button
 * that returns to the screen that opened it. Each touch event clears all stored positions and
 * keeps only the latest down, move or up point. onDraw uses the down or move point to pick the
 * hover image, and onTouch uses the up point to go back. loadResources must run before any touch
 * or draw, because buttonRect comes from the animation. Pause and resume are forwarded to the
 * parent screen.
 */
package com.ly.cat.td.screen;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetor.framework.GlTools;
import com.obvetor.framework.GraphicsGL;
import com.obvetor.framework.Image;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.anim.AnimCache;
import com.ly.cat.td.anim.Animation;
import com.ly.cat.td.anim.AnimationData;
import com.ly.cat.td.game.DrawUtil;
import com.ly.cat.td.util.HitTest;
import com.ly.cat.td.util.SoundPlayer;

import javax.microedition.khronos.opengles.GL10;

public final class AboutScreen extends BaseScreen {
	private Image normalImage;
	private Image hoverImage;
	private int[] buttonRect;
	private int upX;
	private int upY;
	private int downX;
	private int downY;
	private int moveX;
	private int moveY;

	public AboutScreen(BaseScreen parent) {
		this.parent = parent;
	}

	/**
	 * Setting every slot to -1 leaves only the newest action's coordinates set, so a finished
	 * press stops showing the hover image.
	 */
	private void resetTouch() {
		downX = -1;
		downY = -1;
		moveX = -1;
		moveY = -1;
		upX = -1;
		upY = -1;
	}

	@Override
	public final void onKey(KeyEvent event) {
	}

	@Override
	public final void onTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			resetTouch();
			downX = (int) event.getX();
			downY = (int) event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			resetTouch();
			moveX = (int) event.getX();
			moveY = (int) event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			resetTouch();
			upX = (int) event.getX();
			upY = (int) event.getY();
		}
		// This runs after every event, but only an up event sets upX and upY, so pressing or
		// dragging over the button never leaves the screen.
		if (HitTest.contains(upX, upY, buttonRect[0],
				buttonRect[1], buttonRect[2], buttonRect[3])) {
			SoundPlayer.play("Sound/Btn.mp3");
			MainActivity.getGameView().setScreen(parent);
		}
	}

	@Override
	public final void onDraw(GraphicsGL graphics) {
		ui.draw(graphics, 240, 400);
		if (HitTest.contains(downX, downY, buttonRect[0],
				buttonRect[1], buttonRect[2], buttonRect[3]))
			graphics.drawImage(this.hoverImage, this.buttonRect[0],
					this.buttonRect[1], 0);
		else if (HitTest.contains(moveX, moveY,
				buttonRect[0], buttonRect[1], buttonRect[2],
				buttonRect[3]))
			graphics.drawImage(hoverImage, buttonRect[0], buttonRect[1],
					0);
		else
			graphics.drawImage(normalImage, buttonRect[0], buttonRect[1],
					0);
	}

	@Override
	public final void loadResources() {
		String[] lines = DrawUtil.readLines("Help/About.txt");
		AnimationData animationData = new AnimationData("Help/About.anu", lines, false);
		ui = new Animation();
		ui.setData(animationData);
		// Uses the same 240,400 anchor that onDraw passes to ui.draw, so the hit area lines up
		// with where the button image is drawn.
		buttonRect = ui.getRect(0, 240, 400);
		ui.setAction(0, -1);
		hoverImage = GlTools.createImage("Public/BtnProceed0.png", GL10.GL_LINEAR);
		normalImage = GlTools.createImage("Public/BtnProceed1.png", GL10.GL_LINEAR);
	}

	@Override
	public final void releaseResources() {
		// The animation is released before AnimCache is cleared.
		buttonRect = null;
		ui.release();
		ui = null;
		hoverImage.destroy();
		normalImage.destroy();
		hoverImage = null;
		normalImage = null;
		AnimCache.clear();
	}

	@Override
	public final void update() {
	}

	@Override
	public final void onPause() {
		parent.onPause();
	}

	@Override
	public final void onResume() {
		parent.onResume();
	}

	private Animation ui;
}
