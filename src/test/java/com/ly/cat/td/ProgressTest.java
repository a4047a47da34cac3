/*
 * Plays whole journeys under Robolectric on a 480x800 screen: finishing a level, the first-run
 * tutorial, the daily sign-in, saving across a restart and the activation prompt. Tests that need
 * a plain start go through Player's shop or level; the tutorial and sign-in tests start the device
 * themselves to see first-run behaviour. Results are read from GameConfig's values, the save
 * string from Device.saved, private fields by reflection and pixel colours. The sign-in date and
 * counter live in the SAVE_SIGN preferences, which signed writes directly to stand for visits on
 * earlier days.
 */
package com.ly.cat.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.ly.cat.td.game.GameConfig;
import com.ly.cat.td.game.GameEngine;
import com.ly.cat.td.game.TutorialScreen;
import com.ly.cat.td.screen.MainGameScreen;
import com.ly.cat.td.screen.MainMenuScreen;
import com.ly.cat.td.screen.ShopScreen;
import com.ly.cat.td.screen.SignRewardScreen;
import com.ly.cat.td.screen.StatisticsScreen;

import java.io.DataInputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The results screen, the tutorial, the daily sign-in reward, saving, and the date check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = Device.SurfaceShadow.class)
public class ProgressTest extends Player {

	/**
	 * Mode 0 is Context.MODE_PRIVATE; loadSignDate and the counter asserts show that the game
	 * reads these same keys.
	 */
	private static SharedPreferences sign() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SAVE_SIGN", 0);
	}

	/** The sign date kept as days before today. */
	private static void signed(int daysAgo, int counter) {
		Calendar day = Calendar.getInstance();
		// Calendar.add carries across month and year ends, for example one day before the 1st of
		// March gives the last day of February.
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		// Calendar fields 1, 2 and 5 are YEAR, MONTH (counted from 0) and DAY_OF_MONTH; commit
		// writes at once, so the next call already sees the date.
		sign().edit().putInt("DATE_YEAR", day.get(1)).putInt("DATE_MONTH", day.get(2))
				.putInt("DATE_DAY", day.get(5)).putInt("SIGN_COUNTER", counter).commit();
	}

	@Test
	public void theResultsRollUpWaitForTheirCountersAndLeadToTheShopOrTheSameStage() {
		MainGameScreen screen = level(0, 0);
		launch();
		quiet();
		landInLava();
		device.waitForScreen(StatisticsScreen.class, 8000);
		assertEquals(1, values[0]); // the visit is counted and saved
		// The save string lists the values in index order joined by '#', as the shop tests also
		// check, so the count of 1 in values[0] makes it start with "1#".
		assertTrue(Device.saved().startsWith("1#"));
		// Fetched once; the wait below polls this same array to see the counters rise.
		int[] progress = (int[]) Device.field(device.screen(), "progress");
		device.tap(140, 710); // Shop, before the counters end: ignored
		assertEquals(StatisticsScreen.class, device.screen().getClass());
		// Counter 4 plus counter 2 reaching target 4 is what the test treats as the roll-up being
		// over; Play again is tapped only after that.
		device.waitFor(() -> progress[4] + progress[2] >= StatisticsScreen.targets[4], 10000);
		assertEquals(StatisticsScreen.targets[0], progress[0]);
		device.tap(340, 710); // Play again
		device.waitForScreen(MainGameScreen.class, 5000);
		// values[2] holds the chosen stage counted from 0, which is 1 for stage 2 in the shop
		// test, so Play again keeps stage 1.
		assertEquals(0, values[2]);
		// A new game screen instance, not the old one shown again.
		assertTrue(screen != device.screen());
	}

	@Test
	public void theTutorialRunsItsLessonsInOrderAndThenStartOpensTheStagePanel() throws Exception {
		// No tutorialDone here, so Start opens the tutorial level.
		device = Device.start();
		device.waitForScreen(MainMenuScreen.class, 6000);
		device.tap(240, 280); // Start on a first install: the tutorial level
		device.waitForScreen(MainGameScreen.class, 3000);
		TutorialScreen tutorial = TutorialScreen.getInstance();
		device.waitFor(() -> tutorial.phase == 1, 5000); // the charge bar
		device.pause(1200);
		device.tap(240, 650); // not the bar: ignored
		assertEquals(1, tutorial.phase);
		device.tap(435, 400);
		device.waitFor(() -> tutorial.phase == 2 && hero().getState() == 1, 8000); // tilt
		// A tilt of -5 moves the hero right past x 290 and 5 moves it back left past 190; 0 then
		// ends the tilt.
		device.tilt(-5f);
		device.waitFor(() -> hero().getPosX() > 290, 8000);
		device.tilt(5f); // the lesson holds the hero still once it is past both marks
		device.waitFor(() -> hero().getPosX() < 190, 8000);
		device.tilt(0f);
		device.waitFor(() -> tutorial.phase == 5, 15000); // an enemy rose: attack it
		// The tutorial's field named hero holds the enemy here: its state array gives the tap
		// point in entries 5 and 6, and entry 0 reaching 6 ends the loop below.
		int[] enemy = (int[]) Device.field(Device.field(tutorial, "hero"), "state");
		device.waitFor(() -> (Integer) Device.field(tutorial, "step") == 4, 5000);
		// Up to five taps, one each time the lesson returns to step 4 without the enemy reaching
		// 6; if all five fail, the wait for phase 12 fails instead.
		for (int tries = 0; tries < 5 && enemy[0] < 6; tries++) { // as a player taps again when the hero stays
			device.tap(enemy[5], enemy[6]);
			// The lesson gives an attack three seconds before it takes another tap.
			device.waitFor(() -> enemy[0] >= 6 || (Integer) Device.field(tutorial, "step") == 4, 5000);
		}
		device.waitFor(() -> tutorial.phase == 12, 10000); // skill 0
		device.waitFor(() -> (Integer) Device.field(tutorial, "step") == 2, 10000);
		device.tap(362, 122);
		device.waitFor(() -> tutorial.phase == 13, 15000); // skill 1
		device.waitFor(() -> (Integer) Device.field(tutorial, "step") == 2, 10000);
		device.tap(436, 122);
		device.waitFor(() -> !tutorial.isEnabled(), 15000);
		// The first boolean in save.wx is the tutorial flag, false once the lessons are over.
		try (DataInputStream in = new DataInputStream(device.activity.openFileInput("save.wx"))) {
			assertFalse(in.readBoolean());
		}
		// Started again, Start opens the stage panel.
		device.stop();
		device = Device.start();
		device.waitForScreen(MainMenuScreen.class, 6000);
		device.tap(240, 280);
		device.pause(300);
		// The stage panel is recognised by its colour at 150,270.
		assertTrue(device.shows(150, 270, "#2e9e44"));
	}

	@Test
	public void theLavaLessonEndsWithTheRestartQuestion() {
		device = Device.start();
		device.waitForScreen(MainMenuScreen.class, 6000);
		device.tap(240, 280);
		device.waitForScreen(MainGameScreen.class, 3000);
		TutorialScreen tutorial = TutorialScreen.getInstance();
		device.waitFor(() -> tutorial.phase == 1, 5000);
		device.pause(1200);
		device.tap(435, 400);
		device.waitFor(() -> hero().getState() == 1, 10000);
		// Skips the lessons in between by setting both currentState and the phase to 9.
		tutorial.currentState = 9;
		tutorial.setPhase(9); // the lava lesson holds the world still until a tap
		device.waitFor(() -> (Integer) Device.field(tutorial, "step") == 1, 3000);
		device.tap(240, 300);
		device.waitFor(() -> tutorial.phase == 10, 5000);
		device.waitFor(() -> (Integer) Device.field(tutorial, "step") == 1, 3000);
		device.tap(60, 758); // Yes: the real game starts, the tutorial is done
		device.waitFor(() -> !tutorial.isEnabled(), 3000);
		assertEquals(0, ((MainGameScreen) device.screen()).state);
	}

	@Test
	public void theFirstShopVisitOfADayOpensTheSignInWhoseRewardsAreCreditedOnce() {
		Device.tutorialDone();
		device = Device.start();
		device.waitForScreen(MainMenuScreen.class, 6000);
		values = GameConfig.getValues();
		device.tap(240, 280);
		device.pause(200);
		device.tap(240, 300);
		device.waitForScreen(ShopScreen.class, 3000);
		// The sign-in opens as a sub screen inside the shop, so it is reached through the shop's
		// subScreen field rather than device.screen().
		device.waitFor(() -> (Boolean) Device.field(device.screen(), "subScreenOpen"), 3000);
		SignRewardScreen signIn = (SignRewardScreen) Device.field(device.screen(), "subScreen");
		// Gold before the reward, so the credit can be measured.
		int gold = values[3];
		device.tap(240, 530); // OK on the message
		assertEquals(1, signIn.state);
		device.tap(125, 240); // a lamp
		device.waitFor(() -> signIn.state == 2, 5000);
		// A copy, so later changes to rewardIds cannot alter the checked values.
		int[] rewards = ((int[]) Device.field(signIn, "rewardIds")).clone();
		device.tap(240, 650); // OK on the summary
		assertFalse((Boolean) Device.field(device.screen(), "subScreenOpen"));
		assertEquals(0, rewards[0]);
		// At least 200 more, plus another 200 when the second reward id is 4 or less: with 5000
		// before and rewards[1] of 3 this asks for 5400 or more; >= leaves room for other rewards.
		assertTrue(values[3] >= gold + 200 + (rewards[1] <= 4 ? 200 : 0));
		// Gold is the fourth field of the save, so the new balance must already be written.
		assertTrue(Device.saved().startsWith("0#1#0#" + values[3] + "#"));
		// loadSignDate gives the days since the last sign, 0 for today, as the 1 and 3 in the next
		// test show.
		assertEquals(0, SignRewardScreen.loadSignDate());
		assertEquals(2, sign().getInt("SIGN_COUNTER", 0));
		// A second visit the same day: no sign-in.
		device.tap(48, 35);
		// Leaving by the first tab and coming back checks that the sign-in opens only once a day.
		device.waitForScreen(MainMenuScreen.class, 3000);
		device.tap(240, 280);
		device.pause(200);
		device.tap(240, 300);
		device.waitForScreen(ShopScreen.class, 3000);
		assertFalse((Boolean) Device.field(device.screen(), "subScreenOpen"));
	}

	@Test
	public void theSignInCountGoesOnTheDayAfterAndStartsAgainAfterAGap() {
		Device.tutorialDone();
		device = Device.start();
		device.waitForScreen(MainMenuScreen.class, 6000);
		signed(1, 8);
		assertEquals(1, SignRewardScreen.loadSignDate());
		// Built and entered directly, without being shown, to read how many picks each case
		// offers.
		SignRewardScreen next = new SignRewardScreen();
		next.enter();
		// Signed yesterday with a counter of 8, the run goes on.
		assertEquals(2, Device.field(next, "rewardCount")); // day 8: two picks
		signed(3, 8);
		assertEquals(3, SignRewardScreen.loadSignDate());
		SignRewardScreen again = new SignRewardScreen();
		again.enter();
		// After a three-day gap the run starts again: one pick, and by the end of enter the
		// counter is back at 1.
		assertEquals(1, Device.field(again, "rewardCount"));
		assertEquals(1, sign().getInt("SIGN_COUNTER", 0));
	}

	@Test
	public void progressTutorialFlagsAndTheSignDateSurviveARestart() {
		Device.tutorialDone();
		Device.signedToday();
		device = Device.start();
		device.waitForScreen(MainMenuScreen.class, 6000);
		// Changed in memory only; choosing a stage below is what saves them.
		GameConfig.getValues()[3] = 777;
		GameConfig.getValues()[8] = 2;
		device.tap(240, 280);
		device.pause(200);
		device.tap(240, 300); // choosing a stage saves
		device.waitForScreen(ShopScreen.class, 3000);
		device.stop();
		device = Device.start();
		// Read before the menu is up: the save is not loaded yet, so the default 5000 gold shows.
		assertEquals(5000, GameConfig.getValues()[3]); // a new process starts from the defaults
		device.waitForScreen(MainMenuScreen.class, 6000);
		assertEquals(777, GameConfig.getValues()[3]);
		assertEquals(2, GameConfig.getValues()[8]);
		assertFalse(TutorialScreen.getInstance().isEnabled());
		assertEquals(0, SignRewardScreen.loadSignDate());
	}

	@Test
	public void theActivationDeclineWorksOnlyBeforeTheLimitDate() {
		MainGameScreen screen = level(0, 0);
		// The test clock starts at or past the limit date, so it is moved to just before it
		// further down to make the decline possible.
		assertTrue(MainActivity.currentDate >= MainActivity.limitDate);
		// Undoes the activation that shop set, so the prompt can open.
		values[28] = 0;
		launch();
		quiet();
		MainActivity.currentDate = MainActivity.limitDate - 1;
		// Forces the wave controller's levelNumber to 2, after which the prompt shows as
		// subScreenActive.
		Device.set(GameEngine.getWaveController(), "levelNumber", 2);
		device.waitFor(() -> (Boolean) Device.field(screen, "subScreenActive"), 3000);
		device.tap(385, 575); // decline, before the limit date
		device.waitForScreen(MainMenuScreen.class, 5000);
		// level(0, 0) started with 0 gold, so any credit would show here.
		assertEquals(0, values[3]); // nothing credited
	}
}
