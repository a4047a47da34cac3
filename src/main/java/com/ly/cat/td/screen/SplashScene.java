/*
 * Shows two logo images one after another, each for one and a half times the frame rate in update
 * passes, then switches to the main menu. The logos are loaded in loadResources, and subState
 * counts the passes.
 */
package com.ly.cat.td.screen;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetor.framework.GlTools;
import com.obvetor.framework.GraphicsGL;
import com.obvetor.framework.Image;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.util.Settings;
import com.ly.cat.td.util.SoundPlayer;

import javax.microedition.khronos.opengles.GL10;

public final class SplashScene extends BaseScreen {
	private int logoCount;
	private Image[] logos;

	@Override
	public final void onKey(KeyEvent event) {
	}

	@Override
	public final void onTouch(MotionEvent event) {
	}

	@Override
	public final void onDraw(GraphicsGL gl) {
		GlTools.fillScreen(gl, -1);
		// Example: at frame rate 60 each logo gets (60*3)>>1 = 90 passes, so passes 0 to 89 show
		// logo 0 and 90 to 179 show logo 1.
		final int logoIndex = subState / (MainActivity.getGameView().getFrameRate() * 3 >> 1);
		if (logoIndex < this.logoCount) {
			// 240, 400 is the centre of the 480 by 800 logical screen.
			gl.drawImage(this.logos[logoIndex], 240, 400, 65552);
		}
	}

	@Override
	public final void loadResources() {
		this.logoCount = 2;
		this.logos = new Image[this.logoCount];
		for (int i = 0; i < this.logoCount; i++)
			this.logos[i] = GlTools.createImage("Logo" + i + ".png",
					GL10.GL_LINEAR);
		// Applies the default volume when the splash loads.
		SoundPlayer.adjustVolume(Settings.defaultVolume);
	}

	@Override
	public final void releaseResources() {
		this.logos = null;
	}

	@Override
	public final void update() {
		subState++;
		// each logo stays for one and a half times the frame rate in frames
		if (subState / (MainActivity.getGameView().getFrameRate() * 3 >> 1) >= this.logoCount)
			MainActivity.getGameView().setScreen(new MainMenuScreen());
	}
}
