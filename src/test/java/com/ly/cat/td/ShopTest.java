/*
 * Plays the shop with taps on its tabs, rows and purchase dialog, and checks the values array, the
 * save string and pixel colours. Each test enters through Player.shop with chosen gold and gems.
 * SdkBridge as built here answers every purchase one second after pay is called, unpaid unless a
 * test has called setPaid(true), so the dialog tests pause 1200 ms for the answer.
 */
package com.ly.cat.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import billing.sdk.api.SdkBridge;

import com.ly.cat.td.dialog.ConfirmDialog;
import com.ly.cat.td.game.GameEngine;
import com.ly.cat.td.game.ItemDataTable;
import com.ly.cat.td.screen.MainGameScreen;
import com.ly.cat.td.screen.MainMenuScreen;
import com.ly.cat.td.screen.ShopScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The shop's jobs, played through its tabs, rows and the purchase dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = Device.SurfaceShadow.class)
public class ShopTest extends Player {

	/**
	 * Tab centres along the top bar at y TABS_Y; the active-tab checks look 40 px left of a centre
	 * at y 15, for example EQUIP - 40 = 104.
	 */
	private static final int MENU = 48, EQUIP = 144, GEAR = 240, PROPS = 336, PAY = 432, TABS_Y = 35;
	/**
	 * Pixel colours compared with: the active tab, the not-enough-funds message and an owned row.
	 */
	private static final String ACTIVE = "#e08a1e", RED = "#c62828", OWNED = "#7a7a7a";

	/**
	 * paid is a static flag in SdkBridge, so without this reset a paid test would leave the
	 * following tests paid.
	 */
	@After
	public void unpaid() {
		SdkBridge.setPaid(false);
	}

	/**
	 * Both dialog helpers read private fields of the current screen, so they work only while the
	 * shop is shown.
	 */
	private ConfirmDialog dialog() {
		return (ConfirmDialog) Device.field(device.screen(), "purchaseScreen");
	}

	private boolean dialogOpen() {
		return (Boolean) Device.field(device.screen(), "purchaseOpen");
	}

	@Test
	public void theShopOpensOnTheEquipmentTabWithItsMusic() {
		shop(5000, 0);
		assertTrue(device.shows(EQUIP - 40, 15, ACTIVE));
		assertTrue(Device.playing("Music/MainMenu.mp3"));
		assertTrue(device.shows(250, 85, "#90a4ae")); // the shoes slot at level 0
	}

	@Test
	public void upgradingSpendsBothCurrenciesRaisesTheLevelAndTheHeroGetsIt() {
		shop(100000, 0);
		device.tap(65, 130); // weapon: level 0 costs 1800 gold and no gems
		device.tap(390, 360);
		assertEquals(1, values[8]);
		// 100000 - 1800 = 98200.
		assertEquals(98200, values[3]);
		// Gold and gems are the fourth and fifth fields of the save string.
		assertTrue(Device.saved().startsWith("0#1#0#98200#0#"));
		device.pause(500); // the flash fades
		assertTrue(device.shows(25, 215, "#4fc3f7")); // the weapon shows level 1
		// Level 1 also costs 15 gems: with none, nothing is spent.
		device.tap(390, 360);
		assertEquals(1, values[8]);
		assertEquals(98200, values[3]);
		// With 0 gems the level 1 upgrade is refused and the message shows in red.
		assertTrue(device.shows(70, 400, RED));
		device.tap(240, 700); // clears the message, opens the pay tab
		device.tap(EQUIP, TABS_Y);
		// At level 5 the button does nothing.
		values[11] = 5;
		// The level is set to 5 directly rather than paid for; the row at 410,130 is the one whose
		// level values[11] holds, and its button then changes nothing.
		device.tap(410, 130);
		device.tap(390, 360);
		assertEquals(5, values[11]);
		assertEquals(98200, values[3]);
		// The hero of the next level gets the weapon's attack.
		device.tap(400, 750);
		device.waitForScreen(MainGameScreen.class, 3000);
		device.waitFor(() -> GameEngine.getRole() != null, 3000);
		// The weapon at level 1, bought above as values[8], shows in the next level's hero as
		// attack range 2.
		assertEquals(2, GameEngine.getRole().getAttackRange());
	}

	@Test
	public void listRowsOpenOnATapAndBuyOnceThenShowAsOwned() {
		shop(100000, 100);
		device.tap(GEAR, TABS_Y);
		device.tap(240, 190); // opens row 0, the lucky charm
		device.tap(390, 125); // its Buy
		assertEquals(3, values[12]);
		assertEquals(90000, values[3]);
		// The charm cost 10000 gold and 10 gems: 100000 to 90000 and 100 to 90.
		assertEquals(90, values[4]);
		// The owned item moves to the last row and shows as owned.
		assertEquals(0, ((int[]) Device.field(device.screen(), "slotOrder"))[3]);
		// slotOrder[3] of 0 puts row 0 last, and its slot is disabled so it cannot be bought
		// again.
		assertFalse(((boolean[]) Device.field(device.screen(), "slotEnabled"))[3]);
		device.pause(500); // the flash fades
		assertTrue(device.shows(343, 478, OWNED));
		device.tap(PROPS, TABS_Y);
		device.tap(240, 390); // row 2, the bomb upgrade
		device.tap(390, 325);
		assertEquals(1, values[21]);
		// The bomb upgrade cost another 10000 gold: 90000 to 80000.
		assertEquals(80000, values[3]);
	}

	@Test
	public void listsScrollByDraggingWithinTheirBounds() {
		shop(0, 0);
		device.tap(GEAR, TABS_Y);
		device.touch(MotionEvent.ACTION_DOWN, 240, 400);
		device.touch(MotionEvent.ACTION_MOVE, 240, 100);
		device.touch(MotionEvent.ACTION_UP, 240, 100);
		// A 300 px upward drag leaves the list at -14.
		assertEquals(-14, Device.field(device.screen(), "scrollPos"));
		device.touch(MotionEvent.ACTION_DOWN, 240, 100);
		device.touch(MotionEvent.ACTION_MOVE, 240, 430);
		device.touch(MotionEvent.ACTION_UP, 240, 430);
		// The drag back is 330 px, longer than the first, yet it stops at 0, so the list does not
		// scroll past its top.
		assertEquals(0, Device.field(device.screen(), "scrollPos"));
	}

	@Test
	public void aPurchaseTheBalanceCannotCoverShowsThePayMessageThenThePayTab() {
		shop(0, 0);
		device.tap(GEAR, TABS_Y);
		device.tap(240, 190);
		device.tap(390, 125);
		// With no gold, nothing is bought.
		assertEquals(0, values[12]);
		assertTrue(device.shows(70, 400, RED));
		device.tap(240, 700);
		assertTrue(device.shows(PAY - 40, 15, ACTIVE));
	}

	@Test
	public void thePurchaseDialogSendsFailsUnpaidAndOffersRetryOrDecline() {
		shop(0, 0);
		device.tap(PAY, TABS_Y);
		device.tap(390, 150); // row 0: 200000 gold
		// Dialog state 0 is the prompt, 1 the wait for the payment answer and 2 the failure shown
		// after it.
		assertEquals(0, dialog().state);
		device.tap(130, 590); // confirm
		assertEquals(1, dialog().state);
		device.pause(1200);
		assertEquals(2, dialog().state); // the stand-in answered unpaid
		device.tap(130, 590); // retry goes back to the prompt
		assertEquals(0, dialog().state);
		device.tap(350, 590); // decline
		assertFalse(dialogOpen());
		// Declining credits nothing.
		assertEquals(0, values[3]);
	}

	@Test
	public void aPaidPurchaseIsCreditedAndSaved() {
		shop(0, 0);
		// Set before the confirm tap, since pay reads the flag when it is called, not when it
		// answers.
		SdkBridge.setPaid(true);
		device.tap(PAY, TABS_Y);
		device.tap(390, 350); // row 2: 100 gems
		device.tap(130, 590);
		device.pause(1200);
		assertFalse(dialogOpen());
		assertEquals(100, values[4]);
		// 100 gems saved as the fifth field, with gold still 0.
		assertTrue(Device.saved().startsWith("0#1#0#0#100#"));
	}

	@Test
	public void theMenuTabLeavesAndStartPlaysTheChosenStage() {
		shop(0, 0);
		device.tap(MENU, TABS_Y);
		device.waitForScreen(MainMenuScreen.class, 3000);
		// Stage 2 is unlocked here, so the panel's second stage at 240,400 can be chosen.
		values[1] = 2; // stage 2 unlocked
		device.tap(240, 280);
		device.pause(200);
		device.tap(240, 400);
		device.waitForScreen(ShopScreen.class, 3000);
		// Stages count from 0, so stage 2 is 1.
		assertEquals(1, values[2]);
		device.tap(400, 750);
		device.waitForScreen(MainGameScreen.class, 3000);
		device.waitFor(() -> GameEngine.getWaveController() != null, 3000);
		assertEquals(1050, ItemDataTable.ITEMS[0].id); // stage 2's first wave
	}
}
