package com.ly.cat.td.dialog;

import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import pay.sms.api.GameCallback;
import com.obvetor.framework.GlTools;
import com.obvetor.framework.GraphicsGL;
import com.obvetor.framework.Image;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.util.HitTest;
import com.ly.cat.td.util.Settings;
import com.ly.cat.td.util.SoundPlayer;
import com.ly.cat.td.util.TextUtil;
import com.ly.cat.td.screen.BaseScreen;

public final class ConfirmDialog extends BaseScreen implements GameCallback {
	/**
	 * Two rows of seven entries each, one column per itemIndex; keep the column order in step with
	 * the text arrays below.
	 */
	public static final String[][] configRows = {
		new String[] { "00000000000000000000000000000000000000000000000000000000000000000000", "00000000000000000000000000000000000000000000000000000000000000000000", "00000000000000000000000000000000000000000000000000000000000000000000", "00000000000000000000000000000000000000000000000000000000000000000000", "00000000000000000000000000000000000000000000000000000000000000000000", "00000000000000000000000000000000000000000000000000000000000000000000", "00000000000000000000000000000000000000000000000000000000000000000000" }, 
		new String[] { "0311C1110611022199971711022199901101MC099680000000000000000000000000", "0511C1110611022199971711022199900901MC099680000000000000000000000000", "0111C1110611022199971711022199900801MC099680000000000000000000000000", "0211C1110611022199971711022199901201MC099680000000000000000000000000", "0211C1110611022199971711022199901301MC099680000000000000000000000000", "0311C1110611022199971711022199901001MC099680000000000000000000000000", "0211C0915111022177370711022177301701MC099916000000000000000000000000" }
	};

	/**
	 * purchasePrompts, thankYouTexts and itemNames are parallel arrays indexed by itemIndex, so
	 * valid values are 0 to 6.
	 */
	public static final String[] purchasePrompts = {
		"购买200000金币,信息费3元（不含通信费）,通过短信代收,是否确认购买?",
		"购买1000宝石,信息费5元（不含通信费）,通过短信代收,是否确认购买?",
		"购买100宝石,信息费1元（不含通信费）,通过短信代收,是否确认购买?",
		"购买喵喵斩5个,信息费2元（不含通信费）,通过短信代收,是否确认购买?",
		"购买魔法舱5个,信息费2元（不含通信费）,通过短信代收,是否确认购买?",
		"激活游戏《喵骑士大战僵尸王》并赠送50000金币和50宝石,信息费3元（不含通信费）,通过短信代收,是否确认购买?",
		"购买生命之泉,并且恢复全部生命值,信息费2元（不含通信费）,通过短信代收,是否确认购买?"
	};
	
	public static final String[] thankYouTexts = {
		"感谢您使用《喵骑士大战僵尸王》游戏的购买200000金币功能,成功支付3元,客服电话:010-12345678",
		"感谢您使用《喵骑士大战僵尸王》游戏的购买1000宝石功能,成功支付5元,客服电话:010-12345678",
		"感谢您使用《喵骑士大战僵尸王》游戏的购买100宝石功能,成功支付1元,客服电话:010-12345678",
		"感谢您使用《喵骑士大战僵尸王》游戏的购买喵喵斩5个功能,成功支付2元,客服电话:010-12345678",
		"感谢您使用《喵骑士大战僵尸王》游戏的购买魔法舱5个功能,成功支付2元,客服电话:010-12345678",
		"感谢您使用《喵骑士大战僵尸王》游戏的激活游戏功能,成功支付3元,客服电话:010-12345678",
		"感谢您使用《喵骑士大战僵尸王》游戏的购买生命之泉功能,成功支付2元,客服电话:010-12345678"
	};

	public static final String[] itemNames = {
		"200000金币", 
		"1000宝石", 
		"100宝石", 
		"喵喵斩5个", 
		"魔法舱5个", 
		"激活游戏", 
		"生命之泉"
	};
	/**
	 * Must be 0 to 6. Index 5 is the one whose decline button is gated in onTouch.
	 */
	private int itemIndex;
	private DialogCallback callback;
	private String[] messageLines;
	private int[][] buttonRects;
	private Image bgImage;
	private Image buttonImage;

	/**
	 * Only stores the arguments. The layout is built in enter, and setState reads it, so setState
	 * must not run before enter.
	 */
	public ConfirmDialog(int itemIndex_, DialogCallback callback_) {
		itemIndex = itemIndex_;
		callback = callback_;
	}

	// States: 0 = purchase prompt, 1 = sending, 2 = purchase failed
	@Override
	public final void setState(int newState) {
		// Set the font size before wrapping so line breaks are measured at the same size onDraw
		// draws with.
		MainActivity.getGameView().getPaint().setTextSize(Settings.fontSize);
		switch (newState) {
			case 0:
				messageLines = TextUtil.wrapText(MainActivity.getGameView().getPaint(), purchasePrompts[itemIndex], buttonRects[0][2]);
				break;
			case 1:
				messageLines = TextUtil.wrapText(MainActivity.getGameView().getPaint(), "发送中,请稍后", buttonRects[0][2]);
				break;
			case 2:
				messageLines = TextUtil.wrapText(MainActivity.getGameView().getPaint(), "购买失败,是否重试?", buttonRects[0][2]);
				break;
		}
		// Called after messageLines is rebuilt, so no frame can pair the new state with the old
		// text.
		super.setState(newState);
	}

	@Override
	public final void enter() {
		super.enter();
		// The button image holds both buttons side by side. Each button takes half its width.
		int buttonWidth = buttonImage.getWidth() >> 1;
		int buttonHeight = buttonImage.getHeight();
		buttonRects = new int[3][4];
		// The message box is the background minus 30px, centred on a 480x800 screen. For example,
		// a 400px-wide background gives a 370px box at x=55.
		buttonRects[0][2] = bgImage.getWidth() - 30;
		buttonRects[0][3] = bgImage.getHeight() - 30;
		buttonRects[0][0] = (480 - buttonRects[0][2]) >> 1;
		buttonRects[0][1] = (800 - buttonRects[0][3]) >> 1;
		buttonRects[1][0] = buttonRects[0][0];
		// Buttons sit 15px below the box. Confirm is aligned to the left edge and decline to the
		// right edge.
		buttonRects[1][1] = buttonRects[0][1] + buttonRects[0][3] + 15;
		buttonRects[1][2] = buttonWidth;
		buttonRects[1][3] = buttonHeight;
		buttonRects[2][0] = buttonRects[0][0] + buttonRects[0][2] - buttonWidth;
		buttonRects[2][1] = buttonRects[0][1] + buttonRects[0][3] + 15;
		buttonRects[2][2] = buttonWidth;
		buttonRects[2][3] = buttonHeight;
		// Must come last, because wrapping reads buttonRects[0][2].
		setState(0);
	}

	@Override
	public final void exit() {
		super.exit();

		// Assumes enter ran. Both arrays are dereferenced without null checks.
		for (int i = 0; i < buttonRects.length; i++) {
			buttonRects[i] = null;
		}

		buttonRects = null;

		for (int i = 0; i < messageLines.length; i++) {
			messageLines[i] = null;
		}

		messageLines = null;
		callback = null;
	}

	@Override
	public final void onKey(KeyEvent event) {
		
	}

	@Override
	public final void onTouch(MotionEvent event) {
		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();

		switch (action) {
			case MotionEvent.ACTION_UP:
				switch (state) {
					case 0:
						// Entering state 1 first makes further taps do nothing while the request
						// is pending.
						if ((HitTest.contains(x, y, buttonRects[1][0], buttonRects[1][1], buttonRects[1][2], buttonRects[1][3]))) {
							SoundPlayer.play("Sound/Btn.mp3");
							setState(1);
							MainActivity.soundManager = callback;
							MainActivity.channel = itemIndex;
							// These statics are assigned before the message is posted. Results
							// come back through onConfirm, onCancel and onBackPressed.
							MainActivity.channelConfig = this;
							
							Message message = new Message();
							message.what = 3;
							MainActivity.postMessage(message);
						} else if (HitTest.contains(x, y, buttonRects[2][0], buttonRects[2][1], buttonRects[2][2], buttonRects[2][3])) {
							// Activation (item 5) cannot be declined once the limit is reached
							if (itemIndex != 5 || MainActivity.currentDate < MainActivity.limitDate) {
								SoundPlayer.play("Sound/Btn.mp3");
								callback.onResult(false, itemIndex);
							}
						}
						break;
					case 1:
						break;
					case 2:
						// Retry returns to the prompt rather than resending at once.
						if ((HitTest.contains(x, y, buttonRects[1][0], buttonRects[1][1], buttonRects[1][2], buttonRects[1][3]))) {
							SoundPlayer.play("Sound/Btn.mp3");
							setState(0);
						} else if (HitTest.contains(x, y, buttonRects[2][0], buttonRects[2][1], buttonRects[2][2], buttonRects[2][3])) {
							// Same gate as the decline in state 0.
							if (itemIndex != 5 || MainActivity.currentDate < MainActivity.limitDate) {
								SoundPlayer.play("Sound/Btn.mp3");
								callback.onResult(false, itemIndex);
							}
						}
						break;
				}
				break;
		}
	}

	@Override
	public final void update() {
		
	}

	@Override
	public final void onDraw(GraphicsGL g) {
		if (bgImage != null) {
			g.drawImage(bgImage, 240, 400, 65552);
			g.setFontSize(Settings.fontSize);
			g.setColor(0xffffffff);
			GlTools.drawText(g, messageLines, buttonRects[0][0], buttonRects[0][1], buttonRects[0][2], buttonRects[0][3], 4096 | 1, buttonRects[0][1]);

			if (Settings.useGl) {
				g.setColor(0xffffffff);
			}

			// Confirm uses the left half of the image. Decline uses the right half, starting at x
			// = buttonWidth.
			GlTools.drawRegion(g, buttonImage, 0, 0, buttonRects[1][2], buttonRects[1][3], 0, buttonRects[1][0], buttonRects[1][1], 4096 | 1);
			GlTools.drawRegion(g, buttonImage, buttonRects[2][2], 0, buttonRects[2][2], buttonRects[2][3], 0, buttonRects[2][0], buttonRects[2][1], 4096 | 1);
		}
	}

	@Override
	public final void loadResources() {
		bgImage = GlTools.createImage("Public/MsgBg.png", GL10.GL_LINEAR);
		buttonImage = GlTools.createImage("Public/Text1.png", GL10.GL_LINEAR);
	}

	@Override
	public final void releaseResources() {
		// Assumes loadImages ran.
		bgImage.destroy();
		buttonImage.destroy();
		bgImage = null;
		buttonImage = null;
	}

	@Override
	public final void onBackPressed() {
		setState(2);
	}

	@Override
	public final void onConfirm() {
		// Reports success only. The caller decides what happens to this dialog.
		callback.onResult(true, itemIndex);
	}

	@Override
	public final void onCancel() {
		// Cancel and back press both lead to the failure state, which offers a retry.
		setState(2);
	}
}
