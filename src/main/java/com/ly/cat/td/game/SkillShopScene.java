/*
 * A modal overlay over the running game for the selected prop 0 to 2 taken from MainGameScreen,
 * where 2 is revive. It prompts the player, checks the player's stock, routes to a purchase
 * sub-screen when the stock is short, and then activates the role's skill. The phase field drives
 * both render and update: 0 is a timed two-button prompt, 1 checks stock, 2 and 6 show a
 * two-button panel, 3 shows the purchase page, 4 waits for onResult, 5 runs the skill and -1 hides
 * the scene. Taps arrive through setTouch and are cleared once consumed, so one tap acts once.
 */
package com.ly.cat.td.game;

import com.obvetor.framework.GlTools;
import com.obvetor.framework.GraphicsGL;
import com.obvetor.framework.Image;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.base.Sprite;
import com.ly.cat.td.util.HitTest;
import com.ly.cat.td.util.Settings;
import com.ly.cat.td.anim.Animation;
import com.ly.cat.td.anim.AnimationData;
import com.ly.cat.td.dialog.DialogCallback;
import com.ly.cat.td.screen.MainGameScreen;

import javax.microedition.khronos.opengles.GL10;

/**
 * 游戏关卡周围商店
 */
public final class SkillShopScene extends Sprite implements DialogCallback {
	private static int fadeFrames = 35;

	/** 当前游戏状态 */
	public int phase = -1;
	/** 触屏点信息 */
	private int touchX, touchY;
	/** 界面所需图片 */
	private Image loseStrImage, rectDownImage, rectUpImage, groundImage,
			blockImage, textImage1, topButtonImage, bottomButtonImage,
			bigBlockImage, textImage0;

	/** 图标 */
	private Image[] itemIcons = new Image[4];

	// Message 弹出框的提示信息
	private String[] messages = { "您将被岩浆淹没，是否使用火箭帮你逃离困境？",
			"您没有足够的道具，是否购买？",
			"您没有足够的宝石，是否购买？",
			"您血量过低，是否花费50个宝石，信春哥满血复活？", "购买成功", "购买失败" };

	/** 屏幕中的偏移量 */
	private int blockX, blockY, bigBlockX, bigBlockY;
	/** 矩形块宽，高 */
	private int blockWidth, blockHeight, bigBlockWidth, bigBlockHeight;

	/** 按钮 */
	private int[] buyButtonRect = new int[4], rightButtonRect = new int[4],
			leftBigRect = new int[4], rightBigRect = new int[4];

	/** 响应时间 */
	private long startTime;
	/** 响应限时 */
	private int timeLimit = 5000;

	/**
	 * Supplies the selected prop and hosts the purchase sub-screen.
	 */
	private MainGameScreen shopController;

	/**
	 * Set to 0 when the timed prompt opens and again on each skill tick.
	 */
	public int stage;

	private Image titleImage;
	/** 标题宽，单帧高 */
	private int titleWidth, titleFrameHeight;

	/**
	 * Sizes payIcons and splits titleImage into this many equal-height frames.
	 */
	private int itemCount = 5;// 道具种类总数
	private Image[] payIcons = new Image[itemCount];

	/**
	 * Values from GameConfig: slot 4 is gems, slots 5 and 6 are the counts checked for props 0 and
	 * 1, and slot 7 is incremented by a tag 6 purchase.
	 */
	private int[] playerInfo = GameConfig.getValues();// 4 宝石，7 是否完成复活
	private Image[] buyButtons = new Image[5];// 购买按钮

	private Image iconBg;

	private Image restartImage;

	private int[] buyRect = new int[4], restartRect = new int[4];// 购买，重新开始

	/** 是否已经支付了 */
	private boolean hasPaid, payFailed;

	/**
	 * While true, exitState skips landing the role for prop 1; exitState clears it.
	 */
	public boolean waiting;

	private Animation commodityAnim;

	public SkillShopScene() {
		shopController = MainGameScreen.getInstance();
		// With GL, runOnGlThread replaces the direct loadResources call, so the images may still
		// be null just after construction; the draw code checks blockImage and topButtonImage for
		// null.
		if (Settings.useGl) {
			MainActivity.getGameView().runOnGlThread(this, 16);
		} else {
			loadResources();
		}
	}

	public static SkillShopScene getInstance() {
		return GameEngine.getSkillShop();
	}

	/**
	 * Dims the whole 480x800 screen, then draws the small panel, the chosen icon and two buttons.
	 * Both buttons come from one text image: the left half for the top button and the right half
	 * for the bottom one.
	 */
	private void drawPanel(GraphicsGL g, int iconIdx) {
		g.setColor(0x66222222);
		g.fillRect(0, 0, 480, 800);
		if (Settings.useGl) {
			// Under GL, resets the tint to opaque white after each translucent fill, so the
			// following images are not tinted.
			g.setColor(-1);
		}
		if (null != blockImage) {
			g.drawImage(blockImage, blockX, blockY, 4097);
		}
		g.drawImage(itemIcons[iconIdx], 240, blockY + 40, 65552);
		int[] b = buyButtonRect;
		g.setColor(0x22f7f7f7);
		g.fillRect(blockX, blockY, blockWidth, blockHeight - 10);
		if (Settings.useGl) {
			g.setColor(-1);
		}
		if (null != topButtonImage) {
			GlTools.drawRegion(g, topButtonImage, 0, 0, b[2], b[3],
					0, b[0], b[1], 4097);
			b = rightButtonRect;
			GlTools.drawRegion(g, bottomButtonImage, b[2], 0, b[2], b[3],
					0, b[0], b[1], 4097);
		}
	}

	/**
	 * Uses the same layout as drawPanel on the big panel, adding a countdown bar.
	 */
	private void drawTimedPanel(GraphicsGL g, final int iconIdx) {
		g.setColor(0x66222222);
		g.fillRect(0, 0, 480, 800);
		if (Settings.useGl) {
			g.setColor(-1);
		}
		if (null != blockImage) {
			g.drawImage(bigBlockImage, bigBlockX, bigBlockY, 4097);
		}
		g.drawImage(loseStrImage, 240, bigBlockY + 50, 4112);

		// 响应时间条
		long currTime = MainActivity.getGameView().getTime();
		long fullWidth = rectUpImage.getWidth();
		// The bar shrinks linearly with elapsed time. With a 5000 ms limit, a 200-pixel bar and
		// 1250 ms elapsed, xOff = (3750*200)/5000 = 150.
		int xOff = (int) ((timeLimit - (currTime - startTime)) * fullWidth)
				/ timeLimit;
		g.drawImage(rectDownImage,
				240 - rectDownImage.getWidth() / 2, bigBlockY + 110, 4097);
		g.drawRegion(rectUpImage, 0, 0, xOff,
				rectUpImage.getHeight(), 0,
				240 - rectDownImage.getWidth() / 2,
				bigBlockY + 110, 4097);
		g.drawImage(itemIcons[iconIdx], 240, bigBlockY + 215, 65552);
		int[] b = leftBigRect;
		g.setColor(0x22f7f7f7);
		g.fillRect(bigBlockX, bigBlockY, bigBlockWidth, bigBlockHeight - 10);
		if (Settings.useGl) {
			g.setColor(-1);
		}
		if (null != topButtonImage) {
			GlTools.drawRegion(g, topButtonImage, 0, 0, b[2], b[3],
					0, b[0], b[1], 4097);
			b = rightBigRect;
			GlTools.drawRegion(g, bottomButtonImage, b[2], 0, b[2], b[3],
					0, b[0], b[1], 4097);
		}
	}

	private void clearTouch() {
		// -1 moves the point off the buttons, so a consumed tap cannot fire again.
		touchX = -1;
		touchY = -1;
	}

	/**
	 * 判断一下购买按钮是否被点中
	 */
	private boolean hitBuyButton() {
		boolean pressed = HitTest.contains(touchX, touchY, buyButtonRect[0],
				buyButtonRect[1], buyButtonRect[2], buyButtonRect[3]);
		if (pressed) {
			clearTouch();
		}
		return pressed;
	}

	/**
	 * 判断右侧按钮是否被点中
	 */
	private boolean hitRestartButton() {
		boolean pressed = HitTest.contains(touchX, touchY, rightButtonRect[0],
				rightButtonRect[1], rightButtonRect[2], rightButtonRect[3]);
		if (pressed) {
			clearTouch();
		}
		return pressed;
	}

	/**
	 * 从商店中退出
	 */
	private void exitState() {
		// Lands the role for prop 2, and for prop 1 only when not waiting. It then clears the
		// selection, hides the scene and resumes the game.
		switch (shopController.getSelectedProp()) {
		case 1:
			if (!waiting) {
				GameEngine.getRole().land();
			}
			break;
		case 2:
			GameEngine.getRole().land();
			break;
		}
		shopController.setSelectedProp(-1);
		setPhase(-1);
		GameEngine.getInstance().setPaused(false);
		waiting = false;
	}

	/**
	 * 设置当前游戏状态
	 * 
	 * @param p
	 *            新游戏状态
	 */
	public void setPhase(final int p) {
		// Entry actions for each phase: 0 stamps the prompt start and pauses, 2 pauses, 4 resets
		// the payment flags and opens the sub-screen, and 5 resets the role's phase for prop 0.
		phase = p;
		switch (phase) {
		case 0: {
			startTime = MainActivity.getGameView().getTime(); // 记录响应开始时间
			GameEngine.getInstance().setPaused(true); // 运行时会被挂起
			stage = 0;
			break;
		}
		case 1: {
			break;
		}
		case 2: {
			// 向用户展示商店
			GameEngine.getInstance().setPaused(true);
			break;
		}
		case 4: {// 购买道具
			hasPaid = false;
			payFailed = false;
			// The sub-screen type per prop is 0 -> 3, 1 -> 4 and 2 -> 2. These match the onResult
			// tags, so buying for prop 0 credits slot 5, the very count that phase 1 checks.
			int shopType = 0;
			switch (shopController.getSelectedProp()) {
			case 0:
				shopType = 3;
				break;
			case 1:
				shopType = 4;
				break;
			case 2:
				// 复活
				shopType = 2;
				break;
			}

			shopController.startSubScreen(shopType);
		}
			break;
		case 5: {
			if (shopController.getSelectedProp() == 0) {
				GameEngine.getRole().setPhase(0);
			}
		}
			break;
		case 6:
			break;
		}
	}

	/**
	 * 设置触屏点信息
	 * 
	 * @param touchX
	 *            触屏点X
	 * @param touchY
	 *            触屏点Y
	 */
	public void setTouch(final int touchX, final int touchY) {
		this.touchX = touchX;
		this.touchY = touchY;
	}

	/**
	 * 绘制界面
	 * 
	 * @param g
	 *            绘图上下文
	 */
	public void render(final GraphicsGL g) {
		int index = 0;
		switch (phase) {
		case 0:
			// The timed prompt draws only for props 1 and 2.
			if (shopController.getSelectedProp() == 1) {
				drawTimedPanel(g, 0);
			} else if (shopController.getSelectedProp() == 2) {
				drawTimedPanel(g, 3);
			}
			break;
		case 2:
			if (shopController.getSelectedProp() == 0
					|| shopController.getSelectedProp() == 1)
				drawPanel(g, 1);
			else if (shopController.getSelectedProp() == 2)
				drawPanel(g, 2);
			break;
		case 3:
			for (int i = 0; i < 2; i++) {
				// Tiles the ground image twice horizontally.
				g.drawImage(groundImage, i * groundImage.getWidth(), 0, 4097);
			}
			if (null != blockImage) {
				g.drawImage(bigBlockImage, 240, 400, 65552);
			}
			// Props 0, 1 and 2 map to index 3, 4 and 2, which picks the pay icon, the title frame
			// and the buy button. For example, prop 1 draws the title strip from y = 4 *
			// titleFrameHeight.
			if (shopController.getSelectedProp() == 0) {
				index = 3;
			} else if (shopController.getSelectedProp() == 1) {
				index = 4;
			} else if (shopController.getSelectedProp() == 2) {
				index = 2;
			}
			Image iconBmp = payIcons[index];
			System.out.println("nIdx = " + index);
			g.drawImage(iconBmp, 240, 300, 65552);
			// 绘制要购买的道具名称
			g.drawRegion(titleImage, 0, index * titleFrameHeight,
					titleWidth, titleFrameHeight, 0, 240, 400, 65552);
			g.drawImage(buyButtons[index], buyRect[0], buyRect[1], 4097);
			// 重新开始按钮
			g.drawImage(restartImage, restartRect[0], restartRect[1], 4097);
			break;
		case 5:
			// Phase 5 hands drawing over to the role's skill.
			GameEngine.getRole().drawSkill(g);
			break;
		case 6:
			drawPanel(g, 3);
			break;
		}
	}

	@Override
	public void onResult(final boolean isSuccess, int tag) {
		// Credits the purchase by tag and saves, then sets hasPaid or payFailed. update reads
		// these flags in phase 4 to go on to the skill or to exit.
		if (isSuccess) {
			switch (tag) {
			case 2:// 宝石
				playerInfo[4] += 100;
				break;
			case 3:
				// Tags 3 and 4 add five to the counts that phase 1 checks for props 0 and 1.
				playerInfo[5] += 5;
				break;
			case 4:
				playerInfo[6] += 5;
				break;
			case 6:
				++playerInfo[7];
				break;
			}
			// Saved right after crediting, so a purchase persists even if the skill never runs.
			GameSaver.save("GameInfo", GameConfig.instance);
			hasPaid = true;
			payFailed = false;
		} else {
			hasPaid = false;
			payFailed = true;
		}
		// The sub-screen is closed whatever the result.
		shopController.closeSubScreen();

	}

	/**
	 * 调整数据
	 */
	public void update() {
		int i = 0;
		boolean longtime = false;
		switch (phase) {
		case 0: // 超时返回
		{
			long currTime = MainActivity.getGameView().getTime();
			// 超时返回
			if (currTime - startTime > timeLimit) {
				exitState();
				break;
			}
			// The left big button accepts and moves to the stock check; the right big button
			// declines.
			if (HitTest.contains(touchX, touchY, leftBigRect[0], leftBigRect[1],
					leftBigRect[2], leftBigRect[3])) {
				clearTouch();
				longtime = true;
			} else {
				longtime = false;
			}
			if (longtime) {
				setPhase(1);
				return;
			}
			if (HitTest.contains(touchX, touchY, rightBigRect[0], rightBigRect[1],
					rightBigRect[2], rightBigRect[3])) {
				clearTouch();
				longtime = true;
			} else {
				longtime = false;
			}
			if (longtime) {
				exitState();
			}
			break;
		}
		case 1: // 判断是否有足够的道具 如果没有购买道具
		{
			// Revive needs more than 50 gems. For example, 60 gems gives 10 and passes, while
			// exactly 50 gives 0 and opens the shop.
			int resultNum = 0;
			switch (shopController.getSelectedProp()) {
			case 0:
				resultNum = playerInfo[5];
				break;
			case 1:
				resultNum = playerInfo[6];
				break;
			case 2:
				resultNum = playerInfo[4] - 50;
				break;
			}
			// Tutorial mode passes the check regardless of stock.
			if (resultNum > 0
					|| TutorialScreen.getInstance().isEnabled()) {
				setPhase(5);
			} else {
				setPhase(2);
			}
			break;
		}
		case 2: {
			// 向用户展示商店
			if (hitBuyButton()) {
				setPhase(3);
			} else if (hitRestartButton()) {
				exitState();
			}
			break;
		}
		case 3: {// 判断购买按钮和重新开始按钮是否被点中
			// 判断购买按钮
			if (HitTest.contains(touchX, touchY, buyRect[0], buyRect[1],
					buyRect[2], buyRect[3])) {
				clearTouch();
				i = 1;
			} else {
				i = 0;
			}
			if (i != 0) {
				setPhase(4);
				return;
			}

			// 判断重新开始按钮
			if (HitTest.contains(touchX, touchY, restartRect[0],
					restartRect[1], restartRect[2], restartRect[3])) {
				clearTouch();
				i = 1;
			} else {
				i = 0;
			}
			if (i != 0) {
				exitState();
			}
			break;
		}
		case 4: {
			// Waits until onResult sets a flag. Both flags are cleared before leaving, so an old
			// result cannot act twice.
			if (hasPaid) {
				hasPaid = false;
				payFailed = false;
				setPhase(5);
			} else if (payFailed) {
				hasPaid = false;
				payFailed = false;
				exitState();
			}
			break;
		}
		case 5: {
			// Runs on every tick while in phase 5. update never leaves phase 5 itself;
			// consumeRevive sets phase -1.
			GameEngine.getRole().activateSkill();
			stage = 0;
			break;
		}
		case 6: // 抉择是否购买或复活
			if (hitBuyButton()) {
				setPhase(1);
			} else if (hitRestartButton()) {
				exitState();
			}
			break;
		}
	}

	/**
	 * 加载所需资源图片
	 */
	@Override
	public void loadResources() {
		groundImage = GlTools.createImage(
				"MainGame/Skill/SkillShopGround.png", GL10.GL_LINEAR);
		loseStrImage = GlTools.createImage("MainGame/Skill/LoseStr.png",
				GL10.GL_LINEAR);
		rectDownImage = GlTools.createImage("MainGame/Skill/RectDown.png",
				GL10.GL_LINEAR);
		rectUpImage = GlTools
				.createImage("MainGame/Skill/RectUp.png", GL10.GL_LINEAR);
		itemIcons[0] = GlTools
				.createImage("MainGame/Skill/IsUsuRocket.png", GL10.GL_LINEAR);
		itemIcons[1] = GlTools
				.createImage("MainGame/Skill/NoItem.png", GL10.GL_LINEAR);
		itemIcons[2] = GlTools
				.createImage("MainGame/Skill/NoJewel.png", GL10.GL_LINEAR);
		itemIcons[3] = GlTools
				.createImage("MainGame/Skill/IsReLife.png", GL10.GL_LINEAR);

		blockImage = GlTools.createImage("MainGame/Guide/Block.png", GL10.GL_LINEAR);
		blockWidth = blockImage.getWidth();
		blockHeight = blockImage.getHeight();
		// Panels are centred on the 480-wide screen, so a 300-wide block gives blockX 90.
		blockX = 480 / 2 - blockWidth / 2;
		blockY = 266;
		bigBlockImage = GlTools.createImage("MainGame/Skill/BigBlock.png",
				GL10.GL_LINEAR);
		bigBlockWidth = bigBlockImage.getWidth();
		bigBlockHeight = bigBlockImage.getHeight();
		bigBlockX = 480 / 2 - bigBlockWidth / 2;
		bigBlockY = 166;
		textImage1 = GlTools.createImage("Public/Text1.png", GL10.GL_LINEAR);
		textImage0 = GlTools.createImage("Public/Text0.png", GL10.GL_LINEAR);
		// 左侧右侧
		topButtonImage = textImage1;
		bottomButtonImage = textImage1;

		// Each button is half the text image wide because the image holds both halves side by
		// side. Buttons sit 30 px in from the panel sides and 60 px (small panel) or 90 px (big
		// panel) above its bottom.
		buyButtonRect[2] = textImage1.getWidth() / 2;
		buyButtonRect[3] = textImage1.getHeight();
		buyButtonRect[0] = blockX + 30;
		buyButtonRect[1] = blockY + blockHeight - 60;

		rightButtonRect[2] = textImage1.getWidth() / 2;
		rightButtonRect[3] = textImage1.getHeight();
		rightButtonRect[0] = blockX + blockWidth - rightButtonRect[2] - 30;
		rightButtonRect[1] = blockY + blockHeight - 60;
		// 大button
		leftBigRect[2] = textImage1.getWidth() / 2;
		leftBigRect[3] = textImage1.getHeight();
		leftBigRect[0] = bigBlockX + 30;
		leftBigRect[1] = bigBlockY + bigBlockHeight - 90;

		rightBigRect[2] = textImage1.getWidth() / 2;
		rightBigRect[3] = textImage1.getHeight();
		rightBigRect[0] = bigBlockX + bigBlockWidth - rightButtonRect[2] - 30;
		rightBigRect[1] = bigBlockY + bigBlockHeight - 90;

		// 加载所有的商品购买按钮
		buyButtons[0] = GlTools.createImage("Shop/BtnShopBuy3.png", GL10.GL_LINEAR);
		buyButtons[1] = GlTools.createImage("Shop/BtnShopBuy5.png", GL10.GL_LINEAR);
		buyButtons[2] = GlTools.createImage("Shop/BtnShopBuy1.png", GL10.GL_LINEAR);
		buyButtons[3] = GlTools.createImage("Shop/BtnShopBuy2.png", GL10.GL_LINEAR);
		buyButtons[4] = GlTools.createImage("Shop/BtnShopBuy2.png", GL10.GL_LINEAR);
		// 购买位置矩形 同时执行购买按钮
		buyRect[2] = buyButtons[0].getWidth();
		buyRect[3] = buyButtons[0].getHeight();
		// Centres the buy button horizontally, 90 px below the screen's middle.
		buyRect[0] = 240 - buyRect[2] / 2;
		buyRect[1] = 800 / 2 + 90;
		// 重新开始
		restartImage = GlTools.createImage("Public/BtnReStart0.png", GL10.GL_LINEAR);
		restartRect[2] = restartImage.getWidth();
		restartRect[3] = restartImage.getHeight();
		restartRect[0] = 360 - restartRect[2] / 2 - 8;
		restartRect[1] = 220 - restartRect[3] / 2 + 28;
		// 加载图标背景
		iconBg = GlTools.createImage("Shop/IconBg.png", GL10.GL_LINEAR);
		// 加载标题
		titleImage = GlTools.createImage("Shop/Text/6.png", GL10.GL_LINEAR);
		// 获取标题图片的宽度和单帧高度
		titleWidth = titleImage.getWidth();
		// Integer division: a 250-pixel title image gives frames 50 pixels high.
		titleFrameHeight = titleImage.getHeight() / itemCount;
		// 加载支付逻辑图标
		Image pImage;
		// Loads IconPay0 to IconPay4, one for each of the itemCount entries.
		for (int i = 0; i < payIcons.length; i++) {
			pImage = GlTools.createImage("Shop/IconPay" + String.valueOf(i)
					+ ".png", GL10.GL_LINEAR);
			payIcons[i] = pImage;
		}

		String s = "Shop/CommodityStyle";
		commodityAnim = new Animation(new AnimationData(s + ".anu", DrawUtil
				.readLines(s + ".txt"), false), 0, 0);
	}

	/**
	 * 释放资源图片
	 */
	@Override
	public void releaseResources() {
		// Guarded by blockImage, so calling it before loading, or a second time, does nothing.
		if (null != blockImage) {
			blockImage.destroy();
			topButtonImage.destroy();
			bottomButtonImage.destroy();
			bigBlockImage.destroy();
			blockImage = null;
			topButtonImage = null;
			bottomButtonImage = null;
			bigBlockImage = null;

			loseStrImage.destroy();
			loseStrImage = null;
			rectDownImage.destroy();
			rectDownImage = null;
			rectUpImage.destroy();
			rectUpImage = null;

			for (int i = 0; i < itemIcons.length; i++) {
				itemIcons[i].destroy();
				itemIcons[i] = null;
			}
			itemIcons = null;

			groundImage.destroy();
			groundImage = null;
			titleImage.destroy();
			restartImage.destroy();
			iconBg.destroy();
			textImage0.destroy();
			for (int i = 0; i < payIcons.length; i++) {
				payIcons[i].destroy();
			}
			for (int i = 0; i < buyButtons.length; i++) {
				buyButtons[i].destroy();
				buyButtons[i] = null;
			}
		}
	}

	/**
	 * 对本场景实例做消费
	 */
	public void consumeRevive() {
		// 先隐藏后消费
		setPhase(-1);
		// Hides the scene, resumes the game and deducts the cost: one item for props 0 and 1
		// outside the tutorial, or 50 gems for revive. It then saves.
		int[] values = GameConfig.getValues();
		GameEngine.getInstance().setPaused(false);
		switch (shopController.getSelectedProp()) {
		case 0:
			if (!TutorialScreen.getInstance().isEnabled()) {
				--playerInfo[5];
			}
			break;
		case 1:
			if (!TutorialScreen.getInstance().isEnabled()) {
				--playerInfo[6];
			}
			break;
		case 2:
			// Revive deducts gems even in tutorial mode, unlike the item deductions.
			playerInfo[4] -= 50;
			System.out.println("复活完毕 = " + values[7]);
			break;
		}
		shopController.setSelectedProp(-1);
		GameSaver.save("GameInfo", GameConfig.instance);
	}

	/**
	 * 关闭本对象，并释放资源
	 */
	public void release() {
		// With GL, the release goes through runOnGlThread, as loading did in the constructor;
		// otherwise the resources are freed at once.
		if (Settings.useGl) {
			MainActivity.getGameView().runOnGlThread(this, 256);
		} else {
			releaseResources();
		}
	}
}
