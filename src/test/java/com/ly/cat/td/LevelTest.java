/*
 * Plays whole levels on the Robolectric device. Each test opens a level through the inherited
 * helpers and launches the hero. It then acts as a player would, with taps, tilt and keys, or sets
 * fields by reflection through Device to force a case, such as an enemy under the hero or lava at
 * its feet. The world runs on its own thread, so each check on a changed state waits with
 * device.waitFor or device.pause rather than asserting at once. Statics that outlive a test, such
 * as Settings.moveOn and SdkBridge's paid flag, are set back at the end of the tests that change
 * them.
 */
package com.ly.cat.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.ly.cat.td.game.Enemy;
import com.ly.cat.td.game.EnemyType;
import com.ly.cat.td.game.GameEngine;
import com.ly.cat.td.game.GroundScene;
import com.ly.cat.td.game.PropItem;
import com.ly.cat.td.game.SkillShopScene;
import com.ly.cat.td.game.WaveController;
import com.ly.cat.td.screen.MainGameScreen;
import com.ly.cat.td.screen.MainMenuScreen;
import com.ly.cat.td.screen.StatisticsScreen;
import com.ly.cat.td.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Playing a level: the world thread runs and the player acts through the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = Device.SurfaceShadow.class)
public class LevelTest extends Player {

	@Test
	public void theChargeBarBouncesAndATapLaunchesTheHeroAndTheWorld() {
		MainGameScreen screen = level(0, 0);
		// pulseValue is read before and after 150 ms with nothing launched; the two values must
		// differ, which shows the charge bar animates on its own.
		int pulse = (Integer) Device.field(screen, "pulseValue");
		device.pause(150);
		assertNotEquals(pulse, Device.field(screen, "pulseValue"));
		assertEquals(0, hero().getTravelled(), 0);
		launch();
		assertTrue(GameEngine.getWaveController().isPaused()); // started
		// The array object itself is held, so reading ground[3] later sees whatever the world
		// thread has written into it since.
		float[] ground = (float[]) Device.field(GameEngine.getGround(), "states");
		float head = ground[3];
		float travelled = hero().getTravelled();
		device.pause(300);
		assertNotEquals(head, ground[3], 0);
		assertTrue(hero().getTravelled() > travelled);
	}

	@Test
	public void tiltingMovesTheHeroWithinTheScreen() {
		level(0, 0);
		launch();
		// A tilt of 5 moves the hero toward smaller x, so start minus the new x comes out
		// positive.
		device.tilt(5f);
		float start = hero().getPosX();
		device.pause(100);
		float first = start - hero().getPosX();
		// 30 and 450 are the x limits, each 30 px in from the edges of the 480 px screen; the hero
		// must stop exactly on them.
		device.waitFor(() -> hero().getPosX() == 30, 4000);
		device.tilt(-5f);
		device.waitFor(() -> hero().getPosX() == 450, 4000);
		// The tilt is set flat again before the assertion, so the device is left level.
		device.tilt(0f);
		assertTrue(first > 0);
	}

	@Test
	public void aTapBelowSendsTheHeroDivingIntoTheFirstEnemy() {
		MainGameScreen screen = level(0, 0);
		launch();
		quiet();
		int x = (int) hero().getPosX();
		int y = (int) hero().getPosY() + 200;
		// The enemy is put 200 px straight below the hero, where the tap then aims.
		Enemy enemy = enemyAt(0, x, y);
		device.tap(x, y);
		// 6 is the enemy state the test waits for once the hero has struck it.
		device.waitFor(() -> state(enemy)[0] == 6, 5000);
		assertTrue(effect(screen, 0)); // the score popup
		// A tap with nothing below: the hero falls through and the rocket fetches it.
		device.waitFor(() -> hero().getState() == 1, 5000);
		// The list is copied with toArray because moveEffect takes each prop out of the list being
		// walked. Clearing the drops leaves nothing below for the next tap.
		for (Object prop : GameEngine.getActiveEffects().toArray()) { // what the enemy dropped
			GameEngine.moveEffect(1, 0, (PropItem) prop);
		}
		device.pause(600);
		device.tap((int) hero().getPosX(), 700);
		device.waitFor(() -> GameEngine.getRocket().getState() == 2, 5000);
	}

	@Test
	public void hitsCostHpExceptWhileInvulnerableAndVibrateWhenMoveIsOn() {
		level(0, 0);
		launch();
		quiet();
		Vibrator vibrator = (Vibrator) device.activity.getSystemService(Context.VIBRATOR_SERVICE);
		int hp = hero().getHealth();
		// The first hit costs one point and vibrates, because moveOn is on by default.
		hero().changeHealth(-1);
		assertEquals(hp - 1, hero().getHealth());
		assertTrue(shadowOf(vibrator).isVibrating());
		hero().changeHealth(-1); // invulnerable just after a hit
		assertEquals(hp - 1, hero().getHealth());
		Settings.moveOn = false;
		// Zeroing the timer by reflection makes the next hit count without waiting out the
		// invulnerability.
		Device.set(hero(), "invulnTimer", 0);
		// Cancelling first means isVibrating could only turn true again from a new vibration.
		vibrator.cancel();
		hero().changeHealth(-1);
		assertEquals(hp - 2, hero().getHealth());
		assertFalse(shadowOf(vibrator).isVibrating());
		Settings.moveOn = true;
	}

	@Test
	public void enemiesJoinByTheWavesTimingAndCapAndWavesAdvanceWithHeight() {
		MainGameScreen screen = level(0, 0);
		launch();
		WaveController waves = GameEngine.getWaveController();
		// getActiveBullets holds the enemies in play (it is cast to Enemy below); the wait allows
		// up to 15 s for the first of them.
		device.waitFor(() -> GameEngine.getActiveBullets().size() > 0, 15000);
		// However many have joined, the count never exceeds the wave's cost.
		assertTrue(GameEngine.getActiveBullets().size() <= waves.level.cost);
		// Every kind the wave lists has its sprite.
		for (byte type : waves.level.levels) {
			assertNotNull(EnemyType.types[type].body);
		}
		// Setting travelled to the wave's id height by reflection should end wave 0, so the level
		// number goes from 0 to 1.
		Device.set(hero(), "travelled", (float) waves.level.id);
		device.waitFor(() -> effect(screen, 2), 20000); // the wave banner
		assertEquals(1, waves.getLevelNumber());
	}

	/**
	 * Takes a pooled effect and places it at x, y. The move from list 0 to 1 puts it into play
	 * like a real drop, so a tap or apply() can reach it.
	 */
	private static PropItem prop(int id, int x, int y) {
		PropItem prop = GameEngine.obtainEffect();
		prop.init(id, x, y);
		GameEngine.moveEffect(0, 1, prop);
		return prop;
	}

	@Test
	public void propsHealPayBlowUpMultiplyAndCallTheSplittingBoss() {
		level(0, 0);
		launch();
		quiet();
		stats()[2] = 1;
		int x = (int) hero().getPosX();
		int y = (int) hero().getPosY() + 200;
		prop(0, x, y);
		device.tap(x, y);
		device.waitFor(() -> hero().getHealth() == 2, 5000); // a level-0 potion heals 1
		// The world is paused so the effects of apply() are checked before the world thread can
		// move or consume anything.
		GameEngine.getInstance().setPaused(true);
		prop(1, 100, 600).apply();
		assertEquals(50, Device.field(hero(), "bonusScore"));
		assertEquals(0, StatisticsScreen.selectedProps.get(0));
		int props = GameEngine.getActiveEffects().size();
		prop(4, 100, 600).apply();
		assertTrue(GameEngine.getActiveEffects().size() >= props + 2); // the lucky bag drops 2 or 3
		Enemy a = enemyAt(0, 100, 650);
		Enemy b = enemyAt(0, 380, 650);
		// The bomb lands at x 240, between the enemies at 100 and 380; resuming the world lets
		// both reach state 6.
		prop(3, 240, 700).apply();
		GameEngine.getInstance().setPaused(false);
		device.waitFor(() -> state(a)[0] == 6 && state(b)[0] == 6, 5000); // the bomb hurts every enemy
		quiet();
		// Prop 5 suspends the engine, and the first enemy in play must then be of type 10.
		prop(5, 240, 700).apply();
		assertTrue(GameEngine.isSuspended());
		assertEquals(10, ((Enemy) GameEngine.getActiveBullets().get(0)).getType()); // the splitting boss
	}

	@Test
	public void theLavaRisesWarnsAndCatchingTheHeroOffersTheCapsuleRescue() {
		level(0, 0);
		// values[6] is the capsule stock; using one takes it from 2 to 1 below.
		values[6] = 2;
		launch();
		quiet();
		GroundScene ground = GameEngine.getGround();
		// Index 2 of the ground states is the lava's height: it rises over 500 ms and is set just
		// under the hero to raise the warning.
		float[] lava = (float[]) Device.field(ground, "states");
		float height = lava[2];
		device.pause(500);
		assertTrue(lava[2] > height);
		lava[2] = hero().getTravelled() + 100; // right under the hero
		device.waitFor(() -> (Boolean) Device.field(ground, "lavaWarning"), 2000);
		// Raising the ground level to 3, with the hero at y 760 below the 640 altitude, puts the
		// hero in the lava so the rescue prompt opens.
		ground.level = 3;
		ground.altitude = 640;
		hero().setPosition((int) hero().getPosX(), 760);
		SkillShopScene shop = SkillShopScene.getInstance();
		device.waitFor(() -> shop.phase == 0, 5000); // the timed prompt
		assertTrue(GameEngine.getInstance().isPaused());
		device.tap(110, 561); // use the capsule
		device.waitFor(() -> values[6] == 1, 5000);
		// The capsule pushes the lava back by one level, from 3 to 2.
		assertEquals(2, ground.level); // the lava pushed back
		device.waitFor(() -> hero().getState() == 0, 5000); // the rocket picks the hero up
		device.pause(1500);
		// Phase -1 after 1.5 s shows the prompt did not reopen while the rocket carried the hero.
		assertEquals(-1, shop.phase); // the prompt stays closed
		assertTrue(hero().getState() <= 1); // on the rocket or flying again
		assertEquals(1, values[6]);
	}

	@Test
	public void landingInTheLavaAddsTheScoreToTheGoldKeepsTheBestsAndShowsTheResults() {
		MainGameScreen screen = level(1000, 0);
		// With no capsules no rescue is offered, so landing in the lava ends the run directly.
		values[6] = 0;
		launch();
		quiet();
		landInLava();
		device.waitFor(() -> screen.state == 2, 5000);
		int distance = StatisticsScreen.targets[0];
		assertTrue(distance > 0);
		assertEquals(distance, values[26]); // best distance
		assertEquals(StatisticsScreen.targets[2], values[25]); // best score
		// The score is added to the 1000 starting gold; with a score of 120, values[3] would be
		// 1120.
		assertEquals(1000 + StatisticsScreen.targets[2], values[3]);
		// The fourth '#'-separated field of the saved record must carry the new gold.
		assertTrue(Device.saved().startsWith("0#1#0#" + values[3] + "#"));
		device.waitForScreen(StatisticsScreen.class, 5000);
	}

	@Test
	public void theSkillButtonsKillAllOrBringTheRocketAndNeedStock() {
		MainGameScreen screen = level(0, 0);
		// values[5] is the kill-all stock and values[6] the rocket stock; each skill button takes
		// one.
		values[5] = 2;
		values[6] = 2;
		launch();
		quiet();
		Enemy a = enemyAt(0, 100, 600);
		Enemy b = enemyAt(0, 380, 600);
		device.tap(362, 122); // skill 0
		device.waitFor(() -> state(a)[0] == 6 && state(b)[0] == 6, 8000);
		// After the kill-all, the stock drops from 2 to 1 and the world runs again.
		device.waitFor(() -> values[5] == 1 && !GameEngine.getInstance().isPaused(), 3000);
		quiet();
		GameEngine.getGround().level = 2;
		device.tap(436, 122); // skill 1
		device.waitFor(() -> values[6] == 1, 5000);
		// Skill 1 lowers the ground level from 2 to 1 and calls the rocket out of state 4.
		assertEquals(1, GameEngine.getGround().level);
		assertNotEquals(4, GameEngine.getRocket().getState()); // the rocket comes
		// With no stock, the panel offers the purchase, which goes through the unpaid stand-in.
		device.waitFor(() -> GameEngine.getRocket().getState() == 4 && hero().getState() == 1, 15000);
		values[5] = 0;
		enemyAt(0, 240, 700);
		SkillShopScene shop = SkillShopScene.getInstance();
		device.tap(362, 122);
		// With a stock of 0, the same button opens phase 2, the offer, rather than using the
		// skill.
		device.waitFor(() -> shop.phase == 2, 3000);
		device.tap(90, 381); // buy
		device.waitFor(() -> shop.phase == 3, 3000);
		device.tap(240, 515); // buy on the purchase page
		device.waitFor(() -> (Boolean) Device.field(screen, "subScreenActive"), 3000);
		device.tap(95, 575); // confirm
		device.pause(1300);
		// Confirming gets an unpaid answer, so the dialog ends in state 2 and the stock stays 0.
		assertEquals(2, ((com.ly.cat.td.dialog.ConfirmDialog) Device.field(screen, "subScreen")).state);
		device.tap(385, 575); // decline
		device.waitFor(() -> shop.phase == -1 && !GameEngine.getInstance().isPaused(), 3000);
		assertEquals(0, values[5]);
	}

	@Test
	public void deathOffersARevivalFor50GemsWhenThereAreMore() {
		// The run starts with 100 gems, enough for exactly two 50-gem revivals by count, but the
		// second needs more than 50.
		level(0, 100);
		launch();
		quiet();
		SkillShopScene shop = SkillShopScene.getInstance();
		Device.set(hero(), "invulnTimer", 0);
		// Draining all health after clearing the invulnerability puts the hero in state 5.
		hero().changeHealth(-hero().getHealth());
		assertEquals(5, hero().getState());
		device.waitFor(() -> shop.phase == 0, 5000);
		device.tap(110, 561); // revive
		device.waitFor(() -> hero().getState() == 1, 5000);
		// The revival takes 50 of the 100 gems and restores full health.
		assertEquals(50, values[4]);
		assertEquals(hero().getMaxHealth(), hero().getHealth());
		// With only 50 gems left, the purchase panel comes instead; backing out ends the run.
		Device.set(hero(), "invulnTimer", 0);
		hero().changeHealth(-hero().getHealth());
		device.waitFor(() -> shop.phase == 0, 5000);
		device.tap(110, 561);
		device.waitFor(() -> shop.phase == 2, 3000);
		// x 390 is the back-out side of the panel whose buy button is at x 90; the gems stay at
		// 50.
		device.tap(390, 381);
		device.waitForScreen(StatisticsScreen.class, 8000);
		assertEquals(50, values[4]);
	}

	@Test
	public void theBossWaveRunsItsTimersAndKillingItUnlocksTheNextStage() {
		level(0, 0);
		launch();
		quiet();
		WaveController waves = GameEngine.getWaveController();
		// Setting levelNumber to the second-to-last index and the wave's id to 0 ends the current
		// wave at once, so the next one is the boss wave.
		Device.set(waves, "levelNumber", com.ly.cat.td.game.ItemDataTable.ITEMS.length - 2);
		waves.level.id = 0;
		device.waitFor(() -> GameEngine.isBossMode(), 15000);
		assertTrue(Device.playing("Music/BossBack.mp3"));
		com.ly.cat.td.game.BossStage boss = GameEngine.getBossStage();
		// The doors open when their time is up, and an enemy comes out of three of them.
		Device.set(boss, "lastDoorTime", MainActivity.getGameView().getTime() - 13000);
		device.waitFor(() -> GameEngine.getActiveBullets().size() >= 3, 3000);
		// The body shows when the head's time is up.
		Device.set(boss, "lastHeadTime", MainActivity.getGameView().getTime() - 14000);
		// updateWeapon is polled until it reports true, after lastHeadTime has been moved 14 s
		// back.
		device.waitFor(() -> boss.updateWeapon(), 5000);
		boss.hitPart = 0;
		boss.hit(700);
		device.waitForScreen(MainMenuScreen.class, 6000);
		// Killing the boss sets the unlocked stage in values[1] to 2 and saves it as the record's
		// second field.
		assertEquals(2, values[1]);
		assertTrue(Device.saved().startsWith("0#2#"));
	}

	@Test
	public void thePauseMenuPausesTheWorldAndItsButtonsDoWhatTheySay() {
		MainGameScreen screen = level(0, 0);
		launch();
		// The pause button sits at 40, 40; while paused, travelled must not change over 300 ms.
		device.tap(40, 40);
		assertTrue(GameEngine.getInstance().isPaused());
		float travelled = hero().getTravelled();
		device.pause(300);
		assertEquals(travelled, hero().getTravelled(), 0);
		device.tap(240, 420); // sound
		assertFalse(Settings.soundOn);
		device.tap(240, 420);
		assertTrue(Settings.soundOn);
		device.tap(240, 500); // continue
		assertFalse(GameEngine.getInstance().isPaused());
		WaveController waves = GameEngine.getWaveController();
		enemyAt(0, 240, 300);
		int end = waves.level.id;
		// The enemy is placed at 240, 300 first, so the wave ends with an enemy still on screen;
		// the id is put back once isWaveRunning turns true.
		waves.level.id = 0; // the wave's end, with an enemy still on its way out
		device.waitFor(() -> waves.isWaveRunning(), 3000);
		waves.level.id = end;
		device.key(KeyEvent.KEYCODE_BACK); // BACK pauses too (and asks about leaving)
		// The leave question is cancelled, which keeps the pause menu open.
		device.dialog(false);
		assertTrue(GameEngine.getInstance().isPaused());
		device.tap(240, 260); // restart
		device.waitFor(() -> screen.state == 0, 3000);
		assertEquals(0, hero().getTravelled(), 0);
		launch();
		device.pause(300);
		// After the restart and relaunch, the wave counter starts from 0.
		assertEquals(0, waves.getLevelNumber()); // from the first wave again
		device.tap(40, 40);
		device.tap(240, 340); // main menu
		device.waitForScreen(MainMenuScreen.class, 5000);
	}

	@Test
	public void pastWave1TheActivationMustBePaidAndOnlyATestsOwnCallPaysIt() {
		MainGameScreen screen = level(0, 0);
		// values[28] = 0 means not activated, so reaching wave 2 opens the pay dialog and pauses
		// the world.
		values[28] = 0;
		launch();
		quiet();
		Device.set(GameEngine.getWaveController(), "levelNumber", 2);
		device.waitFor(() -> (Boolean) Device.field(screen, "subScreenActive"), 3000);
		assertTrue(GameEngine.getInstance().isPaused());
		com.ly.cat.td.dialog.ConfirmDialog dialog = (com.ly.cat.td.dialog.ConfirmDialog) Device.field(screen, "subScreen");
		device.tap(385, 575); // decline: past MainActivity.limitDate it does nothing
		assertTrue((Boolean) Device.field(screen, "subScreenActive"));
		device.tap(95, 575); // confirm, answered unpaid
		device.pause(1300);
		assertEquals(2, dialog.state);
		// Only with setPaid(true) does the confirm succeed; it is set back to false right after,
		// since it is static.
		billing.sdk.api.SdkBridge.setPaid(true);
		device.tap(95, 575); // retry
		device.tap(95, 575); // confirm
		device.pause(1300);
		billing.sdk.api.SdkBridge.setPaid(false);
		// A paid activation sets values[28] to 1, the gold to 50000 and the gems to 50.
		assertEquals(1, values[28]);
		assertEquals(50000, values[3]);
		assertEquals(50, values[4]);
		device.tap(240, 500); // continue
		assertFalse(GameEngine.getInstance().isPaused());
	}
}
