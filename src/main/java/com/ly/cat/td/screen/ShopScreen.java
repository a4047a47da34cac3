/*
 * Runs a shop screen with a tab bar of five buttons: a props tab for levelling four props, weapon
 * and accessory tabs that show scrolling lists of one-time purchases, a pay tab whose rows open a
 * ConfirmDialog, and a tab that leaves for MainMenuScreen. Every image, both layouts and the saved
 * gameData come from loadResources, which picks its work from pendingScreen. Since mainLayout and
 * iconLayout are created only when pendingScreen is 0, that call must run before enter(), which
 * reads its rectangles from them. Touch input goes first to the tutorial, then the sign-in sub
 * screen, then the purchase dialog, and only then to the current tab's handler. Purchases take
 * gold from gameData[3] and diamonds from gameData[4], set the bought level or flag, and call
 * GameSaver.save.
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
import com.ly.cat.td.dialog.ConfirmDialog;
import com.ly.cat.td.dialog.DialogCallback;
import com.ly.cat.td.game.DrawUtil;
import com.ly.cat.td.game.GameConfig;
import com.ly.cat.td.game.GameSaver;
import com.ly.cat.td.game.TutorialScreen;
import com.ly.cat.td.util.HitTest;
import com.ly.cat.td.util.Settings;
import com.ly.cat.td.util.SoundPlayer;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * 装备商店界面
 */
public final class ShopScreen extends BaseScreen implements DialogCallback
{
	/**
	 * Tab ids also serve as the index of each tab's button in buttonRects[0..4] and menuButtons,
	 * and as the pendingScreen stage that loads that tab's text images.
	 */
	private static final int STATE_MENU            = 0; 
	private static final int STATE_PROP            = 1; 
	private static final int STATE_WEAPON          = 2; 
	private static final int STATE_ACCESSORY       = 3; 
	private static final int STATE_PAY             = 4; 
	/**
	 * Currency ids select the first index of weaponPrices, accessoryPrices, upgradeCosts and
	 * badgeValues; the balances they are checked against are gameData[3] (gold) and gameData[4]
	 * (diamonds).
	 */
	private static final int CURRENCY_GOLD         = 0; 
	private static final int CURRENCY_DIAMOND      = 1; 

	/** 金币数字 */
	private Image goldDigits;
	/** 钻石数字 */
	private Image diamondDigits;
	/** 购买按钮 */
	private Image buyImage;
	/** 可购买按钮 */
	private Image buyOnImage;
	/** 不可购买按钮 */
	private Image buyOffImage;

	/**
	 * While true, the sign-in sub screen receives every touch, update and draw, until
	 * closeSubScreen clears it.
	 */
	private boolean subScreenOpen;
	/**
	 * Set when a ConfirmDialog opens from the pay tab and cleared in onResult; while set, shop
	 * touches go to the dialog.
	 */
	private boolean purchaseOpen;
	/**
	 * Set by the first non-UP touch inside the list area and cleared on UP; only list tabs use it.
	 */
	private boolean dragging;
	/**
	 * Set when a balance is too low; while set, the next touch of any kind hides it and switches
	 * to the pay tab.
	 */
	private boolean showPayMessage;

	/**
	 * Starts at STATE_MENU (0), so the switchState(STATE_PROP) call in enter() gets past the
	 * same-tab guard.
	 */
	private int currentTab;
	/**
	 * Set to 255 after each purchase; update subtracts 34, so it goes 255, 221, ..., 17, -17, and
	 * onDraw lays a white wash over the screen while it is positive.
	 */
	private int flashAlpha;
	private int dragStartY;
	/**
	 * Y of the first list row before scrolling: the top of list area layoutRects[10] plus half an
	 * expanded row height.
	 */
	private int baseY;
	/**
	 * Offset of a drag still in progress, kept apart from scrollPos so a short tap can drop it.
	 */
	private int dragDelta;
	/**
	 * Committed list scroll offset, set back into [maxScroll, 0] each time a drag ends.
	 */
	private int scrollPos;
	/**
	 * Most negative committed scroll, worked out by computeScrollOffsets from the row count and
	 * the list height.
	 */
	private int maxScroll;
	/**
	 * Margin that lets a drag pass either scroll bound before release snaps it back.
	 */
	private int scrollLimit;
	/**
	 * Prop index 0-3 chosen on the props tab; it picks the row of upgradeCosts and the level
	 * gameData[8 + selectedItem].
	 */
	private int selectedItem;
	/**
	 * Row position expanded in the weapon or accessory list, or -1 when no row is expanded.
	 */
	private int selectedRow;

	private BaseScreen subScreen; 
	private BaseScreen purchaseScreen; 
	private Image weaponMaxImage;
	/**
	 * Saved values from GameConfig.getValues(); indices used here: 3 gold, 4 diamonds, 5 and 6 pay
	 * counters, 8-11 prop levels, 12/15/27/16 weapon flags, 18/21 accessory flags.
	 */
	private int[] gameData;
	/**
	 * Group 0 supplies buttonRects for the props tab and group 1 supplies layoutRects for the list
	 * tabs; setAction picks which action is drawn.
	 */
	private Animation mainLayout;
	/**
	 * Frame 0 draws a collapsed list row and frame 1 an expanded one; panelRects holds the
	 * sub-rectangles of both frames.
	 */
	private Animation iconLayout;
	private Image lineImage;
	private Image blockDownImage;
	private Image blockUpImage;

	private Image numberSheet;
	private Image startImage;
	/**
	 * numberSheet is split into six equal rows, one for each prop level 0 to 5.
	 */
	private int numberRowHeight;
	private int numberWidth;
	private int titleRowHeight;
	private int titleRowWidth;
	private int subtitleRowWidth;
	private int bottomIconRowHeight;
	private Image boxImage;
	/**
	 * Indexed by row position once enterWeaponMenu or enterAccessoryMenu has run: true for the
	 * leading rows that can still be bought.
	 */
	private boolean[] slotEnabled;
	/**
	 * Maps a row position to an item index, which picks icon, text row and price.
	 */
	private int[] slotOrder;
	private Image moneyIcon;
	/**
	 * moneyIcon is used as two halves: the left half is drawn next to gold costs and the right
	 * half next to diamond costs.
	 */
	private int moneyIconHalfWidth;
	private int moneyIconHeight;
	private Image goldCostDigits;
	private Image diamondCostDigits;
	private int unusedFlag = 0;
	/** 当前需要加载的资源阶段 */
	private int pendingScreen = 0;
	/**
	 * Row 1 is drawn for the active tab and row 0 for the others; columns line up with tab ids.
	 */
	private Image[][] menuButtons;
	/**
	 * Downward pixel shift per buttonRects index (also used for layoutRects 5-7): set to 3 while
	 * pressed and cleared on every UP.
	 */
	private int[] pressOffsets;
	/**
	 * Row icons for the weapon tab, indexed by item index through slotOrder.
	 */
	private Image[] iconsA;
	/**
	 * Row icons for the accessory tab, indexed by item index through slotOrder.
	 */
	private Image[] iconsP;

	/**
	 * Shift for the buy button of each list row, drawn only in the expanded row.
	 */
	private int[] flashOffsets;
	private Image iconBgImage;
	/**
	 * Points at weaponPrices or accessoryPrices, whichever list tab is open; read by
	 * drawSelectedRow.
	 */
	private int[][] badgeValues;
	/**
	 * Prop buttons, whose file names carry the prop's current level, so they are rebuilt after
	 * each upgrade.
	 */
	private Image[] slotIcons;
	private Image payMsgImage;
	/**
	 * Pay row buttons, indexed by row position rather than through slotOrder.
	 */
	private Image payButtonImages[];
	private Image itemBgImage;
	/**
	 * Y of each row before scrolling; one entry per row of the current list.
	 */
	private int[] rowScrollY;
	private Image titleImage;
	private Image subtitleImage;
	/**
	 * Twenty-one rects of layout group 0, each x, y, width, height: 0-4 tabs, 5-8 props, 11 buy,
	 * 12-13 price spots, 14 level bar, 15-16 balances, 17 start, 18-20 previews.
	 */
	private int[][] buttonRects;
	/**
	 * panelRects[0] has four rects of the collapsed row frame and panelRects[1] six of the
	 * expanded one, with x relative to 240 and y relative to the row's y.
	 */
	private int[][][] panelRects ;
	private Image previewImages[];
	/**
	 * Thirteen rects of layout group 1: 5 and 6 balances, 7 back button, 10 list area, 11 and 12
	 * the bounds rows must stay inside to be drawn.
	 */
	private int[][] layoutRects;
	private Image[] payIcons;

	// enter() — initializes all rects from Animation objects
	@Override
	public final void enter()
	{
		super.enter();
		// One entry for each of the 21 buttonRects.
		pressOffsets = new int[21];
		// getRect reads the selected group, so group 1 must be chosen before layoutRects is filled
		// and group 0 chosen again before buttonRects.
		mainLayout.selectGroup(1);
		layoutRects = new int[13][];
        for (int i = 0; i < layoutRects.length; i++) {
            layoutRects[i] = mainLayout.getRect(i, true);
        }
		mainLayout.selectGroup(0);
		buttonRects = new int[21][];
		for ( int i = 0; i < buttonRects.length; i++ )
		{
			buttonRects[i] = mainLayout.getRect( i, true );
		}
		panelRects = new int[2][][];
		panelRects[0] = new int[4][];
		// getRect reads the current frame, so the frame is set before each panelRects set is read.
		iconLayout.setFrame(0);
		for (int i = 0; i < 4; ++i)
		{
			panelRects[0][i] = iconLayout.getRect(i, false);
		}
		panelRects[1] = new int[6][];
		iconLayout.setFrame(1);
		for (int i = 0; i < 6; ++i)
		{
			panelRects[1][i] = iconLayout.getRect(i, false);
		}
		// Loads the props text image and makes props the first tab shown.
		switchState(STATE_PROP);
		selectedItem=0;
		selectedRow=-1;
		moneyIconHalfWidth = moneyIcon.getWidth() >> 1;
		moneyIconHeight = moneyIcon.getHeight();
		numberWidth = numberSheet.getWidth();
		// numberSheet holds six stacked digit rows, so each is a sixth of its height.
		numberRowHeight = numberSheet.getHeight() / 6;
		// Puts the first row's centre half an expanded row below the list top; for example a list
		// top of 200 and an expanded height of 140 give 270.
		baseY = layoutRects[10][1] + ( panelRects[1][0][3] >> 1 );
		scrollLimit = 12;
		// The first entry of a day on which the player has not signed opens the sign-in reward.
		if( SignRewardScreen.loadSignDate() != 0 )
		{
			// From here until closeSubScreen, onTouch, update and onDraw pass to this sub screen.
			subScreen = new SignRewardScreen();
			subScreen.parent = this;
			subScreen.enter();
			subScreenOpen = true;
		}
	}

	// onKey() — empty
	@Override
	public final void onKey(KeyEvent event)
	{
		
	}

	// onTouch() — dispatches touch events per state
	@Override
	public final void onTouch(MotionEvent event)
	{
		// ACTION_UP commits a press; any other action only marks press offsets or drives dragging.
		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();
		TutorialScreen tutorial = TutorialScreen.getInstance();
		// In tutorial phase 11, with skipping allowed, only release positions go to the tutorial
		// and the shop gets nothing.
		if( tutorial.isSkipAllowed() && 11 == tutorial.phase )
		{
			if( MotionEvent.ACTION_UP == action )
			{
				tutorial.setTouch( x, y );
			}
		}
		else
		{
			// Routing order: sign-in sub screen, then purchase dialog, then the shop.
			if( subScreenOpen )
			{
				subScreen.onTouch( event );
			}
			else
			{
				if( purchaseOpen )
				{
					purchaseScreen.onTouch( event );
				}
				else
				{
					// Press offsets set by DOWN or MOVE stay until a release, so an image stays
					// shifted while a finger rests on it.
					if( MotionEvent.ACTION_UP == action )
					{
						for( int i = 0; i < 21; i++ )
						{
							pressOffsets[i] = 0;
						}
						if( null != flashOffsets )
						{
							for( int i = 0; i < flashOffsets.length; i++ )
							{
								flashOffsets[i] = 0;
							}
						}
					}
					// While the balance message shows, the first touch of any kind skips all
					// handlers and takes the else branch.
					if( false == showPayMessage )
					{
						boolean button = false;
						// The five tab buttons are tested first; a hit ends the search and blocks
						// tab-specific handling.
						for( int i = 0; i < 5; i++ )
						{
							int[] bs = buttonRects[i];
							if( HitTest.contains( x, y, bs[0], bs[1], bs[2], bs[3] ) )
							{
								if( MotionEvent.ACTION_UP == action )
								{
									SoundPlayer.play( "Sound/Btn.mp3" );
									// Button index equals the tab id, so button 0 leaves for
									// MainMenuScreen.
									switchState(i);
								}
								else
								{
									pressOffsets[i] = 3;
								}
								button = true;
								break;
							}
						}
						if( false == button )
						{
							switch( currentTab )
							{
								case STATE_MENU:
									break;
								case STATE_PROP:
								{
									// Prop buttons 5-8 map to props 0-3; a hit selects or marks it
									// and returns at once.
									for( int i = 0; i < 4; i++ )
									{
										int[] bs = buttonRects[i + 5];
										if( HitTest.contains( x, y, bs[0], bs[1], bs[2], bs[3] ) )
										{
											if( MotionEvent.ACTION_UP == action )
											{
												SoundPlayer.play( "Sound/Btn.mp3" );
												selectedItem=i;
											}
											else
											{
												pressOffsets[i + 5] = 3;
											}
											return;
										}
									}
									int[] bs = buttonRects[11];
									if( HitTest.contains( x, y, bs[0], bs[1], bs[2], bs[3] ) )
									{
										// upgradeCosts has five levels (0-4), so a prop at level 5
										// is maxed and its buy button does nothing.
										if( gameData[8 + selectedItem] <= 4 )
										{
											if( MotionEvent.ACTION_UP == action )
											{
												int ty = 8 + selectedItem;
												boolean bought;
												SoundPlayer.play( "Sound/BuyProps.mp3" );
												// Both currencies must cover the cost; for example
												// prop 0 at level 2 costs 8000 gold and 20 diamonds,
												// so 9000 gold with 15 diamonds fails and shows the
												// message.
												if( gameData[3] < upgradeCosts[CURRENCY_GOLD][selectedItem][gameData[ty]]
														 || gameData[4] < upgradeCosts[CURRENCY_DIAMOND][selectedItem][gameData[ty]] )
												{
													bought = false;
												}
												else
												{
													bought = true;
													flashAlpha = 255;
													gameData[3] -= upgradeCosts[CURRENCY_GOLD][selectedItem][gameData[ty]];
													gameData[4] -= upgradeCosts[CURRENCY_DIAMOND][selectedItem][gameData[ty]];
													// Raise the level only after both currencies are
													// taken, then save.
													gameData[ty]++;
													GameSaver.save("GameInfo", GameConfig.instance);
												}
												if( false == bought )
												{
													showPayMessage = true;
												}
												else
												{
													// 重新加载升级后的道具图片
													switch( selectedItem )
													{
														// Stages 5-8 rebuild the images of props 0-3 at
														// their new level; stage 8 has no preview to
														// rebuild.
														case 0:
															pendingScreen=5;
															if( Settings.useGl )
															{
																MainActivity.getGameView().runOnGlThread( this, 16 );
															}
															else
															{
																loadResources();
															}
															break;
														case 1:
															pendingScreen=6;
															if( Settings.useGl )
															{
																MainActivity.getGameView().runOnGlThread( this, 16 );
															}
															else
															{
																loadResources();
															}
															break;
														case 2:
															pendingScreen=7;
															if( Settings.useGl )
															{
																MainActivity.getGameView().runOnGlThread( this, 16 );
															}
															else
															{
																loadResources();
															}
															break;
														case 3:
															pendingScreen=8;
															if( Settings.useGl )
															{
																MainActivity.getGameView().runOnGlThread( this, 16 );
															}
															else
															{
																loadResources();
															}
															break;
													}
												}
											}
											else
											{
												pressOffsets[11] = 3;
											}
										}
									}
									else
									{
										// Only when the buy button was missed is the start button
										// (buttonRects[17]) tested; releasing on it goes to
										// MainGameScreen through returnToMenu.
										int[] startRect = buttonRects[17];
										if( HitTest.contains( x, y, startRect[0], startRect[1], startRect[2], startRect[3] ) )
										{
											if( MotionEvent.ACTION_UP == action )
											{
												SoundPlayer.play( "Sound/Btn.mp3" );
												MainActivity.getGameView().resume();
												returnToMenu();
											}
											else
											{
												pressOffsets[17] = 3;
											}
										}
									}
									break;
								}
								case STATE_WEAPON:
								{
									{
										// The back button is tested before the list, so a touch on
										// it never starts a drag.
										int[] bs = layoutRects[7];
										if( HitTest.contains( x, y, bs[0], bs[1], bs[2], bs[3] ) )
										{
											if( MotionEvent.ACTION_UP == action )
											{
												SoundPlayer.play( "Sound/Btn.mp3" );
												returnToMenu();
											}
											else
											{
												pressOffsets[7] = 3;
											}
											return;
										}
									}
									int[] bs = layoutRects[10];
									if( MotionEvent.ACTION_UP == action )
									{
										// A release that ends a drag of more than 25 pixels only
										// commits the scroll and is not a tap; shorter drags drop
										// dragDelta and fall through to tap handling.
										if( dragging )
										{
											dragging = false;
											if( Math.abs( dragStartY - y ) > 25 )
											{
												scrollPos += dragDelta;
												dragDelta = 0;
												// Clamp to [maxScroll, 0]; for example a drag
												// overscrolled to +12 snaps back to 0.
												if( scrollPos < maxScroll )
												{
													scrollPos = maxScroll;
												}
												else if( scrollPos > 0 )
												{
													scrollPos = 0;
												}
												break;
											}
											dragDelta = 0;
										}
										if( HitTest.contains( x, y, bs[0], bs[1], bs[2], bs[3] ) )
										{
											// scroll is the same offset onDraw uses, so hit rects
											// match what is on screen.
											int scroll = scrollPos + dragDelta;
											for( int i = 0; i < 4; i++ )
											{
												// The expanded row checks its buy button in the
												// frame 1 rect; every other row checks its whole
												// collapsed rect to become the expanded one.
												if( selectedRow == i )
												{
													// slotEnabled is by row position here, so sold-out
													// rows at the end never take a purchase.
													if( slotEnabled[i] )
													{
														if( HitTest.contains( x, y, 240 + panelRects[1][3][0], rowScrollY[i] + scroll + panelRects[1][3][1], panelRects[1][3][2], panelRects[1][3][3] ) )
														{
															SoundPlayer.play( "Sound/BuyProps.mp3" );
															flashOffsets[selectedRow] = 3;
															MainActivity.getGameView().resume();
															flashOffsets[selectedRow] = 0;
															// Map the row to the weapon item so prices and
															// ownership flags use item order.
															int index = slotOrder[selectedRow];
															if( gameData[3] < weaponPrices[CURRENCY_GOLD][index]
																	 || gameData[4] < weaponPrices[CURRENCY_DIAMOND][index] )
															{
																showPayMessage = true;
															}
															else
															{
																flashAlpha = 255;
																gameData[3] -= weaponPrices[CURRENCY_GOLD][index];
																gameData[4] -= weaponPrices[CURRENCY_DIAMOND][index];
																// Each value passes the matching threshold in
																// enterWeaponMenu (12 above 2, 15 and 27 above 1, 16
																// above 0), so the bought weapon is shown as sold
																// and moved to the end.
																switch(index)
																{
																	case 0:
																		gameData[12] = 3;
																		break;
																	case 1:
																		gameData[15] = 2;
																		break;
																	case 2:
																		gameData[27] = 2;
																		break;
																	case 3:
																		gameData[16] = 3;
																		break;
																}
																GameSaver.save("GameInfo", GameConfig.instance);
																// enterWeaponMenu creates both text images again, so
																// the current ones are destroyed first.
																titleImage.destroy();
																subtitleImage.destroy();
																enterWeaponMenu();
																// enterWeaponMenu has just set selectedRow to -1, so
																// this lays out all rows collapsed.
																computeScrollOffsets( selectedRow, 4 );
															}
															break;
														}
													}
												}
												else
												{
													if( HitTest.contains( x, y, 240 + panelRects[0][0][0], rowScrollY[i] + scroll + panelRects[0][0][1], panelRects[0][0][2], panelRects[0][0][3] ) )
													{
														selectedRow = i;
														// Re-lays the rows so the tapped one expands and its
														// neighbours move apart.
														computeScrollOffsets(i, 4);
														break;
													}
												}
											}
										}
									}
									else
									{
										if( HitTest.contains( x, y, bs[0], bs[1], bs[2], bs[3] ) )
										{
											if( dragging )
											{
												// While dragging, the delta is capped so scrollPos +
												// dragDelta stays in [maxScroll - 12, 12]; for
												// example from scrollPos 0 a pull of 40 is capped to
												// 12.
												dragDelta = y - dragStartY;
												int temp = scrollPos + dragDelta;
												if( temp > scrollLimit )
												{
													dragDelta = scrollLimit - scrollPos;
												}
												if( temp < maxScroll - scrollLimit )
												{
													dragDelta = maxScroll - scrollLimit - scrollPos;
												}
											}
											else
											{
												// The first non-UP event inside the list only
												// records where the drag starts.
												dragging = true;
												dragStartY = y;
											}
										}
									}
									break;
								}
								case STATE_ACCESSORY:
								{
									{
										int[] bs = layoutRects[7];
										if( HitTest.contains( x, y, bs[0], bs[1], bs[2], bs[3] ) )
										{
											if( MotionEvent.ACTION_UP == action )
											{
												SoundPlayer.play( "Sound/Btn.mp3" );
												returnToMenu();
											}
											else
											{
												pressOffsets[7] = 3;
											}
											return;
										}
									}
									int[] bs = layoutRects[10];
									if( MotionEvent.ACTION_UP == action )
									{
										if( dragging )
										{
											dragging = false;
											if( Math.abs( dragStartY - y ) > 25 )
											{
												scrollPos += dragDelta;
												dragDelta = 0;
												if( scrollPos < maxScroll )
												{
													scrollPos = maxScroll;
												}
												else if( scrollPos > 0 )
												{
													scrollPos = 0;
												}
												break;
											}
											dragDelta = 0;
										}
										if( HitTest.contains( x, y, bs[0], bs[1], bs[2], bs[3] ) )
										{
											int scroll = scrollPos + dragDelta;
											for( int i = 0; i < 4; i++ ) 
											{
												if( selectedRow == i ) 
												{
													if( slotEnabled[i] ) 
													{
														if( HitTest.contains( x, y, 240 + panelRects[1][3][0], rowScrollY[i] + scroll + panelRects[1][3][1], panelRects[1][3][2], panelRects[1][3][3] ) )
														{
															SoundPlayer.play( "Sound/BuyProps.mp3" );
															flashOffsets[selectedRow] = 3;
															MainActivity.getGameView().resume();
															flashOffsets[selectedRow] = 0;
															int index = slotOrder[selectedRow];
															if( gameData[3] < accessoryPrices[CURRENCY_GOLD][index] || gameData[4] < accessoryPrices[CURRENCY_DIAMOND][index] )
															{
																showPayMessage = true;
															}
															else
															{
																flashAlpha = 255;
																gameData[3] -= accessoryPrices[CURRENCY_GOLD][index];
																gameData[4] -= accessoryPrices[CURRENCY_DIAMOND][index];
																// Items 0 and 1 share gameData[18] and items 2 and 3
																// share gameData[21]; buying item 1 sets 2, which
																// also marks item 0 as owned in enterAccessoryMenu.
																switch(index)
																{
																	case 0:
																		gameData[18] = 1;
																		break;
																	case 1:
																		gameData[18] = 2;
																		break;
																	case 2:
																		gameData[21] = 1;
																		break;
																	case 3:
																		gameData[21] = 2;
																		break;
																}
																GameSaver.save("GameInfo", GameConfig.instance);
																titleImage.destroy();
																subtitleImage.destroy();
																enterAccessoryMenu();
																computeScrollOffsets( selectedRow, 4 );
															}
															break;
														}
													}
												}
												else 
												{
													if( HitTest.contains( x, y, 240 + panelRects[0][0][0], rowScrollY[i] + scroll + panelRects[0][0][1], panelRects[0][0][2], panelRects[0][0][3] ) )
													{
														selectedRow = i;
														computeScrollOffsets(i, 4);
														break;
													}
												}
											}
										}
									}
									else
									{
										if( HitTest.contains( x, y, bs[0], bs[1], bs[2], bs[3] ) )
										{
											if( dragging )
											{
												dragDelta = y - dragStartY;
												int temp = scrollPos + dragDelta;
												if( temp > scrollLimit )
												{
													dragDelta = scrollLimit - scrollPos;
												}
												if( temp < maxScroll - scrollLimit )
												{
													dragDelta = maxScroll - scrollLimit - scrollPos;
												}
											}
											else
											{
												dragging = true;
												dragStartY = y;
											}
										}
									}
									break;
								}
								case STATE_PAY:
								{
									{
										int[] bs = layoutRects[7];
										if( HitTest.contains( x, y, bs[0], bs[1], bs[2], bs[3] ) )
										{
											if( MotionEvent.ACTION_UP == action )
											{
												SoundPlayer.play( "Sound/Btn.mp3" );
												returnToMenu();
											}
											else
											{
												pressOffsets[7] = 3;
											}
											return;
										}
									}
									int[] bs = layoutRects[10];
									// The pay tab acts only on release and has no drag handling,
									// so its scroll stays where switchState set it.
									if( MotionEvent.ACTION_UP == action )
									{
										if( true == HitTest.contains( x, y, bs[0], bs[1], bs[2], bs[3] ) )
										{
											int scroll = scrollPos + dragDelta;
											for( int i = 0; i < 5; i++ )
											{
												if( true == slotEnabled[i] )
												{
													if( true == HitTest.contains( x, y, 240 + panelRects[1][3][0], rowScrollY[i] + scroll + panelRects[1][3][1], panelRects[1][3][2], panelRects[1][3][3] ) )
													{
														selectedRow = i;						
														flashOffsets[selectedRow] = 3;
														SoundPlayer.play( "Sound/Btn.mp3" );										
														MainActivity.getGameView().resume();		
														flashOffsets[selectedRow] = 0;
														int index = 0;
														// Item indices 1-4 are passed unchanged and any
														// other becomes 0; with slotOrder {0,1,2,3,4} the
														// index equals the row.
														switch(slotOrder[selectedRow]) {
															case 1:
																index = 1;
																break;
															case 2:
																index = 2;
																break;
															case 3:
																index = 3;
																break;
															case 4:
																index = 4;	
																break;
														}
														// The dialog takes over input until onResult, whose
														// switch on fee covers the same indices 0-4.
														purchaseOpen = true;
														purchaseScreen = new ConfirmDialog( index, this );
														purchaseScreen.enter();
														break;						
													}
												}
											}
										}
									}
									break;
								}
							}
						}
					}
					else
					{
						// 关闭余额不足提示，跳转到充值页
						showPayMessage = false;
						switchState( STATE_PAY );
					}
				}
			}
		}
	}

	@Override
	public final void onDraw( GraphicsGL gl )
	{
		// The layout is drawn at 240,400, the point also used for the centred balance message.
		mainLayout.draw(gl,240,400);
		for(int buttonIndex = 0;buttonIndex < 5;buttonIndex++) {
			int j = buttonIndex + 0;

			// 绘制按钮
			int[] buts = buttonRects[j];
			int cxButton = buts[0] + (buts[2] >> 1);
			int cyButton = buts[1];
			
			// Only the active tab uses the highlighted image and its press offset.
			if(currentTab == buttonIndex) {
				gl.drawImage(menuButtons[1][buttonIndex], cxButton, cyButton + pressOffsets[j], 4112);
			} else {
				gl.drawImage(menuButtons[0][buttonIndex], cxButton, cyButton, 4112);
			}		
		}
		
		switch(currentTab)
		{
			default:
				break;
			case STATE_MENU: 
				break;
			
			case STATE_WEAPON:
				{
					for(int i = 0; i < 4; i++)
					{
						// Rows are drawn at their layout y plus the committed and live scroll, so
						// they follow the finger while dragging.
						int drawY = rowScrollY[i] + scrollPos + dragDelta+10;
						// 只绘制列表可见区域内的行
						if(drawY-68 > layoutRects[11][1] && drawY+68 < layoutRects[12][1]+layoutRects[12][3]) {
							if(selectedRow == i)
							{
								// The icon is picked by item index, because rows may be reordered
								// with sold items last.
								drawSelectedRow(gl, iconsA[slotOrder[i]], i, drawY);
							}
							else
							{
								drawPlainRow(gl, iconsA[slotOrder[i]], i, drawY);
							}
						}						
					}
					{
						int j = 5;
						// Balances and the back button sit at layoutRects 5-7 on every list tab.
						DrawUtil.drawNumber(gl, goldDigits, gameData[3], layoutRects[j][0], layoutRects[j][1] + pressOffsets[j], 4097);
					}
					{
						int j = 6;
						DrawUtil.drawNumber(gl, diamondDigits, gameData[4], layoutRects[j][0], layoutRects[j][1] + pressOffsets[j], 4097);
					}
					{
						int j = 7;
						gl.drawImage(startImage, layoutRects[j][0], layoutRects[j][1] + pressOffsets[j], 4097); 
					}
				}
				break;
			case STATE_ACCESSORY:
				{
					for(int i = 0; i < 4; i++)
					{
						int drawY = rowScrollY[i] + scrollPos + dragDelta+10;
						// 只绘制列表可见区域内的行
						if(drawY-68 > layoutRects[11][1] && drawY+68 < layoutRects[12][1]+layoutRects[12][3]) {
							if(selectedRow == i)
							{
								drawSelectedRow(gl, iconsP[slotOrder[i]], i, drawY);
							}
							else
							{
								drawPlainRow(gl, iconsP[slotOrder[i]], i, drawY);
							}
						}						
					}
					{
						int j = 5;
						DrawUtil.drawNumber(gl, goldDigits, gameData[3], layoutRects[j][0], layoutRects[j][1] + pressOffsets[j], 4097);
					}
					{
						int j = 6;
						DrawUtil.drawNumber(gl, diamondDigits, gameData[4], layoutRects[j][0], layoutRects[j][1] + pressOffsets[j], 4097);
					}
					{
						int j = 7;
						gl.drawImage(startImage, layoutRects[j][0], layoutRects[j][1] + pressOffsets[j], 4097);
					}
				}
				break;
			
			case STATE_PROP:
			{
				for( int i = 0; i < 4; i++ )
				{
					int j = i + 5;
					int[] buts = buttonRects[j];
					Image dt = slotIcons[i];
					gl.drawImage( dt, buts[0], buts[1] + pressOffsets[j], 4097 );
					// The digit row for prop i is its level; for example level 3 reads from y = 3
					// * numberRowHeight.
					GlTools.drawRegion( gl, numberSheet, 0, numberRowHeight * gameData[8 + i], numberWidth, numberRowHeight, 0, buts[0] + (buts[2] >> 1), buts[1] + buts[3], 1048592);
				}
				int[] buts = buttonRects[selectedItem + 5];
				// The highlight box is centred on the selected prop's button.
				gl.drawImage( boxImage, buts[0] + (buts[2] >> 1), buts[1] + (buts[3] >> 1), 65552);
				buts = buttonRects[9];
				gl.drawImage( slotIcons[selectedItem], buts[0], buts[1] + pressOffsets[9], 4097 );

				buts = buttonRects[11];
				int cxButton = buts[0] + (buts[2] >> 1);
				int cyButton = buts[1];
				int cy = cyButton + ( buts[3] >> 1 );
				int bz = gameData[8 + selectedItem];

				// 绘制按钮
				gl.drawImage( buyImage, cxButton, cy + pressOffsets[11], 65552 );
								
				buts = buttonRects[10];
				// Below level 5 it shows the prop's text row and its costs; at level 5 it shows
				// weaponMaxImage.
				if(bz < 5)
				{
					GlTools.drawRegion( gl, titleImage, 0, selectedItem * titleRowHeight, titleRowWidth, titleRowHeight, 0, buts[0] + (buts[2] >> 1), buts[1]+ ( buts[3] >> 1 ), 65552 );
					// A cost is drawn only when above zero, so at level 0, where every diamond
					// cost is 0, only gold shows.
					if(upgradeCosts[CURRENCY_GOLD][selectedItem][bz]>0)
					{
						int[] price = buttonRects[12];
						GlTools.drawRegion(gl,moneyIcon,0,0,moneyIconHalfWidth,moneyIconHeight,0,price[0], price[1],4352);
						Image image = goldCostDigits;
						int num = upgradeCosts[CURRENCY_GOLD][selectedItem][bz];
						int rx = price[0];
						int gy = price[1] +price[3] -4;
						DrawUtil.drawNumber(gl, image, num, rx, gy, 1048577);			
					}

					if( upgradeCosts[CURRENCY_DIAMOND][selectedItem][bz] > 0)
					{
						int[] price = buttonRects[13];
						GlTools.drawRegion(gl,moneyIcon,moneyIconHalfWidth,0,moneyIconHalfWidth,moneyIconHeight,0,price[0], price[1],4352);
						Image image = diamondCostDigits;
						int num = upgradeCosts[CURRENCY_DIAMOND][selectedItem][bz];
						int rx = price[0];
						int gy = price[1] +price[3] -4;
						DrawUtil.drawNumber(gl, image, num, rx, gy, 1048577);			
					}
				}
				else
				{
					gl.drawImage( weaponMaxImage, buts[0], buts[1], 4097 );												
				}								
					
				{
					// 等级进度条
					buts = buttonRects[14];
					// The bar's drawn width is the rect width times the level: nothing at level 0,
					// five widths at level 5.
					gl.drawRegion(lineImage,0,0,buts[2]*bz,buts[3],0,buts[0],buts[1]+pressOffsets[14],4097);						
				}
				{
					int[] r2 = buttonRects[15];
					DrawUtil.drawNumber(gl, goldDigits, gameData[3], r2[0], r2[1] + pressOffsets[15], 4097);
				}
				{
					int[] r2 = buttonRects[16];
					DrawUtil.drawNumber(gl, diamondDigits, gameData[4], r2[0], r2[1] + pressOffsets[16], 4097);
				}
				{
					int[] r2 = buttonRects[17];
					gl.drawImage(startImage, r2[0], r2[1] + pressOffsets[17], 4097);
				}
				{
					gl.drawImage(previewImages[0] , buttonRects[18][0], buttonRects[18][1] + pressOffsets[18], 4097);
				}
				{
					gl.drawImage(previewImages[2] , buttonRects[20][0], buttonRects[20][1] + pressOffsets[20], 4097);
				}
				{
					gl.drawImage(previewImages[1] , buttonRects[19][0], buttonRects[19][1] + pressOffsets[19], 4097);
				}	
			}	
			break;
			case STATE_PAY:
			{
				// Pay rows always use the collapsed frame and, unlike the list tabs, are not
				// culled against layoutRects 11 and 12.
				for(int i = 0; i < 5; i++)
				{
					int drawY = rowScrollY[i] + scrollPos + dragDelta-40;
					Image dt = payIcons[slotOrder[i]];
					iconLayout.setFrame(0);
					iconLayout.draw( gl, 240, drawY );
					gl.drawImage(iconBgImage,panelRects[0][1][0]+240-4+(panelRects[0][1][2]>>1),drawY+3+panelRects[0][1][1]+(panelRects[0][1][3]>>1),65552);
					gl.drawImage(dt, panelRects[0][1][0]+240-4+(panelRects[0][1][2]>>1),drawY+3+panelRects[0][1][1]+(panelRects[0][1][3]>>1), 65552);
					
					// Text and buttons are skipped while the text sheet is null between destroy
					// and reload.
					if(titleImage!=null)
					{
						 GlTools.drawRegion( gl, titleImage, 0, slotOrder[i] * titleRowHeight, titleRowWidth, titleRowHeight, 0, 240 + panelRects[0][2][0] + (panelRects[0][2][2] >> 1), drawY + panelRects[0][2][1] + (panelRects[0][2][3] >> 1), 65552 );
						 gl.drawImage(payButtonImages[i], 240 + panelRects[0][3][0] + (panelRects[0][3][2] >> 1), drawY + panelRects[0][3][1] + (panelRects[0][3][3] >> 1), 65552);
					}
				}
				{
					int j = 5;
					DrawUtil.drawNumber(gl, goldDigits, gameData[3], layoutRects[j][0], layoutRects[j][1] + pressOffsets[j], 4097);
				}
				{
					int j = 6;
					DrawUtil.drawNumber(gl, diamondDigits, gameData[4], layoutRects[j][0], layoutRects[j][1] + pressOffsets[j], 4097);
				}
				{
					int j = 7;
					gl.drawImage(startImage, layoutRects[j][0], layoutRects[j][1] + pressOffsets[j], 4097);
				}
			}
			break;
		}
		
		if(flashAlpha>0)
		{
			gl.setAlpha(flashAlpha);
			// Alpha goes in the top byte over white, so the wash fades as flashAlpha falls; alpha
			// is set back to 0xff so later draws are opaque.
			GlTools.fillScreen( gl, flashAlpha<<24 | 0xffffff );
			gl.setAlpha(0xff);

		}
		if(showPayMessage)
		{
			gl.drawImage(payMsgImage,240,400,65552);									
		}
		// While skipping is allowed the tutorial is drawn in place of the sub screen or dialog.
		if( TutorialScreen.getInstance().isSkipAllowed() )
		{
			TutorialScreen.getInstance().render( gl );
		}
		else
		{ 
			if( subScreenOpen )
			{
				subScreen.onDraw( gl );
			}
			else if( purchaseOpen && purchaseScreen!=null)
			{
				purchaseScreen.onDraw( gl );
			}
		}
	}
	
	/**
	 * Callback from the ConfirmDialog opened on the pay tab.
	 */
	@Override
	public final void onResult( boolean result, int fee ) {
		System.out.println("Prewar payResult result = "+result+" index = "+fee);
		if(result){
			SoundPlayer.play( "Sound/BuyProps.mp3" );
			
    		// 0 adds 200000 gold, 1 adds 1000 diamonds, 2 adds 100 diamonds, 3 and 4 add 5 to
    		// gameData[5] or gameData[6]; any other value only plays the sound and saves.
    		switch( fee ) {
		        default:
		            break;
		        case 0:
		        	gameData[3]+=200000;
		        	flashAlpha = 255;
					break;
		        case 1:
		        	gameData[4]+=1000;
		        	flashAlpha = 255;
		        	break;
		        case 2:
		        	gameData[4]+=100;
		        	flashAlpha = 255;
		            break; 
		        case 3:
		        	flashAlpha = 255;
		        	gameData[5]+=5;
		            break; 
		        case 4:
		        	flashAlpha = 255;
		        	gameData[6]+=5;
		            break;   
    		}	
			GameSaver.save("GameInfo", GameConfig.instance);
		}
		// Cleared whatever the result, so the shop takes input again after a failed or cancelled
		// payment.
		purchaseOpen = false;
	}
	
	private static final int[] slotLevels = { 2, 2, 4, 2, 2};

	private static final int[] scrollSteps = { 30, 60};
	
	// weapon prices
	private static final int[][] weaponPrices = 
	{
		{ 10000, 30000, 20000, 15000 }, // gold prices
		{ 10, 60, 50, 30 } // diamond prices
	};

	private static final int[][] accessoryPrices = 
	{
		{ 10000, 20000, 10000, 20000 }, // gold prices
		{ 10, 20, 10, 15 } // diamond prices
	};

	/**
	 * Indexed [currency][prop][level], the level being gameData[8 + prop] in 0-4; for example prop
	 * 1 at level 3 costs 18000 gold and 50 diamonds.
	 */
	private static final int[][][] upgradeCosts = 
	{
		{
			// Currency type 0 (gold)
			{ 1800, 4000, 8000, 15000, 30000 }, // level prices
			{ 2000, 4200, 9000, 18000, 40000 },
			{ 1200, 2400,  5000,  11000,  21000 },
			{ 1000, 2000,  4000,  11000,  20000 }
		},
		{
			// Currency type 1 (diamond)
			{ 0, 15, 20, 40, 60 },
			{ 0, 20, 30, 50, 70 },
			{ 0, 10, 15, 30, 50 },
			{ 0, 5,  10,  20,  30}
		}
	};
	
	// 选中的行展开，其上方的行上移、下方的行下移半个差值
	private void computeScrollOffsets(int selected, int count)
	{
		// half is half the height gained by expanding; with selected -1 every row gets +half, so
		// the collapsed list still starts level with an expanded first row.
		int half = ( panelRects[1][0][3] - panelRects[0][0][3] ) >> 1;
		for( int i = 0; i < selected; i++ )
		{
			// Example: collapsed 100, expanded 140, baseY 300, selected 1 gives half 20 and rows
			// at 280, 400, 520, 620.
			rowScrollY[i] = baseY + i * panelRects[0][0][3] - half;
		}
		if( selected >= 0 )
		{
			rowScrollY[selected] = baseY + selected * panelRects[0][0][3] ;
		}
		for( int i = selected + 1; i < count; i++ )
		{
			rowScrollY[i] = baseY + i * panelRects[0][0][3] + half;
		}
		// The negative of how far content (rows plus one expansion) overruns the list height, less
		// 50 pixels of extra travel; for example 4 rows of 100, +40, list 300 gives -140, then
		// -190.
		maxScroll = -( panelRects[1][0][3] - panelRects[0][0][3] + count * panelRects[0][0][3] - layoutRects[10][3] );
		maxScroll -= 50;
	}

	/**
	 * Draws a collapsed row centred on x 240 at destY, with its background, icon, text row and a
	 * buy or sold image chosen by slotEnabled of this row position.
	 */
	private void drawPlainRow(GraphicsGL gl, Image icon, int i, int destY)
	{
		iconLayout.setFrame(0);		
		iconLayout.draw( gl, 240, destY);														
		gl.drawImage(iconBgImage,panelRects[0][1][0]+240-4+(panelRects[0][1][2]>>1),destY+3+panelRects[0][1][1]+(panelRects[0][1][3]>>1),65552);
		gl.drawImage(icon, panelRects[0][1][0]+240-4+(panelRects[0][1][2]>>1),destY+3+panelRects[0][1][1]+(panelRects[0][1][3]>>1), 65552);
		
		if(titleImage!=null)
		{
			 GlTools.drawRegion( gl, titleImage, 0, slotOrder[i] * titleRowHeight, titleRowWidth, titleRowHeight, 0, 240 + panelRects[0][2][0] + (panelRects[0][2][2] >> 1), destY + panelRects[0][2][1] + (panelRects[0][2][3] >> 1), 65552 );
			 Image buyButton = slotEnabled[i] ? buyOnImage : buyOffImage;
			 gl.drawImage(buyButton, 240 + panelRects[0][3][0] + (panelRects[0][3][2] >> 1), destY + panelRects[0][3][1] + (panelRects[0][3][3] >> 1), 65552);
		}

	}

	/**
	 * Draws the expanded row: frame 1, scaled background and icon, its description row, the buy
	 * button with its press shift, and the price of each currency above zero.
	 */
	private void drawSelectedRow(GraphicsGL gl, Image icon, int i, int destY)
	{
		iconLayout.setFrame(1);
		iconLayout.draw( gl, 240, destY );

		// One scale, the icon rect width over the background image height, is applied to both
		// background and icon so they fill the rect together.
		float scaleX = (float)panelRects[1][1][2] / iconBgImage.getHeight();

		GlTools.drawRegion( gl, iconBgImage, 236 + panelRects[1][1][0] + ( panelRects[1][1][2] >> 1 ), destY + panelRects[1][1][1] + ( panelRects[1][1][3] >> 1 ), false, 0.0F, scaleX );
		GlTools.drawRegion( gl, icon, 236 + panelRects[1][1][0] + ( panelRects[1][1][2] >> 1 ), destY + panelRects[1][1][1] + ( panelRects[1][1][3] >> 1 ), false, 0.0F, scaleX );
		GlTools.drawRegion( gl, subtitleImage, 0, slotOrder[i] * bottomIconRowHeight, subtitleRowWidth, bottomIconRowHeight, 0, 240 + panelRects[1][2][0], destY + panelRects[1][2][1] + 14, 4097 );
		Image buyButton = slotEnabled[i] ? buyOnImage : buyOffImage;
		gl.drawImage( buyButton, 240 + panelRects[1][3][0] + ( panelRects[1][3][2] >> 1 ), destY + panelRects[1][3][1] + ( panelRects[1][3][3] >> 1 ) + flashOffsets[i], 65552 );
		// badgeValues is [currency][item], so prices come from the item shown in this row.
		if( badgeValues[CURRENCY_GOLD][slotOrder[i]] > 0 )
		{
			int rx = 240 + panelRects[1][4][0];
			int gy = destY + panelRects[1][4][1];			
			GlTools.drawRegion(gl,moneyIcon,0,0,moneyIconHalfWidth,moneyIconHeight,0,rx, gy,4352);
			Image image = goldCostDigits;
			int num = badgeValues[CURRENCY_GOLD][slotOrder[i]];
			DrawUtil.drawNumber(gl, image, num, rx, gy + ( panelRects[1][4][3] >> 1 ), 65537);			
		}
		if( badgeValues[CURRENCY_DIAMOND][slotOrder[i]] > 0 )
		{
			int rx = 240 + panelRects[1][5][0];
			int gy = destY + panelRects[1][5][1];	
			GlTools.drawRegion(gl,moneyIcon,moneyIconHalfWidth,0,moneyIconHalfWidth,moneyIconHeight,0,rx,gy, 4352);		
			Image image = diamondCostDigits;
			int num = badgeValues[CURRENCY_DIAMOND][slotOrder[i]];
			DrawUtil.drawNumber(gl, image, num, rx, gy + ( panelRects[1][5][3] >> 1 ), 65537);			
		}

	}

	// switchState() — transitions to a new state, loads images
	private void switchState(int target)
	{
		// Re-pressing the current tab does nothing, so its images are not reloaded.
		if( currentTab == target )
		{
			return;
		}
		// Each tab loads its own text sheets, so the old ones are destroyed and set to null; draw
		// code checks titleImage for null.
		if( null != titleImage )
		{
			titleImage.destroy();
		}
		if( null != subtitleImage )
		{
			subtitleImage.destroy();
		}
		titleImage = null;
		subtitleImage = null;
		switch( target )
		{
			case STATE_MENU:
				currentTab = target;
				// Sets the inherited paused flag before replacing this screen.
				paused = true;
				MainActivity.getGameView().setScreen( new MainMenuScreen() ); 
				break;
			case STATE_PROP:
				currentTab = target;
				// Action 0 of mainLayout is the props page and action 1 the list page shared by
				// weapon, accessory and pay tabs.
				mainLayout.setAction( 0, 0 ); 
				pendingScreen = 1;
				if( Settings.useGl )
				{
					MainActivity.getGameView().runOnGlThread( this, 16 ); 
				}
				else
				{
					loadResources();
				}
				// The sizes are read right after the load, so titleImage must already exist when
				// the call returns; the props title sheet has four rows.
				titleRowWidth = titleImage.getWidth();
				titleRowHeight = titleImage.getHeight() / 4;
				break;
			case STATE_WEAPON:
				currentTab = target;
				mainLayout.setAction( 1, 0 ); 
				enterWeaponMenu();
				scrollPos = 0;
				dragDelta = 0;
				flashOffsets = new int[4];
				// The prices shown in expanded rows follow the open tab.
				badgeValues = weaponPrices;
				selectedRow = -1;
				computeScrollOffsets( selectedRow, 4 );
				break;
			case STATE_ACCESSORY:
				currentTab = target;
				mainLayout.setAction( 1, 0 ); 
				enterAccessoryMenu();
				scrollPos = 0;
				dragDelta = 0;
				flashOffsets = new int[4];
				badgeValues = accessoryPrices;
				selectedRow = -1;
				computeScrollOffsets( selectedRow, 4 );
				break;
			case STATE_PAY:
				currentTab = target;
				mainLayout.setAction( 1, 0 ); 
				pendingScreen = 4;
				if( Settings.useGl )
				{
					MainActivity.getGameView().runOnGlThread( this, 16 ); 
				}
				else
				{
					loadResources();
				}
				titleRowWidth = titleImage.getWidth();
				// The pay text sheets have five rows, one per pay item.
				titleRowHeight = titleImage.getHeight() / 5;
				subtitleRowWidth = subtitleImage.getWidth();
				bottomIconRowHeight = subtitleImage.getHeight() / 5;
				selectedRow = -1;
				slotEnabled = null;
				slotEnabled = new boolean[5];
				rowScrollY = null;
				rowScrollY = new int[5];
				slotOrder = null;
				// Pay rows are never reordered, so row and item index are the same.
				slotOrder = new int[] { 0, 1, 2, 3, 4 };
				for( int i = 0; i < 5; i++ )
				{
					slotEnabled[i] = true;
				}
				computeScrollOffsets( selectedRow, 5 );
				scrollPos = 0;
				dragDelta = 0;
				flashOffsets = null;
				flashOffsets = new int[5];
				selectedRow = -1;
				computeScrollOffsets( selectedRow, 5 );
				break;
		}
	}

	
	/**
	 * Loads the weapon text sheets, builds the row arrays, marks owned weapons, orders buyable
	 * ones first and lays out the rows collapsed.
	 */
	private void enterWeaponMenu()
	{
		pendingScreen = 2;
		if( Settings.useGl )
		{
			MainActivity.getGameView().runOnGlThread( this, 16 ); 
		}
		else
		{
			loadResources();
		}
		titleRowWidth = titleImage.getWidth();
		titleRowHeight = titleImage.getHeight() / 4;
		subtitleRowWidth = subtitleImage.getWidth();
		bottomIconRowHeight = subtitleImage.getHeight() / 4;
		selectedRow = -1;
		slotEnabled = null;
		slotEnabled = new boolean[4];
		rowScrollY = null;
		rowScrollY = new int[4];
		slotOrder = null;
		slotOrder = new int[4];
		for( int i = 0; i < 4; i++ ) 
		{
			slotEnabled[i] = true;
		}
		// Thresholds: weapon 0 is owned when gameData[12] > 2, weapon 1 when [15] > 1, weapon 2
		// when [27] > 1, weapon 3 when [16] > 0.
		if( gameData[12] > 0 ) 
		{
			if( gameData[12] > 2 ) 
			{
				slotEnabled[0] = false;
			}
		}
		if( gameData[15] > 0 )
		{
			if( gameData[15] > 1 )
			{
				slotEnabled[1] = false;
			}
		}
		if( gameData[27] > 1 )
		{
			slotEnabled[2] = false;
		}
		if( gameData[16] > 0 )
		{
			slotEnabled[3] = false;
		}
		// 可购买的排在前面，已购买的排在后面
		Vector<Integer> v = new Vector<Integer>();
		// Buyable items keep their order at the front; owned ones keep theirs after them. For
		// example with 0 and 3 owned, slotOrder is {1,2,0,3}.
		int j = 0;
		for( int i = 0; i < slotEnabled.length; i++ )
		{
			if( slotEnabled[i] )
			{
				slotOrder[j] = i;
				j++;
			}
			else
			{
				v.add( i );
			}
		}
		int s = v.size();
		for( int i = 0; i < s; i++ )
		{
			slotOrder[j + i] = v.get( i );
		}
		v.clear();
		// slotEnabled becomes per row position: the first j rows are buyable. In the example above
		// it becomes {true,true,false,false}.
		for( int i = 0; i < slotEnabled.length; i++ )
		{
			if( i < j )
				slotEnabled[i] = true;
			else
				slotEnabled[i] = false;
		}
		computeScrollOffsets( selectedRow, 4 );
	}

	/**
	 * Same as enterWeaponMenu, for accessories and their ownership fields.
	 */
	private void enterAccessoryMenu()
	{
		pendingScreen = 3;

		if( Settings.useGl )
		{
			MainActivity.getGameView().runOnGlThread( this, 16 );
		}
		else
		{
			loadResources();
		}
		titleRowWidth = titleImage.getWidth();
		titleRowHeight = titleImage.getHeight() / 4;
		subtitleRowWidth = subtitleImage.getWidth();
		bottomIconRowHeight = subtitleImage.getHeight() / 4;
		selectedRow = -1;
		slotEnabled = null;
		slotEnabled = new boolean[4];
		rowScrollY = null;
		rowScrollY = new int[4];
		slotOrder = null;
		slotOrder = new int[4];
		for( int i = 0; i < 4; i++ )
		{
			slotEnabled[i] = true;
		}
		// gameData[18] of 1 marks item 0 owned and 2 marks items 0 and 1; gameData[21] does the
		// same for items 2 and 3.
		if( gameData[18] > 0 )
		{

			slotEnabled[0] = false;
			if( gameData[18] > 1 )
			{

				slotEnabled[1] = false;
			}
		}
		if( gameData[21] > 0 )
		{

			slotEnabled[2] = false;
			if( gameData[21] > 1 )
			{

				slotEnabled[3] = false;
			}

		}
		// 可购买的排在前面，已购买的排在后面
		Vector<Integer> v = new Vector<Integer>();
		int j = 0;
		for( int i = 0; i < slotEnabled.length; i++ )
		{
			if( slotEnabled[i] )
			{
				slotOrder[j] = i;
				j++;
			}
			else
			{
				v.add( i );
			}
		}
		int s = v.size();
		for( int i = 0; i < s; i++ )
		{
			slotOrder[j + i] = v.get( i );
		}
		v.clear();
		for( int i = 0; i < slotEnabled.length; i++ )
		{
			if( i < j )
				slotEnabled[i] = true;
			else
				slotEnabled[i] = false;
		}
		computeScrollOffsets( selectedRow, 4 );
	}

	/**
	 * Sets the inherited paused flag and replaces this screen with a new MainGameScreen.
	 */
	private void returnToMenu() {	
		
		paused = true;
		MainActivity.getGameView().setScreen(new MainGameScreen());

	}

	/**
	 * 按当前阶段加载图片资源
	 */
	@Override
	public final void loadResources() 
	{
		// Stage 0 loads everything shared and reads the save; stages 1-4 load one tab's text
		// sheets; stages 5-8 rebuild prop 0-3 images from the prop's current level.
		switch( pendingScreen )
		{
			default:
				break;
			case STATE_MENU:
			{
				menuButtons = new Image[2][5];
				iconsA = new Image[4];
				iconsP = new Image[4];
				payIcons = new Image[5];
				slotIcons = new Image[4];
				previewImages= new Image[3];

				blockDownImage = GlTools.createImage( "Shop/BlockDown.png", GL10.GL_LINEAR );
				blockUpImage = GlTools.createImage( "Shop/BlockUp.png", GL10.GL_LINEAR );

				buyImage = GlTools.createImage( "Shop/BtnBuy.png", GL10.GL_LINEAR );
				buyOnImage = GlTools.createImage( "Shop/BtnBuy0.png", GL10.GL_LINEAR );
				buyOffImage = GlTools.createImage( "Shop/BtnBuy1.png", GL10.GL_LINEAR );

				lineImage =GlTools.createImage( "Shop/Line1.png", GL10.GL_LINEAR );
				
				goldDigits = GlTools.createImage( "Public/Num8.png", GL10.GL_LINEAR );
				diamondDigits = GlTools.createImage( "Public/Num9.png", GL10.GL_LINEAR );
				goldCostDigits = GlTools.createImage( "Public/Num10.png", GL10.GL_LINEAR );
				diamondCostDigits = GlTools.createImage( "Public/Num11.png", GL10.GL_LINEAR );

				startImage = GlTools.createImage( "Shop/BtnStart.png", GL10.GL_LINEAR );
				boxImage = GlTools.createImage( "Shop/Box.png", GL10.GL_LINEAR );
				moneyIcon = GlTools.createImage( "Shop/IconMoney.png", GL10.GL_LINEAR );
				numberSheet = GlTools.createImage( "Public/Num7.png", GL10.GL_LINEAR );
				iconBgImage = GlTools.createImage( "Shop/IconBg.png", GL10.GL_LINEAR );
				itemBgImage = GlTools.createImage( "Shop/ItemBg.png", GL10.GL_LINEAR );
				weaponMaxImage =  GlTools.createImage( "Shop/Text/WeaponMax.png", GL10.GL_LINEAR );
				payMsgImage = GlTools.createImage( "Shop/Text/PayMsg.png", GL10.GL_LINEAR );
								
				// The save must be loaded before slotIcons and previewImages, whose file names use
				// the prop levels.
				GameSaver.load("GameInfo", GameConfig.instance);
				gameData = GameConfig.getValues();

				for( int i = 0; i < 2; i++ )
				{
					menuButtons[i][0] = GlTools.createImage( "Public/BtnMainMenu" + i + ".png", GL10.GL_LINEAR );
					menuButtons[i][1] = GlTools.createImage( "Public/BtnWeapen" + i + ".png", GL10.GL_LINEAR );
					menuButtons[i][2] = GlTools.createImage( "Public/BtnAccessories" + i + ".png", GL10.GL_LINEAR );
					menuButtons[i][3] = GlTools.createImage( "Public/BtnProps" + i + ".png", GL10.GL_LINEAR );
					menuButtons[i][4] = GlTools.createImage( "Public/BtnPay" + i + ".png", GL10.GL_LINEAR );					
				}
				for( int i = 0; i < 4; i++ )
				{
					iconsA[i] = GlTools.createImage( "Shop/IconA" + i + ".png", GL10.GL_LINEAR );
				}
				for( int i = 0; i < iconsP.length; i++ )
				{
					iconsP[i] = GlTools.createImage( "Shop/IconP" + i + ".png", GL10.GL_LINEAR );
				}
				for( int i = 0; i < payIcons.length; i++ )
				{
					payIcons[i] = GlTools.createImage( "Shop/IconPay" + i + ".png", GL10.GL_LINEAR );
				}

				slotIcons[0] = GlTools.createImage( "Shop/BtnWeapon" + gameData[8] + ".png", GL10.GL_LINEAR );
				slotIcons[1] = GlTools.createImage( "Shop/BtnBody" + gameData[9] + ".png", GL10.GL_LINEAR );
				slotIcons[2] = GlTools.createImage( "Shop/BtnShoes" + gameData[10] + ".png", GL10.GL_LINEAR );
				slotIcons[3] = GlTools.createImage( "Shop/BtnRocket" + gameData[11] + ".png", GL10.GL_LINEAR );
				
				previewImages[0]=GlTools.createImage( "Shop/Weapon" + gameData[8] + ".png", GL10.GL_LINEAR );
				previewImages[1]=GlTools.createImage( "Shop/Body" + gameData[9] + ".png", GL10.GL_LINEAR );
				previewImages[2]=GlTools.createImage( "Shop/Shoes" + gameData[10] + ".png", GL10.GL_LINEAR );
				
				// Both layouts exist only after this stage, and enter() reads its rects from them.
				mainLayout = new Animation( new AnimationData( "Shop/ShopUI.anu", DrawUtil.readLines( "Shop/ShopUI.txt" ), false ), 240, 400 );
				iconLayout = new Animation( new AnimationData( "Shop/CommodityStyle.anu", DrawUtil.readLines( "Shop/CommodityStyle.txt" ), false ), 0, 0 );
				
				SoundPlayer.playMusic( "Music/MainMenu.mp3" );			
				SoundPlayer.loadSound( "Sound/Btn.mp3" ); 
				SoundPlayer.loadSound( "Sound/BuyProps.mp3" ); 
				payButtonImages = new Image[5];
				payButtonImages[0] = GlTools.createImage( "Shop/BtnShopBuy3.png", GL10.GL_LINEAR );
				payButtonImages[1] = GlTools.createImage( "Shop/BtnShopBuy5.png", GL10.GL_LINEAR );
				payButtonImages[2] = GlTools.createImage( "Shop/BtnShopBuy1.png", GL10.GL_LINEAR );
				payButtonImages[3] = GlTools.createImage( "Shop/BtnShopBuy2.png", GL10.GL_LINEAR );
				payButtonImages[4] = GlTools.createImage( "Shop/BtnShopBuy2.png", GL10.GL_LINEAR );
				
				break;
			}
			case STATE_PROP:
			{
        		titleImage= GlTools.createImage( "Shop/Text/0.png", GL10.GL_LINEAR );
				break;
			}
			case STATE_WEAPON:
			{
        		titleImage= GlTools.createImage( "Shop/Text/2.png", GL10.GL_LINEAR );
        		subtitleImage= GlTools.createImage( "Shop/Text/3.png", GL10.GL_LINEAR );				
				break;
			}
			case STATE_ACCESSORY:
			{
        		titleImage= GlTools.createImage( "Shop/Text/4.png", GL10.GL_LINEAR );
        		subtitleImage= GlTools.createImage( "Shop/Text/5.png", GL10.GL_LINEAR );				
				break;
			}
			case STATE_PAY:
			{
        		titleImage= GlTools.createImage( "Shop/Text/6.png", GL10.GL_LINEAR );
        		subtitleImage= GlTools.createImage( "Shop/Text/7.png", GL10.GL_LINEAR );				
				break;
			}
			case 5:
				// The old textures are destroyed before new ones replace them in the same slots.
				slotIcons[0].destroy();
				previewImages[0].destroy();
				slotIcons[0]= GlTools.createImage( "Shop/BtnWeapon" + gameData[8] + ".png", GL10.GL_LINEAR );
				previewImages[0]=GlTools.createImage( "Shop/Weapon" + gameData[8] + ".png", GL10.GL_LINEAR );
				break;
			case 6:
				slotIcons[1].destroy();
				previewImages[1].destroy();
				slotIcons[1]= GlTools.createImage( "Shop/BtnBody" + gameData[9] + ".png", GL10.GL_LINEAR );
				previewImages[1]=GlTools.createImage( "Shop/Body" + gameData[9] + ".png", GL10.GL_LINEAR );	
				break;
			case 7:
				slotIcons[2].destroy();
				previewImages[2].destroy();
				slotIcons[2]= GlTools.createImage( "Shop/BtnShoes" + gameData[10] + ".png", GL10.GL_LINEAR );
				previewImages[2]=GlTools.createImage( "Shop/Shoes" + gameData[10] + ".png", GL10.GL_LINEAR );	
				break;
			case 8:
				slotIcons[3].destroy();
				slotIcons[3]= GlTools.createImage( "Shop/BtnRocket" + gameData[11] + ".png", GL10.GL_LINEAR );
				break;
		}
	}

	/**
	 * onPause() — pause main menu music
	 * 游戏暂停时，停止主菜单音乐
	 */
	@Override
	public final void onPause() 
	{
		SoundPlayer.pauseMusic( "Music/MainMenu.mp3" );
	}

	/**
	 * onResume() — resume main menu music
	 * 游戏重新开始时，继续播放主菜单音乐
	 */
	@Override
	public final void onResume() 
	{
		SoundPlayer.playMusic( "Music/MainMenu.mp3" );
	}
	
	@Override
	public final void update()
	{
		// While skipping is allowed only the tutorial updates: the flash does not fade and the sub
		// screen is frozen.
		if( TutorialScreen.getInstance().isSkipAllowed() )
		{
			TutorialScreen.getInstance().update();
		}
		else
		{
			if(flashAlpha>0){
				flashAlpha-=34;			
			}
			if( subScreenOpen )
			{
				subScreen.update();
			}

		}
	}

	/**
	 * Clears the flag before exit so no later touch or draw reaches the closing sub screen.
	 */
	public final void closeSubScreen()
	{
		subScreenOpen = false;
		subScreen.exit();
		subScreen = null;
	}
	
	/**
	 * 释放图片、动画和音乐资源
	 */
	@Override
	public final void releaseResources() 
	{
		// Destroys every image stage 0 created, plus any loaded text sheets, releases both layouts
		// and stops the music; gameData and the rect arrays are left for exit().
		blockUpImage.destroy();
		blockDownImage.destroy();

		buyImage.destroy();
		buyOnImage.destroy();
		buyOffImage.destroy();
		
		lineImage.destroy();

		goldDigits.destroy();
		diamondDigits.destroy();
		goldCostDigits.destroy();
		diamondCostDigits.destroy();
		
		startImage.destroy();
		boxImage.destroy();
		moneyIcon.destroy();
		numberSheet.destroy();
		iconBgImage.destroy();
		itemBgImage.destroy();
		weaponMaxImage.destroy();
		payMsgImage.destroy();
		if( null != titleImage )
		{
			titleImage.destroy();
		}
		if( null != subtitleImage )
		{
			subtitleImage.destroy();
		}	
		for(int i=0;i<menuButtons.length;i++)
		{
			for(int j=0;j<menuButtons[i].length;j++)
			{
				menuButtons[i][j].destroy();
				menuButtons[i][j] = null;
			}
			menuButtons[i] = null;
		}
		for(int i=0;i<slotIcons.length;i++)
		{
			slotIcons[i].destroy();
			slotIcons[i] = null;
		}	
		for(int i=0;i<iconsA.length;i++)
		{
			iconsA[i].destroy();
			iconsA[i] = null;
		}
		for(int i=0;i<iconsP.length;i++)
		{
			iconsP[i].destroy();
			iconsP[i] = null;
		}
		for(int i=0;i<payIcons.length;i++)
		{
			payIcons[i].destroy();
			payIcons[i] = null;
		}
		for(int i=0;i<previewImages.length;i++)
		{
			previewImages[i].destroy();
			previewImages[i] = null;
		}
		for(int i=0;i<payButtonImages.length;i++)
		{
			payButtonImages[i].destroy();
			payButtonImages[i] = null;
		}
		
		blockUpImage = null;
		blockDownImage = null;
		buyImage = null;
		buyOnImage = null;
		buyOffImage = null;
		lineImage = null;

		goldDigits = null;
		diamondDigits = null;
		goldCostDigits = null;
		diamondCostDigits = null;
		
		startImage = null;
		boxImage = null;
		moneyIcon = null;
		numberSheet = null;
		iconBgImage = null;
		itemBgImage = null;
		weaponMaxImage = null;
		payMsgImage = null;
		titleImage = null;
		subtitleImage = null; 
		menuButtons = null;
		slotIcons = null;
		iconsA = null;
		iconsP = null;
		payIcons = null;
		previewImages = null;
		mainLayout.release(); 
		mainLayout = null;
		iconLayout.release(); 
		iconLayout = null;
		AnimCache.clear();
		SoundPlayer.stopMusic( "Music/MainMenu.mp3" );
	}

	// exit() — releases state arrays and layout rects
	@Override
	public final void exit()
	{
		// Drops the arrays built in enter and switchState, so enter must run again before this
		// screen handles touches or draws.
		super.exit();
		slotEnabled = null;
		slotOrder = null;
		gameData = null;
		 pressOffsets = null;
		 flashOffsets = null;
		 rowScrollY = null;
		 badgeValues = null;
		for (int i = 0; i < buttonRects.length; i++)
		{
			 buttonRects[i] = null;
		}
		 buttonRects = null;
		for (int i = 0; i < layoutRects.length; i++)
		{
			 layoutRects[i] = null;
		}
		 layoutRects = null;
		for (int i = 0; i < panelRects.length; i++)
		{
			for (int j = 0; j < panelRects[i].length; j++)
			{
				 panelRects[i][j] = null;
			}
			 panelRects[i] = null;
		}
		panelRects = null;
		
		SoundPlayer.releaseSound( "Sound/BuyProps.mp3" );

	}
}
