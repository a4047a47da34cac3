package com.ly.cat.td.screen;

import android.content.res.AssetManager;
import android.graphics.Paint;

import com.ly.cat.td.base.Sprite;

/**
 * The main menu uses getFrameRate() as the number of update frames to keep a lock message on screen.
 */
public interface GameHost{

	public abstract AssetManager getAssets2();

	public abstract void finish();


	public abstract int getFrameRate();
	public abstract BaseScreen getScreen();
	public abstract void setScreen(BaseScreen screen);
	public abstract Paint getPaint();
	public abstract void runOnGlThread(Sprite sprite, int request);
	public abstract void exit();
	public abstract void setWaiting(boolean paused);
	public abstract long getTime();
	public abstract void resume();
	
}
