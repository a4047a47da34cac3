/*
 * Shows a results screen. update counts four figures up to their targets, one at a time, and then
 * advances subState. onDraw renders those figures, a running total, a spinning image and prop
 * icons that pop in one by one. Once counter 2 has finished, onTouch lets the player open
 * ShopScreen or MainGameScreen. enter must follow loadResources because it reads rectangles from
 * ui, and the static targets and selectedProps are the inputs it shares with outside code.
 */
package com.ly.cat.td.screen;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetor.framework.GlTools;
import com.obvetor.framework.GraphicsGL;
import com.obvetor.framework.Image;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.util.HitTest;
import com.ly.cat.td.util.SoundPlayer;
import com.ly.cat.td.anim.Animation;
import com.ly.cat.td.anim.AnimationData;
import com.ly.cat.td.anim.AnimCache;
import com.ly.cat.td.game.DrawUtil;
import com.ly.cat.td.game.GameConfig;
import com.ly.cat.td.game.GameSaver;
import com.ly.cat.td.game.TutorialScreen;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public final class StatisticsScreen extends BaseScreen {
	private Image roundImage;
	private Image roleImage;
	private Image shopButton;
	private Image proceedButton;
	private Image num0Image;
	private Image num3Image;
	private Image num4Image;
	private Image[] propImages;
	private Animation ui;
	
	/**
	 * Degrees of rotation for the round image; onDraw adds 3 per frame and wraps to 0 at 360.
	 */
	private int spinAngle;
	/**
	 * Figures currently displayed: indices 0 to 3 are counted up by update, while index 4 is a
	 * fixed base added to index 2 for the total.
	 */
	private int[] progress;
	/**
	 * Amount added per tick to the counter being animated; it grows by one every tick.
	 */
	private int countStep;
	/**
	 * Final values for the counters; index 4 is the total shown beside layout[6].
	 */
	public static final int[] targets = new int[5];
	/**
	 * Holds Integer indices into propImages, one per icon to show.
	 */
	public static final Vector selectedProps = new Vector();
	@Override
	public final void enter() {
		super.enter();
		// Initial step is a twentieth of the first target, so a target of 100 starts at 5 and,
		// after update's increment, counts 6, 13, 21 and so on.
		countStep = targets[0] / 20;
		progress = new int[5];
		// The base is chosen so that progress[4] + progress[2] climbs to targets[4] as counter 2
		// counts; for example, targets 500 and 120 start the total at 380.
		progress[4] = targets[4] - targets[2];
		
		layout = new int[11][];
		for (int i = 0; i < layout.length; i++) {
			layout[i] = ui.getRect(i, false);
		}
		
		// At most 10 icons are laid out right to left from the right edge of layout[3], spaced a
		// twelfth of its width and sitting on its bottom edge.
		int propsCount = selectedProps.size();
		if (propsCount > 10)
			propsCount = 10;
		int[] region = layout[3];
		int xStep = region[2] / 12;
		int x = region[0] + region[2];
		int y = region[1];
		iconY = y + region[3];
		iconX = new int[propsCount];
		for (int i = 0; i < propsCount; i++) {
			iconX[i] = x;
			x -= xStep;
		}
		
		pressed = new int[11];
		// Every entry to the screen increments the first config value and saves it.
		GameConfig.getValues()[0]++;
		GameSaver.save("GameInfo", GameConfig.instance);
	}
	
	@Override
	public final void onKey(KeyEvent evt) {
		
	}
	
	/**
	 * Eleven rectangles read from ui as x, y, width, height, matching the argument order of
	 * HitTest.contains.
	 */
	private int[][] layout;
	private int[] pressed;
	@Override
	public final void onTouch(MotionEvent evt) {
		// Touches are ignored until counter 2 reaches its target, which makes the total equal
		// targets[4].
		if ((progress[4] + progress[2]) < targets[4])
			return;
		
		int action = evt.getAction();
		int pointX = (int)evt.getX();
		int pointY = (int)evt.getY();
		
		// Cleared on each event so that only the button under the current touch stays marked.
		for (int i = 0; i < pressed.length; i++)
			pressed[i] = 0;
		int[] region = layout[7];
		if (HitTest.contains(pointX, pointY, region[0], region[1], region[2], region[3])) {
			if (MotionEvent.ACTION_UP == action) {
				TutorialScreen tScreen = TutorialScreen.getInstance();
				if (tScreen.isSkipAllowed())
					tScreen.setPhase(11);
				SoundPlayer.play("Sound/Btn.mp3");
				MainActivity.getGameView().resume();
				paused = true;
				MainActivity.getGameView().setScreen(new ShopScreen());
			} else {
				pressed[7] = 3;
			}
			
			// Returning here means a touch over the shop button never also tests the proceed
			// button.
			return;
		}
		
		region = layout[8];
		if (HitTest.contains(pointX, pointY, region[0], region[1], region[2], region[3])) {
			if (MotionEvent.ACTION_UP == action) {
				SoundPlayer.play("Sound/Btn.mp3");
				MainActivity.getGameView().resume();
				paused = true;
				MainActivity.getGameView().setScreen(new MainGameScreen());
			} else {
				pressed[8] = 3;
			}
		}
	}
	
	@Override
	public final void onDraw(GraphicsGL gl) {
		ui.draw(gl, 240, 400);
		
		// spinning round image
		int[] region = layout[9];
		GlTools.drawRegion(gl, roundImage, region[0] + region[2] / 2, region[1]
				+ region[3] / 2 - 20, false, spinAngle, 1.f);
		spinAngle += 3;
		if (spinAngle >= 360)
			spinAngle = 0;
		
		region = layout[10];
		gl.drawImage(roleImage, region[0] + region[2] / 2, region[1]
				+ region[3] / 2 - 40, 65552);
		
		region = layout[0];
		DrawUtil.drawNumber(gl, num0Image, progress[0],
				region[0] + region[2], region[1] + region[3],
				1048832);
		
		region = layout[1];
		DrawUtil.drawNumber(gl, num3Image, progress[1],
				region[0] + region[2], region[1] + region[3],
				1048832);
		
		region = layout[4];
		DrawUtil.drawNumber(gl, num0Image, progress[2],
				region[0] + region[2], region[1] + region[3] - 5,
				1048832);
		
		region = layout[5];
		DrawUtil.drawNumber(gl, num3Image, progress[3],
				region[0] + region[2], region[1] + region[3] - 5,
				1048832);
		
		region = layout[6];
		DrawUtil.drawNumber(gl, num4Image, progress[4] + progress[2],
				region[0], region[1] + region[3] - 6,
				1048577);
		
		region = layout[7];
		gl.drawImage(shopButton, region[0], region[1], 4097);
		
		region = layout[8];
		gl.drawImage(proceedButton, region[0], region[1], 4097);
		
		// one more prop icon appears every 6 ticks; the newest one is drawn scaled down into place
		int shownIcons = subState / 6;
		int iconTick = subState % 6;
		for (int i = 0; i < shownIcons; i++) {
			if (i >= iconX.length)
				continue;
			
			// Icons that are neither the last slot nor the newest one shown are drawn at normal
			// size.
			if ((i != (iconX.length - 1)) && (i != (shownIcons - 1))) {
				gl.drawImage(propImages[((Integer)selectedProps.get(i)).intValue()], iconX[i], iconY, 1048832);
				continue;
			}
			
			// The last slot settles after one extra 6-tick period; with 3 icons it is still scaled
			// for subState 18 to 23 and drawn normally from 24.
			if (i == (iconX.length - 1) && (subState >= (iconX.length + 1) * 6)) {
				gl.drawImage(propImages[((Integer)selectedProps.get(i)).intValue()], iconX[i], iconY, 1048832);
				continue;
			}
			
			// Scale shrinks as iconTick rises, e.g. tick 1 gives (100 + 50) / 100 = 1.5 and tick 5
			// gives 1.1.
			float scale = (100 + (6 - iconTick) * 10);
			scale /= 100.0f;
			// The position is shifted by half the image size.
			GlTools.drawRegion(gl, propImages[((Integer)selectedProps.get(i)).intValue()], 
					iconX[i] - propImages[((Integer)selectedProps.get(i)).intValue()].getWidth() / 2, 
					iconY - propImages[((Integer)selectedProps.get(i)).intValue()].getHeight() / 2, false, 0, scale);
		}
	}

	@Override
	public final void exit() {
		super.exit();
		iconX = null;
		progress = null;
		pressed = null;
		for (int i = 0; i < layout.length; i++)
			layout[i] = null;
		layout = null;
		// The list is static, so clearing it makes the next visit start empty.
		selectedProps.clear();
	}

	private int iconX[];
	private int iconY;
	@Override
	public final void releaseResources() {
		roleImage.destroy();
		roundImage.destroy();
		shopButton.destroy();
		proceedButton.destroy();
		num0Image.destroy();
		num3Image.destroy();
		num4Image.destroy();
		roleImage = null;
		roundImage = null;
		shopButton = null;
		proceedButton = null;
		num0Image = null;
		num3Image = null;
		num4Image = null;
		
		for (int i = 0; i < propImages.length; i++) {
			propImages[i].destroy();
			propImages[i] = null;
		}
		propImages = null;
		ui.release();
		ui = null;
		AnimCache.clear();
		
		SoundPlayer.releaseMusic("Music/MainMenu.mp3");
	}
	
	@Override
	public final void update() {
		// Growing the step every tick makes long counts speed up.
		++countStep;
		for (int i = 0; i < 4; i++) {
			// Only the first unfinished counter moves each tick, and the return stops later
			// counters and subState for that tick.
			if (progress[i] < targets[i]) {
				progress[i] += countStep;
				if (progress[i] >= targets[i]) {
					progress[i] = targets[i];
					// When a counter finishes, the step resets to a twentieth of the next target.
					if (i < 3)
						countStep = targets[i + 1] / 20;
				}
				return;
			}
		}
		// subState advances only after all four counters are done, so icons start appearing once
		// counting ends.
		++subState;
	}
	
	@Override
	public final void onPause() {
		SoundPlayer.stopMusic("Music/MainMenu.mp3");
	}
	
	@Override
	public final void onResume() {
		SoundPlayer.playMusic("Music/MainMenu.mp3");
	}
	
	@Override
	public final void loadResources() {
		// Only three prop images exist, so selectedProps values index 0 to 2.
		propImages = new Image[3];
		roundImage = GlTools.createImage("Statistics/Round.png", GL10.GL_LINEAR);
		roleImage = GlTools.createImage("Statistics/Role.png", GL10.GL_LINEAR);
		shopButton = GlTools.createImage("Statistics/BtnShop.png", GL10.GL_LINEAR);
		proceedButton = GlTools.createImage("Statistics/BtnProceed.png", GL10.GL_LINEAR);
		num0Image = GlTools.createImage("Public/Num0.png", GL10.GL_LINEAR);
		num3Image = GlTools.createImage("Public/Num3.png", GL10.GL_LINEAR);
		num4Image = GlTools.createImage("Public/Num4.png", GL10.GL_LINEAR);
		for (int i = 0; i < 3; i++)
			propImages[i] = GlTools.createImage("Statistics/PropsMoney" + i + ".png", GL10.GL_LINEAR);
		ui = new Animation(new AnimationData("Statistics/StatisticsUI.anu",
				DrawUtil.readLines("Statistics/StatisticsUI.txt"), false),
				240, 400);
		// The main menu music replaces the boss track while this screen is loaded.
		SoundPlayer.stopMusic("Music/BossBack.mp3");
		SoundPlayer.playMusic("Music/MainMenu.mp3");
	}

}
