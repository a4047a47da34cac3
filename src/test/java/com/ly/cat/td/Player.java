/*
 * Shared steps for the journey tests, each driving the app through a Device. shop marks the
 * tutorial done and today as signed before Device.start, so Start leads to the stage panel and the
 * shop opens no sign-in; level and launch carry on from there. Every tap is followed by
 * waitForScreen, waitFor or a pause that blocks until the app has caught up. values is the array
 * from GameConfig.getValues, so tests both set the game's gold and gems through it and read
 * results from it. Private game state is reached through Device.field, and stop closes the device
 * after every test.
 */
package com.ly.cat.td;

import com.ly.cat.td.game.Enemy;
import com.ly.cat.td.game.GameConfig;
import com.ly.cat.td.game.GameEngine;
import com.ly.cat.td.game.GroundScene;
import com.ly.cat.td.game.RoleActor;
import com.ly.cat.td.screen.MainGameScreen;
import com.ly.cat.td.screen.MainMenuScreen;
import com.ly.cat.td.screen.ShopScreen;

import org.junit.After;

/** What the level tests do as a player: reach a level, launch, meet enemies, fall into the lava. */
abstract class Player {

	protected Device device;
	protected int[] values;

	/** The shop of stage 1, reached from the stage panel, with this much gold and gems, activated. */
	protected void shop(int gold, int gems) {
		Device.tutorialDone();
		Device.signedToday();
		device = Device.start();
		device.waitForScreen(MainMenuScreen.class, 6000);
		// Taken only once the menu is up: right after start the array still holds the defaults,
		// 5000 gold, and the save is loaded later, as the restart test shows.
		values = GameConfig.getValues();
		values[3] = gold;
		values[4] = gems;
		values[28] = 1;
		// Start, then after a short pause for the stage panel to open, the stage tap that leads to
		// the shop.
		device.tap(240, 280);
		device.pause(200);
		device.tap(240, 300);
		device.waitForScreen(ShopScreen.class, 3000);
	}

	/** Stage 1, started from the shop. */
	protected MainGameScreen level(int gold, int gems) {
		shop(gold, gems);
		device.tap(400, 750);
		device.waitForScreen(MainGameScreen.class, 3000);
		// The screen being up is not enough; later steps use the rocket and boss stage, which
		// appear only after it.
		device.waitFor(() -> GameEngine.getRocket() != null && GameEngine.getBossStage() != null, 3000);
		return (MainGameScreen) device.screen();
	}

	/** Taps to launch and waits until the hero climbs on its own. */
	protected void launch() {
		device.tap(240, 400);
		device.waitFor(() -> hero().getState() == 1, 15000);
	}

	/** No more enemies join and the wave lasts, so the hero meets only what a test puts in its way. */
	protected void quiet() {
		GameEngine.getWaveController().setAutoSpawn(false);
		GameEngine.getWaveController().level.id = 100000;
		// Walks a copy taken with toArray, so changes to the active list while enemies dive do not
		// disturb the loop; the wait below then holds until the list is empty.
		for (Object enemy : GameEngine.getActiveBullets().toArray()) {
			((Enemy) enemy).startDive();
		}
		device.waitFor(() -> GameEngine.getActiveBullets().isEmpty(), 10000);
	}

	protected static RoleActor hero() {
		return GameEngine.getRole();
	}

	/** An enemy of the given type, held still at x, y. */
	protected static Enemy enemyAt(int type, int x, int y) {
		Enemy enemy = GameEngine.obtainBullet(type);
		enemy.setPosition(x, y);
		enemy.stopHorizontal();
		enemy.setVerticalDir(0);
		GameEngine.moveBullet(0, 1, enemy);
		return enemy;
	}

	/** The screen shows an effect of this type: 0 a score, 2 the wave banner. */
	protected static boolean effect(MainGameScreen screen, int type) {
		// effects is a private Vector of int arrays; entry 5 of each holds the type that is
		// compared.
		for (Object effect : ((java.util.Vector<?>) Device.field(screen, "effects")).toArray()) {
			if (((int[]) effect)[5] == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Private arrays with no getter, reached by reflection through Device.field.
	 */
	protected static int[] state(Enemy enemy) {
		return (int[]) Device.field(enemy, "state");
	}

	protected static int[] stats() {
		return (int[]) Device.field(hero(), "stats");
	}

	/** The lava at its highest level right under the hero, which climbs down into it. */
	protected void landInLava() {
		GroundScene ground = GameEngine.getGround();
		((float[]) Device.field(ground, "states"))[2] = hero().getTravelled() + 100;
		// Together with the states entry set just above relative to getTravelled, the level, the
		// altitude and the hero placed at y 760, this puts the lava where the method's comment
		// says.
		ground.level = 3;
		ground.altitude = 640;
		hero().setPosition((int) hero().getPosX(), 760);
	}

	/**
	 * Runs after every test of a subclass, so each test must have set device or this throws a
	 * NullPointerException.
	 */
	@After
	public void stop() {
		device.stop();
	}

}
