/*
 * Runs the main menu: seven buttons (five actions plus sound and movement toggles) and a
 * stage-select panel for the start action. onDraw advances the intro state in stage and draws the
 * buttons, and onTouch acts on input only once stage is 3. phase chooses between the button list
 * (0) and the stage panel (1). While the tutorial's phase is not -1, it takes every touch. Shared
 * arrays such as offsets carry press feedback from onTouch to onDraw. loadResources must run
 * before enter, which reads rects and image sizes, and exit drops the per-visit arrays that enter
 * rebuilds.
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
import com.ly.cat.td.game.GameConfig;
import com.ly.cat.td.game.GameSaver;
import com.ly.cat.td.game.TutorialScreen;
import com.ly.cat.td.util.AssetLoader;
import com.ly.cat.td.util.HitTest;
import com.ly.cat.td.util.Settings;
import com.ly.cat.td.util.SoundPlayer;

import javax.microedition.khronos.opengles.GL10;

public final class MainMenuScreen extends BaseScreen {
	private Animation menuUi;
	private Animation stageUi;
	private Image text1Image;
	private Image text2Image;
	private Image startBtnImage;
	private Image endlessBtnImage;
	private Image helpBtnImage;
	private Image aboutBtnImage;
	private Image exitBtnImage;
	private Image soundOnImage;
	private Image soundOffImage;
	private Image moveOnImage;
	private Image moveOffImage;
	private Image btnBgNormal;
	private Image btnBgPressed;
	private Image btnTextNormal;
	private Image btnTextPressed;
	private Image titleImage;
	/**
	 * One rect per button. Index i runs action i through the identity map in actionIds[0]. Entries
	 * 5 and 6 are the sound and movement toggles.
	 */
	private int[][] buttonRects;
	private int[][] stageRects;
	/**
	 * Intro state read by onDraw. onTouch ignores input until it reaches 3.
	 */
	private int stage;
	/**
	 * 0 while the button list takes input, 1 while the stage panel is open over it.
	 */
	private int phase;
	private int selectedIndex;
	/**
	 * Update frames left for the locked-stage message. While it is positive, the panel draws the
	 * message instead of the stage buttons.
	 */
	private int lockMessageTimer;
	private int[] selection;
	/**
	 * Press feedback per button: 3 while a finger rests on it, otherwise 0. It becomes a scale for
	 * menu buttons and a vertical shift for stage buttons.
	 */
	private int[] offsets;
	private int[][] actionIds;
	private int textNormalWidth;
	private int textNormalFrameHeight;
	private int textPressedWidth;
	private int textPressedFrameHeight;
	private int[] slideOffsets;
	private int[] slideTargets;
	private int slideIndex;
	private int[] slideDistances;
	private int[] stepCounts;
	private int[] slideSteps;
	private int maxSlideStep;
	private static final String[] lockMessages = { "请先闯过迷惘之塔", "请先闯过勇气之塔" };
	private int animTick;
	// Areas around the stage panel; tapping one of them closes the panel
	private int[][] sideRects = new int[][] {
			{ 0, 0, 110, 800 }, 
			{ 370, 0, 110, 800 }, 
			{ 110, 0, 260, 233 }, 
			{ 110, 567, 260, 233 } 
	};

	public MainMenuScreen() {
		stage = 0;
		slideOffsets = new int[7];
		slideTargets = new int[] { 170, 125, 80, 40, 10, -10, 0 };
		slideIndex = 0;
		slideDistances = new int[] { 240, 195, 145, 90, 35, 10, -10, 0 };
		stepCounts = new int[8];
		slideSteps = new int[slideDistances.length];
		maxSlideStep = 0;
		animTick = 0;
	}

	@Override
	public final void enter() {
		// Must follow loadResources, since it reads rects from menuUi and stageUi and sizes from
		// the text images. Loading GameInfo last refreshes GameConfig, so the unlocked-stage count
		// in value 1 is current before the panel is drawn.
		super.enter();
		slideIndex = 0;
		for (int i = 0; i < slideSteps.length; i++) {
			slideSteps[i] = 0;
		}
		maxSlideStep = 0;
		animTick = 0;
		stage = 0;
		offsets = new int[7];
		selection = new int[2];
		actionIds = new int[2][];
		actionIds[0] = new int[] { 0, 1, 2, 3, 4, 5, 6 };
		buttonRects = new int[7][];
		for (int i = 0; i < 7; i++) {
			buttonRects[i] = menuUi.getRect(i, true);
			System.out.println("m_an2RectUI[i] x = " + buttonRects[i][0]
					+ " y = " + buttonRects[i][1] + " w = " + buttonRects[i][2]
					+ " h = " + buttonRects[i][3]);
		}
		stageRects = new int[3][];
		for (int i = 0; i < 3; i++) {
			stageRects[i] = stageUi.getRect(i, false);
		}
		// Each text image holds three stage labels stacked vertically, so a frame is a third of
		// its height.
		textNormalWidth = btnTextNormal.getWidth();
		textNormalFrameHeight = btnTextNormal.getHeight() / 3;
		textPressedWidth = btnTextPressed.getWidth();
		textPressedFrameHeight = btnTextPressed.getHeight() / 3;
		GameSaver.load("GameInfo", GameConfig.instance);
	}

	/**
	 * Handles touches on the stage panel. Offsets for the three stage buttons are cleared on every
	 * event, so the pressed look lasts only while the finger stays on a button.
	 */
	private void handleStageTouch(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		for (int i = 0; i < 3; i++) {
			offsets[i] = 0;
		}
		if (lockMessageTimer <= 0) {
			for (int i = 0; i < 3; i++) {
				int[] rect = stageRects[i];
				if (HitTest.contains(x, y, rect[0], rect[1], rect[2],
						rect[3])) {
					if (MotionEvent.ACTION_UP == action) {
						SoundPlayer.play("Sound/Btn.mp3");
						// Stages below GameConfig.getValue(1) are unlocked. For example, with a
						// value of 2, stages 0 and 1 start a game and stage 2 shows its lock
						// message.
						if (i < GameConfig.getValue(1)) {
							selectedIndex = i;
							// Config value 2 records the chosen stage and is written to GameInfo
							// before the shop screen opens.
							GameConfig.getValues()[2] = selectedIndex;
							GameSaver.save("GameInfo", GameConfig.instance);
							MainActivity.getGameView().resume();
							TutorialScreen tutorial = TutorialScreen
									.getInstance();
							if (tutorial.isSkipAllowed()) {
								tutorial.setPhase(11);
							}
							// paused is set true when leaving for a new game flow, and false when
							// opening Help or About, which hold this screen as their parent and
							// return to it.
							paused = true;
							MainActivity.getGameView().setScreen(
									new ShopScreen());
							break;
						}
						if (i < 3) {
							selectedIndex = i;
							// Locked stage: show its message for getFrameRate() update frames. Only
							// stages 1 and 2 have a message image.
							lockMessageTimer = MainActivity.getGameView().getFrameRate();
							break;
						}
						break;
					}
					offsets[i] = 3;
					break;
				}
				// An up event inside any side area sets phase 0, which closes the panel.
				for (int j = 0; j < sideRects.length; j++) {
					if (HitTest.contains(x, y, sideRects[j][0],
							sideRects[j][1], sideRects[j][2], sideRects[j][3])
							&& MotionEvent.ACTION_UP == action) {
						phase = 0;
					}
				}
			}
		} else {
			// Any touch while the lock message is visible dismisses it and does not reach the
			// stage buttons.
			lockMessageTimer = 0;
		}
	}

	@Override
	public final void onKey(KeyEvent event) {
	}

	@Override
	public final void onTouch(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		TutorialScreen tutorial = TutorialScreen.getInstance();
		// On release, the tutorial gets the tap position unless isTouchAt already reports that
		// point.
		if (action == MotionEvent.ACTION_UP) {
			if (!tutorial.isTouchAt(x, y)) {
				tutorial.setTouch(x, y);
			}
		}
		// While the tutorial is active, it consumes the event and the menu does not react.
		if (tutorial.phase != -1) {
			TutorialScreen.onTouchEvent(event);
			return;
		}
		if (stage == 3) {
			switch (phase) {
			case 0:
				// Clearing all offsets first means only the button currently under the finger is
				// enlarged.
				for (int i = 0; i < 7; i++) {
					offsets[i] = 0;
				}
				for (int i = 0; i < 7; i++) {
					int[] rect = buttonRects[i];
					if (HitTest.contains(x, y, rect[0], rect[1], rect[2],
							rect[3])) {
						// Only a release fires the action. Down and move just set offset 3, which
						// draws as scale 1.3.
						if (MotionEvent.ACTION_UP == action) {
							SoundPlayer.play("Sound/Btn.mp3");
							selection[0] = i;
							MainActivity.getGameView().resume();
							int actionId = actionIds[0][selection[0]];
							System.out.println("nIdx = " + actionId);
							switch (actionId) {
							case 0:
								// When the tutorial is enabled, Start goes straight to the game.
								// Otherwise it opens the stage panel.
								if (TutorialScreen.getInstance().isEnabled()) {
									paused = true;
									MainActivity.getGameView().setScreen(
											new MainGameScreen());
									break;
								} else {
									phase = 1;
									break;
								}

							case 1:
								AssetLoader
										.openLink("http://wapgame.189.cn/hd/yx?CAF=CHANNEL_ID");
								break;

							case 2:
								paused = false;
								MainActivity.getGameView().setScreen(
										new HelpScreen(this));
								break;

							case 3:
								paused = false;
								MainActivity.getGameView().setScreen(
										new AboutScreen(this));
								break;

							case 4:
								MainActivity.getGameView().finish();
								break;

							case 5:
								// The sound toggle goes through SoundPlayer, using the current
								// Settings.soundOn. The movement toggle flips its flag directly.
								SoundPlayer
										.setSoundEnabled(!Settings.soundOn);
								break;
							case 6:
								Settings.moveOn = !Settings.moveOn;
								break;
							}

						} else {
							offsets[i] = 3;
						}
						break;
					}
				}
				break;

			case 1:
				// Start (id 0) is the only action that sets phase 1, so the stage panel gets
				// touches only in that case.
				switch (actionIds[0][selection[0]]) {
				case 0:
					handleStageTouch(event);
					break;

				}
				break;
			}
		}
	}

	@Override
	public final void onDraw(GraphicsGL graphics) {
		menuUi.draw(graphics, 240, 400);
		switch (stage) {
		// Stage 0 jumps to 3 on the first frame, so the buttons become touchable after one draw.
		case 0:
			stage = 3;
			break;
		case 1:
			int[] rect = buttonRects[5];
			graphics.drawImage(
					Settings.soundOn ? soundOnImage : soundOffImage, rect[0]
							+ slideOffsets[slideIndex], rect[1]
							+ offsets[5] + slideTargets[slideIndex],
					4097);
			rect = buttonRects[6];
			graphics.drawImage(
					Settings.moveOn ? moveOnImage : moveOffImage, rect[0]
							+ slideOffsets[slideIndex], rect[1]
							+ offsets[6] + slideTargets[slideIndex],
					4097);
			slideIndex++;
			if (slideIndex >= slideTargets.length) {
				stage = 2;
			}
			break;
		case 2:
			rect = buttonRects[0];
			graphics.drawImage(startBtnImage, rect[0]
					+ slideDistances[slideSteps[0]], rect[1] + offsets[0],
					4097);
			rect = buttonRects[1];
			graphics.drawImage(endlessBtnImage, rect[0]
					+ slideDistances[slideSteps[1]], rect[1] + offsets[1],
					4097);
			rect = buttonRects[2];
			graphics.drawImage(helpBtnImage, rect[0]
					+ slideDistances[slideSteps[2]], rect[1] + offsets[2],
					4097);
			rect = buttonRects[3];
			graphics.drawImage(aboutBtnImage, rect[0]
					+ slideDistances[slideSteps[3]], rect[1] + offsets[3],
					4097);
			rect = buttonRects[4];
			graphics.drawImage(exitBtnImage, rect[0]
					+ slideDistances[slideSteps[4]], rect[1] + offsets[4],
					4097);
			rect = buttonRects[5];
			graphics.drawImage(Settings.soundOn ? soundOnImage : soundOffImage,
					rect[0], rect[1] + offsets[5], 4097);
			rect = buttonRects[6];
			graphics.drawImage(Settings.moveOn ? moveOnImage : moveOffImage,
					rect[0], rect[1] + offsets[6], 4097);
			for (int i = 0; i <= maxSlideStep; i++) {
				if (i < slideSteps.length) {
					if (slideSteps[i] < slideSteps.length - 1) {
						slideSteps[i]++;
					}
					if (slideSteps[i] > 1) {
						maxSlideStep = i + 1;
					}
				}
			}
			if (maxSlideStep >= slideDistances.length - 1
					&& slideDistances[slideSteps[4]] == 0) {
				stage = 3;
				menuUi.setAction(1, 1);
			}
			break;
		case 3:
			// Each button is drawn about its rect centre, scaled by offsets/10 + 1: 1.0 at rest,
			// 1.3 when pressed with offset 3.
			rect = buttonRects[0];
			GlTools.drawRegion(graphics, startBtnImage, rect[0]
					+ rect[2] / 2, rect[1] + rect[3] / 2, false,
					0f, offsets[0] / 10f + 1f);
			rect = buttonRects[1];
			GlTools.drawRegion(graphics, endlessBtnImage, rect[0]
					+ rect[2] / 2, rect[1] + rect[3] / 2, false,
					0f, offsets[1] / 10f + 1f);
			rect = buttonRects[2];
			GlTools.drawRegion(graphics, helpBtnImage, rect[0]
					+ rect[2] / 2, rect[1] + rect[3] / 2, false,
					0f, offsets[2] / 10f + 1f);
			rect = buttonRects[3];
			GlTools.drawRegion(graphics, aboutBtnImage, rect[0]
					+ rect[2] / 2, rect[1] + rect[3] / 2, false,
					0f, offsets[3] / 10f + 1f);
			rect = buttonRects[4];
			GlTools.drawRegion(graphics, exitBtnImage, rect[0]
					+ rect[2] / 2, rect[1] + rect[3] / 2, false,
					0f, offsets[4] / 10f + 1f);
			rect = buttonRects[5];
			GlTools.drawRegion(graphics,
					Settings.soundOn ? soundOnImage : soundOffImage, rect[0]
							+ rect[2] / 2, rect[1] + rect[3] / 2, false,
					0f, offsets[5] / 10f + 1f);
			rect = buttonRects[6];
			GlTools.drawRegion(graphics, Settings.moveOn ? moveOnImage : moveOffImage, rect[0]
					+ rect[2] / 2, rect[1] + rect[3] / 2, false,
					0f, offsets[6] / 10f + 1f);
			break;
		}
		switch (phase) {
		case 1:
			switch (actionIds[0][selection[0]]) {
			case 0:
				stageUi.draw(graphics, 333, 430);
				// selectedIndex 1 shows text1Image and 2 shows text2Image. Stage 0 has no message
				// image.
				if (lockMessageTimer > 0) {
					if (selectedIndex == 1) {
						graphics.drawImage(text1Image, 240, 400, 65552);
					} else if (selectedIndex == 2) {
						graphics.drawImage(text2Image, 240, 400, 65552);
					}
				} else {
					// Each stage button sits at its rect centre. Its label is row i of the text
					// image. For example, with a frame height of 40, stage 2 takes source y 80.
					// Unlocked stages use the pressed background and text.
					for (int i = 0; i < 3; i++) {
						int[] rect = stageRects[i];
						int x = rect[0] + (rect[2] >> 1);
						int y = rect[1] + (rect[3] >> 1);
						if (i < GameConfig.getValue(1)) {
							graphics.drawImage(btnBgPressed, x, y
									+ offsets[i], 65552);
							GlTools.drawRegion(graphics, btnTextPressed, 0,
									textPressedFrameHeight * i, textPressedWidth,
									textPressedFrameHeight, 0, x, y
											+ offsets[i], 65552);
						} else {
							graphics.drawImage(btnBgNormal, x, y
									+ offsets[i], 65552);
							GlTools.drawRegion(graphics, btnTextNormal, 0,
									textNormalFrameHeight * i, textNormalWidth,
									textNormalFrameHeight, 0, x, y
											+ offsets[i], 65552);
						}
					}
				}
				break;
			}
			break;
		}
		// The tutorial is drawn last, so it overlays the menu and the panel.
		if (TutorialScreen.getInstance().isStartState()) {
			TutorialScreen.getInstance().render(graphics);
		}
	}

	@Override
	public final void exit() {
		super.exit();
		offsets = null;
		selection = null;
		for (int i = 0; i < actionIds.length; i++) {
			actionIds[i] = null;
		}
		actionIds = null;
		for (int i = 0; i < buttonRects.length; i++) {
			buttonRects[i] = null;
		}
		buttonRects = null;
		for (int i = 0; i < stageRects.length; i++) {
			stageRects[i] = null;
		}
		stageRects = null;
	}

	@Override
	public final void loadResources() {
		startBtnImage = GlTools.createImage("MainMenu/BtnStart.png", GL10.GL_LINEAR);
		endlessBtnImage = GlTools.createImage("MainMenu/BtnEndless.png", GL10.GL_LINEAR);
		helpBtnImage = GlTools.createImage("MainMenu/BtnHelp.png", GL10.GL_LINEAR);
		aboutBtnImage = GlTools.createImage("MainMenu/BtnAbout.png", GL10.GL_LINEAR);
		exitBtnImage = GlTools.createImage("MainMenu/BtnExit.png", GL10.GL_LINEAR);
		soundOffImage = GlTools.createImage("Public/BtnSound00.png", GL10.GL_LINEAR);
		soundOnImage = GlTools.createImage("Public/BtnSound01.png", GL10.GL_LINEAR);
		btnBgNormal = GlTools.createImage("MainMenu/BtnBg0.png", GL10.GL_LINEAR);
		btnBgPressed = GlTools.createImage("MainMenu/BtnBg1.png", GL10.GL_LINEAR);
		btnTextNormal = GlTools.createImage("MainMenu/BtnText0.png", GL10.GL_LINEAR);
		btnTextPressed = GlTools.createImage("MainMenu/BtnText1.png", GL10.GL_LINEAR);
		moveOffImage = GlTools.createImage("Public/BtnMove0.png", GL10.GL_LINEAR);
		moveOnImage = GlTools.createImage("Public/BtnMove1.png", GL10.GL_LINEAR);
		titleImage = GlTools.createImage("MainMenu/Title.png", GL10.GL_LINEAR);
		text1Image = GlTools.createImage("MainMenu/Text1.png", GL10.GL_LINEAR);
		text2Image = GlTools.createImage("MainMenu/Text2.png", GL10.GL_LINEAR);
		menuUi = new Animation(new AnimationData("MainMenu/MainMenuUI.anu",
				DrawUtil.readLines("MainMenu/MainMenuUI.txt"), false), 240, 400);
		menuUi.setAction(0, -1);
		stageUi = new Animation(new AnimationData("MainMenu/StageUI.anu",
				DrawUtil.readLines("MainMenu/StageUI.txt"), false), 240, 400);
		SoundPlayer.stopMusic("Music/MainMenu.mp3");
		SoundPlayer.stopMusic("Music/BossBack.mp3");
		SoundPlayer.playMusic("Music/MainMenu.mp3");
		SoundPlayer.loadSound("Sound/Btn.mp3");
	}

	@Override
	public final void releaseResources() {
		text1Image.destroy();
		text2Image.destroy();
		startBtnImage.destroy();
		endlessBtnImage.destroy();
		helpBtnImage.destroy();
		aboutBtnImage.destroy();
		exitBtnImage.destroy();
		soundOffImage.destroy();
		soundOnImage.destroy();
		btnBgNormal.destroy();
		btnBgPressed.destroy();
		btnTextNormal.destroy();
		btnTextPressed.destroy();
		text1Image = null;
		text2Image = null;
		startBtnImage = null;
		endlessBtnImage = null;
		helpBtnImage = null;
		aboutBtnImage = null;
		exitBtnImage = null;
		soundOffImage = null;
		soundOnImage = null;
		btnBgNormal = null;
		btnBgPressed = null;
		btnTextNormal = null;
		btnTextPressed = null;
		moveOffImage.destroy();
		moveOnImage.destroy();
		titleImage.destroy();
		moveOffImage = null;
		moveOnImage = null;
		titleImage = null;
		menuUi.release();
		menuUi = null;
		stageUi.release();
		stageUi = null;
		AnimCache.clear();
		SoundPlayer.releaseMusic("Music/MainMenu.mp3");
	}

	@Override
	public final void update() {
		TutorialScreen tutorial = TutorialScreen.getInstance();
		// While the tutorial's start state runs, the menu does not update, so lockMessageTimer does not
		// count down.
		if (tutorial.isStartState()) {
			tutorial.update();
			return;
		}
		// Counts down once per update, so a timer set from a frame rate of 30 hides the message
		// after 30 updates unless a touch clears it first.
		if (lockMessageTimer > 0) {
			lockMessageTimer--;
		}
		subState++;
	}

	@Override
	public final void onPause() {
		SoundPlayer.stopMusic("Music/MainMenu.mp3");
	}

	@Override
	public final void onResume() {
		SoundPlayer.playMusic("Music/MainMenu.mp3");
	}
}
