/*
 * Checks the main menu by tapping the game view at the rects in BUTTONS and reading pixel colours
 * back through Device.shows. It also covers the Android side: the started intent, the alert
 * dialog, key events, activity recreation, backgrounding and the main looper's queue. Each test
 * starts a fresh Device through menu(), which waits for the menu screen; stop() ends it after each
 * test.
 */
package com.ly.cat.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ly.cat.td.game.GameConfig;
import com.ly.cat.td.screen.AboutScreen;
import com.ly.cat.td.screen.HelpScreen;
import com.ly.cat.td.screen.MainGameScreen;
import com.ly.cat.td.screen.MainMenuScreen;
import com.ly.cat.td.screen.ShopScreen;
import com.ly.cat.td.util.Settings;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;

/** The main menu's jobs, played on the running game through its layout's rects. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = Device.SurfaceShadow.class)
public class MenuTest {

	// MainMenuUI's rects: Start, Endless, Help, About, Exit, Sound, Move
	private static final int[][] BUTTONS = { { 140, 250, 200, 60 }, { 140, 340, 200, 60 }, { 140, 430, 200, 60 },
			{ 140, 520, 200, 60 }, { 140, 610, 200, 60 }, { 20, 710, 70, 70 }, { 390, 710, 70, 70 } };
	/**
	 * BUTTON is the fill of a menu button; ON and OFF are the colours of a switch icon and of an
	 * unlocked or locked stage.
	 */
	private static final String BUTTON = "#2a5db0", ON = "#2e9e44", OFF = "#7a7a7a";

	private Device device;

	private Device menu() {
		device = Device.start();
		device.waitForScreen(MainMenuScreen.class, 6000);
		return device;
	}

	@After
	public void stop() {
		device.stop();
	}

	@Test
	public void menuShowsItsButtonsPlaysItsMusicAndAPressedButtonGrows() {
		menu();
		assertTrue(Device.playing("Music/MainMenu.mp3"));
		for (int[] b : BUTTONS) {
			// Each button is sampled 8 px inside its top-left corner. Only Sound and Move show ON
			// by default; the others show the button fill.
			assertTrue(device.shows(b[0] + 8, b[1] + 8, b == BUTTONS[5] || b == BUTTONS[6] ? ON : BUTTON));
		}
		// Held on Help, the button is drawn 1.3 times its size: a pixel just outside its rect turns blue.
		device.touch(MotionEvent.ACTION_DOWN, 240, 460);
		device.pause(150);
		// The Help rect spans x 140 to 340. Drawn 1.3 times as wide (260 px about its centre at
		// 240), it starts at x 110, so x 135 turns blue only while the button is held.
		assertTrue(device.shows(135, 460, BUTTON));
		// Released elsewhere, nothing happens and it shrinks back.
		device.touch(MotionEvent.ACTION_UP, 240, 500);
		device.pause(150);
		assertFalse(device.shows(135, 460, BUTTON));
		assertEquals(MainMenuScreen.class, device.screen().getClass());
	}

	@Test
	public void startGoesStraightIntoTheTutorialLevelOnAFirstPlay() {
		menu().tap(BUTTONS[0]);
		device.waitForScreen(MainGameScreen.class, 3000);
	}

	@Test
	public void startOpensTheStagePanelWhereUnlockedStagesOpenTheShop() {
		// Once the tutorial is done, Start opens the stage panel rather than going straight into
		// the level as it does on a first play.
		Device.tutorialDone();
		menu().tap(BUTTONS[0]);
		device.pause(200);
		assertTrue(device.shows(150, 270, ON)); // stage 1 unlocked
		assertTrue(device.shows(150, 470, OFF)); // stage 3 locked
		// A locked stage shows its message for about a second, or until the next touch.
		device.tap(240, 400);
		assertTrue(device.shows(70, 400, "#c62828"));
		// After 1.2 s, just over the message's time, the panel shows again with no touch.
		device.pause(1200);
		assertTrue(device.shows(150, 270, ON));
		device.tap(240, 400);
		assertTrue(device.shows(70, 400, "#c62828"));
		// Only ACTION_DOWN is sent here, which shows a touch-down alone is enough to dismiss the
		// message.
		device.touch(MotionEvent.ACTION_DOWN, 240, 245);
		device.pause(100);
		assertTrue(device.shows(150, 270, ON));
		device.touch(MotionEvent.ACTION_UP, 240, 245);
		device.tap(240, 300);
		device.waitForScreen(ShopScreen.class, 3000);
		// Opening an unlocked stage writes game state, so something has been saved.
		assertEquals(0, GameConfig.getValue(2));
		assertTrue(Device.saved().length() > 0);
	}

	@Test
	public void aReleaseOnASideStripClosesTheStagePanel() {
		Device.tutorialDone();
		menu().tap(BUTTONS[0]);
		device.pause(200);
		assertTrue(device.shows(150, 270, ON));
		// x 50 lies outside the panel's stages, on its side strip.
		device.tap(50, 300);
		device.pause(200);
		assertTrue(device.shows(150, 260, BUTTON)); // the Start button again
	}

	@Test
	public void endlessOpensTheLinkInABrowserAndTheGameRunsOn() {
		menu().tap(BUTTONS[1]);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertNotNull(intent.getData());
		// The frame count keeps rising after the browser intent, so the loop was not stopped.
		int frames = device.framesDrawn();
		device.pause(300);
		assertTrue(device.framesDrawn() > frames);
		assertEquals(MainMenuScreen.class, device.screen().getClass());
	}

	@Test
	public void aTouchIsReadAsDeliveredThoughTheDeviceReusesItsEvent() {
		menu();
		device.background(); // the loop waits, so it reads the touch after the device reused the event
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 240, 460, 0); // on Help
		((View) MainActivity.getGameView()).dispatchTouchEvent(event);
		event.recycle();
		MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0); // the next event, in the same object
		device.foreground();
		// Reaching Help proves the view kept the values it saw at dispatch, not the reused event
		// object.
		device.waitForScreen(HelpScreen.class, 2000);
	}

	@Test
	public void aRebuiltActivityShowsTheRunningGameAndTakesOver() {
		menu();
		MainActivity rebuilt = device.recreate();
		assertSame(rebuilt, MainActivity.getInstance());
		// The existing game view is moved into the rebuilt activity's layout rather than created
		// again.
		assertSame(rebuilt.findViewById(R.id.screen_main), ((View) MainActivity.getGameView()).getParent());
		device.tap(BUTTONS[2]);
		device.waitForScreen(HelpScreen.class, 2000);
	}

	@Test
	public void helpAndAboutShowTheirPageAndProceedBackToAWholeMenu() {
		menu().tap(BUTTONS[2]);
		device.waitForScreen(HelpScreen.class, 2000);
		assertTrue(device.shows(20, 20, "#263238"));
		// A tap low on the page, at y 710, returns to the menu from both Help and About.
		device.tap(240, 710);
		device.waitForScreen(MainMenuScreen.class, 2000);
		device.tap(BUTTONS[3]);
		device.waitForScreen(AboutScreen.class, 2000);
		device.tap(240, 710);
		device.waitForScreen(MainMenuScreen.class, 2000);
		assertTrue(device.shows(150, 260, BUTTON));
		assertTrue(Device.playing("Music/MainMenu.mp3"));
	}

	@Test
	public void soundAndMoveSwitchFlipTheirSettingAndIcon() {
		menu().tap(BUTTONS[5]);
		assertFalse(Settings.soundOn);
		assertFalse(Device.playing("Music/MainMenu.mp3"));
		// The icon is sampled 10 px inside the rect at 20, 710, where the colour turns from ON to
		// OFF.
		assertTrue(device.shows(30, 720, OFF));
		device.tap(BUTTONS[5]);
		assertTrue(Settings.soundOn);
		assertTrue(Device.playing("Music/MainMenu.mp3"));
		device.tap(BUTTONS[6]);
		assertFalse(Settings.moveOn);
		assertTrue(device.shows(400, 720, OFF));
		device.tap(BUTTONS[6]);
		assertTrue(Settings.moveOn);
	}

	@Test
	public void exitAndBackAskFirstAndOkEndsTheGame() {
		menu().tap(BUTTONS[4]);
		assertEquals("确定退出游戏?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Cancelling leaves the activity running; BACK then raises the same question, and OK
		// finishes it.
		device.dialog(false);
		assertFalse(device.activity.isFinishing());
		device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		device.dialog(true);
		device.waitFor(() -> device.activity.isFinishing(), 2000);
	}

	@Test
	public void volumeKeysStepTheGameVolumeWithinItsBounds() {
		menu();
		int start = (Integer) Device.field(com.ly.cat.td.util.SoundPlayer.class, "volume");
		assertEquals(Settings.defaultVolume, start);
		device.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		// One key press moves the volume by 10.
		assertEquals(start - 10, Device.field(com.ly.cat.td.util.SoundPlayer.class, "volume"));
		for (int i = 0; i < 6; i++) {
			device.key(KeyEvent.KEYCODE_VOLUME_UP);
		}
		// Six steps up from start minus 10 must end exactly at 100, the upper bound, so extra
		// presses are held there.
		assertEquals(100, Device.field(com.ly.cat.td.util.SoundPlayer.class, "volume"));
		// Out of touch mode (a D-pad or keyboard was used) the game view has the focus and sees each
		// key before the IME as well.
		assertTrue(((View) MainActivity.getGameView()).requestFocusFromTouch());
		device.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		// Once the view holds focus outside touch mode, the same key still lowers the volume from
		// 100 to 90.
		assertEquals(90, Device.field(com.ly.cat.td.util.SoundPlayer.class, "volume"));
	}

	@Test
	public void inTheBackgroundTheLoopWaitsTheMusicStopsAndGameTimeLeavesThePauseOut() {
		menu();
		device.background();
		assertFalse(Device.playing("Music/MainMenu.mp3"));
		int frames = device.framesDrawn();
		long time = MainActivity.getGameView().getTime();
		device.pause(500);
		// In the background the loop draws no frames for 500 ms.
		assertEquals(frames, device.framesDrawn());
		device.foreground();
		assertTrue(Device.playing("Music/MainMenu.mp3"));
		// Less than 400 ms of game time passes across a 500 ms absence, so the time spent in the
		// background is not counted.
		assertTrue(MainActivity.getGameView().getTime() - time < 400);
		device.pause(200);
		assertTrue(device.framesDrawn() > frames);
	}

	@Test
	public void musicLoopingForHalfAnHourLeavesTheMainLooperQueueAsItWas() {
		menu();
		assertTrue(Device.playing("Music/MainMenu.mp3"));
		ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
		int before = queue.internalGetSize();
		// 360 steps of 5 s make 1800 s, half an hour; at every step the queue may hold at most 2
		// more messages than at the start.
		for (int step = 0; step < 360; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertTrue(queue.internalGetSize() <= before + 2);
		}
	}
}
