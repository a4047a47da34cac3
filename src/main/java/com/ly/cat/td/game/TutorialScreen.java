/*
 * Runs a step-by-step in-game tutorial as one shared sprite: an intro slideshow (phase 0), then
 * numbered teaching phases, each split into sub-steps, and a final skip prompt (phase 11).
 * update() moves phase and step forward from elapsed time, stored taps and game state, and
 * render() draws the masks, hint boxes and pointer animations for the current phase and step. The
 * is...Needed, can... and allows... queries let the game loop decide which game systems run during
 * each phase. A phase usually ends by setting currentState to the next phase, calling
 * setPhase(PHASE_NONE) and setStepDelay, so that update later calls setPhase(currentState). Three
 * flags are kept in the private file "save.wx": the constructor reads them and saveProgress writes
 * them, in the same order.
 */
package com.ly.cat.td.game;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.obvetor.framework.GlTools;
import com.obvetor.framework.GraphicsGL;
import com.obvetor.framework.Image;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.anim.Animation;
import com.ly.cat.td.anim.AnimationData;
import com.ly.cat.td.base.Sprite;
import com.ly.cat.td.screen.MainGameScreen;
import com.ly.cat.td.util.HitTest;
import com.ly.cat.td.util.Settings;
import com.ly.cat.td.util.SoundPlayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public final class TutorialScreen extends Sprite {

    /**
     * Value -1 means no phase is running; between phases the tutorial waits here while a pending
     * delay counts down.
     */
    public static final int PHASE_NONE = -1;

    public int phase = PHASE_NONE;       // 当前阶段 -1 代表结束
    /**
     * Sub-step within the phase; setPhase resets it to 0, and setStep(1) also uses up any pending
     * tap.
     */
    private int step;                    // 当前阶段的子步骤
    private long stepStartTime;          // 进入当前阶段的时间
    /**
     * Set only in phase 5 when a valid tap starts step 2; the 3-second timeout there is measured
     * from it.
     */
    private long phaseStartTime;
    public int currentState;             // 延时结束后要进入的阶段

    private boolean enabled;             // 是否进行引导教学
    private boolean skipAllowed;         // 是否显示跳过引导
    private boolean completed;           // 开场动画是否已看过（可以跳过）

    private boolean tutorialEnabled;
    private boolean introFinished;

    //------------------------------------------------------------------
    // 触摸坐标
    private static int downX;
    /**
     * The six static down/move/up coordinates are filled by onTouchEvent; every new event first
     * resets all six to -1, so at most one pair holds a real position at a time.
     */
    private static int downY;
    private static int moveX;
    private static int moveY;
    private static int upX;
    private static int upY;
    /**
     * Last tap the tutorial used up, copied in by saveTouchPos; isTouchAt compares against it.
     */
    private int touchX;
    private int touchY;
    /**
     * Latest tap from setTouch that has not been used yet; saveTouchPos sets both to -1 so the
     * same tap cannot count twice.
     */
    private int lastX;
    private int lastY;

    //------------------------------------------------------------------
    // 开场动画页面
    private int frameCount = 6;
    private Image[] frameImages;
    /**
     * Leftward shifts applied to a sliding intro page, one per render; the nine values add up to
     * 490 px, which moves a page fully past the 480 px wide screen.
     */
    private int[] frameOffsets;
    private int frameIndex;
    private int lastFrame;
    /**
     * One row per intro page: x, y, and how many entries of frameOffsets have been applied so far.
     */
    private int[][] framePositions;
    /**
     * One indicator per intro page except the last, so frameCount - 1 rows.
     */
    private int[][] buttonPositions;
    private Image skipImage;
    private Image buttonLight;
    private Image buttonDark;
    private int skipWidth;
    private int skipHeight;
    /**
     * Counts renders of the last intro page after its nine slide steps; the fade uses 16 alpha
     * units per count.
     */
    private int fadeCounter;
    private int skipX;
    private int skipY;

    //------------------------------------------------------------------
    // 文字提示框
    private String[] textLines;
    private int[] stepTargets;
    private String[] helpTexts;
    /**
     * Font size that drawTextBox uses when measuring and wrapping text.
     */
    private static int textSize = 25;
    /**
     * Hint images 0 to 4, shown by drawTextFrame or drawFrame in phases 1, 2, 5, 12 and 13.
     */
    private Image[] textFrames = new Image[5];
    private Image blockImage;
    /**
     * Top-left corner and size of the hint box; loadResources centres it horizontally with its top
     * at y 583.
     */
    private int blockX;
    private int blockY;
    private int blockWidth;
    private int blockHeight;
    private Image pointImage;
    private int textIndex;
    private int unusedCounter;
    private final int[] shadowColors;

    //------------------------------------------------------------------
    // 力度条教学
    private int[] targetRect;
    private Animation powerGuideAnim;

    //------------------------------------------------------------------
    // 重力教学
    private Image gravityImage0;
    private Image gravityImage1;
    /**
     * Set once the player has moved below x 190 (gravityLow) or above x 290 (gravityHigh); phase 2
     * ends only when both are set.
     */
    private boolean gravityLow;
    private boolean gravityHigh;

    //------------------------------------------------------------------
    // 敌人教学
    private Enemy hero;
    /**
     * Refreshed from hero's bounds on each isPointingAtHero call; phase 7's pointer is drawn at
     * its centre.
     */
    private int[] heroRect;
    /**
     * Top-centre position that phases 5 and 7 pin the hero to on every update.
     */
    private int guideX;
    private int guideY;
    private Image atkAreaImage;
    private Animation enemyGuideAnim;
    private Animation pointGuideAnim;
    /**
     * Counts drawGuidePoint calls; the pointer animation moves one frame every third call.
     */
    private int animTick;

    //------------------------------------------------------------------
    // 是否开始游戏（是/否）按钮
    private Image textImage0;
    private Image textImage1;
    /**
     * Images for the yes and no buttons; phase 10 resets both to the normal image on every update
     * and switches one to the pressed image on release.
     */
    private Image activeImage;
    private Image activeImageAlt;
    /**
     * Yes button as x, y, width, height, filled by setPhase(10); the Alt array holds the no
     * button.
     */
    private int[] textAnchorRect;
    private int[] textAnchorRectAlt;

    //------------------------------------------------------------------
    private int[] skipRect;
    private int[] frameRect;
    /**
     * Six enemies spawned in phase 12, enemy i starting at buttonAnchors[i].
     */
    private Enemy[] magmaBlocks;
    private int[][] buttonAnchors;      // 第12阶段敌人的出生位置
    private int skipCounter;

    // 延时进入下一阶段
    private long lastStepTime;
    private int pendingDelay;

    private static TutorialScreen instance;

    // 每个阶段说明停留的时间
    private static final int[] stepDurations;

    static {
        // Phase 7's 20 ms makes its step 0 end almost at once; phase 3 waits 2500 ms after
        // setPhase before its pointer appears.
        stepDurations = new int[12];
        stepDurations[1] = 1000;
        stepDurations[2] = 500;
        stepDurations[3] = 2500;
        stepDurations[4] = 1000;
        stepDurations[5] = 1000;
        stepDurations[6] = 500;
        stepDurations[7] = 20;
        stepDurations[8] = 1500;
        stepDurations[9] = 1500;
        stepDurations[11] = 2500;
    }

    /**
     * Creates the shared instance on the first call; the constructor reads the save file and loads
     * resources or hands the loading to the GL thread, so the first call bears that cost.
     */
    public static TutorialScreen getInstance()
    {
        if (instance == null)
        {
            instance = new TutorialScreen();
        }
        return instance;
    }

    /**
     * Only the pair for the current action is written, after all six are cleared; actions other
     * than down, move and up leave the values as they were. The intro skip button and the phase 10
     * buttons read these.
     */
    public static void onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clearTouch();
            downX = (int)event.getX();
            downY = (int)event.getY();
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            clearTouch();
            moveX = (int)event.getX();
            moveY = (int)event.getY();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            clearTouch();
            upX = (int)event.getX();
            upY = (int)event.getY();
        }
    }

    /**
     * Fills the text and timing tables, reads the saved flags, then loads resources directly or
     * through the GL thread.
     */
    public TutorialScreen() {
        textLines = new String[12];
        textLines[1] = "<0xff0000>\u706b\u7bad\u84c4\u529b\u69fd<0x000000>\u51b3\u5b9a\u4f60\u7b2c\u4e00\u6b21\u53d1\u5c04\u706b\u7bad\u65f6\u8fbe\u5230\u7684\u9ad8\u5ea6\uff0c\u5728\u8d8a\u9876\u7aef\u7684\u4f4d\u7f6e\u505c\u6b62\u706b\u7bad\u4e0a\u5347\u7684\u9ad8\u5ea6\u8d8a\u9ad8\uff0c\u70b9\u51fb\u5c4f\u5e55\u5f00\u59cb\u53d1\u5c04";
        textLines[2] = "<0x000000>\u6643\u52a8\u624b\u673a\u901a\u8fc7<0xff0000>\u91cd\u529b\u611f\u5e94<0x000000>\u7cfb\u7edf\u63a7\u5236\u89d2\u8272\u5de6\u53f3\u79fb\u52a8\u8eb2\u907f\u654c\u4eba\u7684\u653b\u51fb";
        textLines[5] = "<0x000000>\u70b9\u51fb\u9a91\u58eb\u4e0e\u654c\u4eba\u4e4b\u95f4\u7684\u4efb\u610f\u4e00\u70b9\u5bf9\u5728\u8be5\u76f4\u7ebf\u95f4\u8ddd\u79bb<0xff0000>\u6700\u8fd1<0x000000>\u7684\u654c\u4eba\u8fdb\u884c\u653b\u51fb";
        textLines[7] = "<0x000000>\u70b9\u51fb\u8be5\u533a\u57df\uff0c\u5c06\u8981\u770b\u5230\u5760\u843d\u6559\u5b66";
        textLines[8] = "<0x000000>\u9a91\u58eb\u8fdb\u884c\u653b\u51fb\u65f6\u5982\u679c\u6ca1\u6709\u70b9\u51fb\u4e2d\u654c\u4eba\u4f1a\u5760\u843d\u5e76\u518d\u6b21\u5347\u4e0a\u7a7a\u4e2d\uff0c\u4f46\u6bcf\u6b21\u5760\u843d\u4f1a<0xff0000>\u51cf\u6162<0x000000>\u9a91\u58eb\u98de\u884c\u7684\u901f\u5ea6\uff0c\u907f\u514d\u9a91\u58eb\u5760\u843d";
        textLines[9] = "<0x000000>\u5ca9\u6d46\u4f1a\u4ee5\u4e00\u5b9a\u7684\u901f\u5ea6\u5728\u9a91\u58eb\u540e\u9762\u8ffd\u9010\u9a91\u58eb\uff0c\u5f53\u9a91\u58eb\u78b0\u5230\u5ca9\u6d46\u540e<0xff0000>\u6b7b\u4ea1<0x000000>\uff0c\u907f\u514d\u88ab\u5ca9\u6d46\u541e\u566c";
        textLines[10] = "<0x000000>\u5f15\u5bfc\u6559\u7a0b\u5df2\u7ecf\u5168\u90e8\u7ed3\u675f\uff0c\u5f00\u59cb\u6e38\u620f\uff1f\u9009\u62e9<0xff0000>\u662f<0x000000>\u5f00\u59cb\u771f\u6b63\u7684\u6e38\u620f\u65c5\u7a0b\uff0c\u9009\u62e9<0xff0000>\u5426<0x000000>\u518d\u6b21\u6559\u5b66";

        stepTargets = new int[12];
        stepTargets[0] = -1;
        stepTargets[1] = 4;
        stepTargets[3] = -1;
        stepTargets[4] = -1;
        stepTargets[5] = 1;
        stepTargets[6] = -1;
        stepTargets[7] = -1;
        stepTargets[8] = 2;
        stepTargets[9] = 3;
        stepTargets[10] = 5;
        stepTargets[11] = -1;

        lastFrame = 6;
        textAnchorRect = new int[4];
        textAnchorRectAlt = new int[4];
        textIndex = 0;
        unusedCounter = 0;

        shadowColors = new int[] { -1728053248, -2013265920, 1996488704, 1711276032, 1426063360, 1140850688, 855638016, 570425344, 285212672, 0 };
        frameOffsets = new int[] { 20, 30, 40, 50, 60, 70, 80, 80, 60 };
        // Rows are zeroed again in loadResources before the intro plays.
        framePositions = new int[frameCount][3];
        magmaBlocks = new Enemy[6];
        // Six spawn points, one for each magmaBlocks entry, used by setPhase(12).
        buttonAnchors = new int[][] { { 180, 880 }, { 300, 880 }, { 100, 940 }, { 380, 940 }, { 180, 1000 }, { 300, 1000 } };
        tutorialEnabled = true;
        skipCounter = 0;

        enabled = true;
        skipAllowed = false;
        completed = false;

		try{
			// Must read in the same order saveProgress writes: enabled, skipAllowed, completed.
			if(MainActivity.getInstance().getFileStreamPath("save.wx").exists())
			{
				FileInputStream fis = MainActivity.getInstance().openFileInput("save.wx");
				DataInputStream dis = new DataInputStream(fis);
				enabled = dis.readBoolean();
				skipAllowed = dis.readBoolean();
				completed = dis.readBoolean();
				dis.close();
				fis.close();
			}
			else
			{
				// With no save file the skip prompt is allowed, and the intro skip button stays
				// hidden because completed is false.
				enabled = true;
				skipAllowed = true;
				completed = false;
			}
		}
		catch(Exception e)
		{
		}

		// If reading throws, the flags keep the values set just above the try block: enabled true,
		// skipAllowed false, completed false.
		if(Settings.useGl)
			MainActivity.getGameView().runOnGlThread(this, 16);
		else
			loadResources();
    }

	public boolean isEnabled()
	{
		return enabled;
	}
	public boolean isSkipAllowed()
	{
		return skipAllowed;
	}

	/**
	 * Writes the three flags in the order the constructor reads them; MODE_PRIVATE replaces the
	 * old file. Errors are swallowed, so the file may then differ from the flags in memory.
	 */
	private void saveProgress()
	{
		try
		{
			FileOutputStream fos	=	MainActivity.getInstance().openFileOutput("save.wx", Context.MODE_PRIVATE);
			DataOutputStream dos	=	new DataOutputStream(fos);
			dos.writeBoolean(enabled);
			dos.writeBoolean(skipAllowed);
			dos.writeBoolean(completed);
			dos.close();
			fos.close();
		}
		catch(Exception e)
		{
		}
	}

    /**
     * Draws according to phase, then step; nothing is drawn while phase is PHASE_NONE. The intro
     * case also moves the pages, counts the fade and handles the skip button, so intro speed
     * follows the render rate.
     */
    public void render(final GraphicsGL g) {
    	if(phase != PHASE_NONE)
    	{
	        switch(phase)
	        {
	        // 开场动画
	        case 0:
	            // Pages are drawn from the second-to-last down to page 0, so lower pages lie on
	            // top; sliding page 0 away uncovers page 1.
	            for (int i = frameImages.length - 2; i >= 0; i--)
	            {
	                g.drawImage(frameImages[i], framePositions[i][0], framePositions[i][1], 4097);
	            }
	            if (frameIndex > 0)
	            {
	                // Every page before frameIndex takes its next leftward shift on each render
	                // until all nine shifts have been applied.
	                for (int i = 0; i < frameIndex; i++)
	                {
	                    if (framePositions[i][2] < frameOffsets.length)
	                    {
	                        framePositions[i][0] -= frameOffsets[framePositions[i][2]];
	                        framePositions[i][2]++;
	                    }
	                }
	            }
	            // The last page is drawn centred for nine renders, then starts to fade.
	            if (frameIndex == frameCount - 1)
	            {
	                if (framePositions[frameIndex][2] < frameOffsets.length)
	                {
	                    framePositions[frameIndex][2]++;
	                    g.drawImage(frameImages[frameIndex], 240, 400, 65552);
	                }
	                else
	                {
	                    // 最后一页淡出
	                    int fade = fadeCounter * 16;
	                    // Alpha is 255 - 16n; for example n = 10 gives 95, and from n = 16 (fade
	                    // 256) the page is drawn at alpha 0 until update ends the intro.
	                    if (fade < 255)
	                    {
	                        g.setAlpha(255 - fade);
	                        g.drawImage(frameImages[frameIndex], 240, 400, 65552);
	                        g.setAlpha(255);
	                    }
	                    else
	                    {
	                        g.setAlpha(0);
	                        g.drawImage(frameImages[frameIndex], 240, 400, 65552);
	                        g.setAlpha(255);
	                    }
	                    fadeCounter++;
	                }
	            }
	            // The skip button and page indicators show only while a page before the last is
	            // current.
	            if (frameIndex < frameCount - 1)
	            {
	                // The skip button appears only after an intro has been completed once, as read
	                // from the save file.
	                if (completed)
	                {
	                    // A press or drag over the button draws it 6 px lower; a release inside
	                    // plays the click and jumps to the last page, which starts the fade.
	                    if (HitTest.contains(downX, downY, skipX, skipY, skipWidth, skipHeight))
	                    {
	                        g.drawImage(skipImage, skipX, skipY + 6, 4097);
	                    }
	                    else if (HitTest.contains(moveX, moveY, skipX, skipY, skipWidth, skipHeight))
	                    {
	                        g.drawImage(skipImage, skipX, skipY + 6, 4097);
	                    }
	                    else
	                    {
	                        // After the jump frameIndex is the last page, so this block stops
	                        // running and the stale up position cannot fire again.
	                        if (HitTest.contains(upX, upY, skipX, skipY, skipWidth, skipHeight))
	                        {
	                            SoundPlayer.play("Sound/Btn.mp3");
	                            frameIndex = frameCount - 1;
	                        }
	                        g.drawImage(skipImage, skipX, skipY, 4097);
	                    }
	                }
	                for (int i = 0; i < buttonPositions.length; i++)
	                {
	                    if (i == frameIndex)
	                        g.drawImage(buttonLight, buttonPositions[i][0], buttonPositions[i][1], 65552);
	                    else
	                        g.drawImage(buttonDark, buttonPositions[i][0], buttonPositions[i][1], 65552);
	                }
	            }
	            break;
	        // 力度条教学
	        case 1:
	            switch(step)
	            {
	            // The four rectangles dim everything except targetRect. For a rectangle (100, 200,
	            // 80, 40): top strip (0, 0, 180, 200), right (180, 0, 300, 240), left (0, 200,
	            // 100, 600), bottom (100, 240, 380, 560).
	            case 0:
	                // 目标区域以外画半透明蒙版
	                g.setColor(1713512994);
	                g.fillRect(0, 0, targetRect[0] + targetRect[2], targetRect[1]);
	                g.fillRect(targetRect[0] + targetRect[2], 0, 480 - (targetRect[0] + targetRect[2]), targetRect[1] + targetRect[3]);
	                g.fillRect(0, targetRect[1], targetRect[0], 800 - targetRect[1]);
	                g.fillRect(targetRect[0], targetRect[1] + targetRect[3], 480 - targetRect[0], 800 - (targetRect[1] + targetRect[3]));
	                g.setAlpha(255);
	                if (Settings.useGl)g.setColor(-1);

	                // The bar area gets its own tint, then hint frame 0 and the bar animation,
	                // centred 5 px above the bar's centre.
	                g.setColor(586676215);
	                g.fillRect(targetRect[0], targetRect[1], targetRect[2], targetRect[3]);
	                if (Settings.useGl)g.setColor(-1);
	                g.setAlpha(255);
	                drawTextFrame(g, 0);
	                powerGuideAnim.nextFrame();
	                powerGuideAnim.draw(g, targetRect[0] + targetRect[2] / 2, targetRect[1] + targetRect[3] / 2-5);
	                break;
	            // Step 1 is the same view plus a pointer on the bar's centre, reached after
	            // stepDurations[1].
	            case 1:
	                g.setColor(1713512994);
	                g.fillRect(0, 0, targetRect[0] + targetRect[2], targetRect[1]);
	                g.fillRect(targetRect[0] + targetRect[2], 0, 480 - (targetRect[0] + targetRect[2]), targetRect[1] + targetRect[3]);
	                g.fillRect(0, targetRect[1], targetRect[0], 800 - targetRect[1]);
	                g.fillRect(targetRect[0], targetRect[1] + targetRect[3], 480 - targetRect[0], 800 - (targetRect[1] + targetRect[3]));
	                g.setAlpha(255);
	                if (Settings.useGl)g.setColor(-1);

	                g.setColor(586676215);
	                g.fillRect(targetRect[0], targetRect[1], targetRect[2], targetRect[3]);
	                g.setAlpha(255);
	                drawTextFrame(g, 0);
	                powerGuideAnim.nextFrame();
	                powerGuideAnim.draw(g, targetRect[0] + targetRect[2] / 2, targetRect[1] + targetRect[3] / 2-5);
	                drawGuidePoint(g, targetRect[0] + targetRect[2] / 2, targetRect[1] + targetRect[3] / 2);
	                if (Settings.useGl)g.setColor(-1);
	                break;
	            }
	            break;
	        // 重力教学
	        case 2:
	            switch(step)
	            {
	            case 0:
	                // Steps 0 and 1 show both tilt images; step 2 hides gravityImage0 once
	                // gravityLow is set and gravityImage1 once gravityHigh is set.
	                g.drawImage(gravityImage1, 50, 400, 65537);
	                g.drawImage(gravityImage0, 430, 400, 65792);
	                drawTextFrame(g, 1);
	                break;
	            case 1:
	                g.drawImage(gravityImage1, 50, 400, 65537);
	                g.drawImage(gravityImage0, 430, 400, 65792);
	                drawTextFrame(g, 1);
	                break;
	            case 2:
	                drawFrame(g, 1);
	                if(!gravityLow)
	                    g.drawImage(gravityImage0, 430, 400, 65792);
	                if(!gravityHigh)
	                    g.drawImage(gravityImage1, 50, 400, 65537);
	                break;
	            }
	            break;
	        case 3:
	            switch(step)
	            {
	            case 1:
	                // The pointer asks for a tap, and checkTouchHit in update accepts a tap
	                // anywhere on the 480x800 screen.
	                drawGuidePoint(g, 240, 640);
	                break;
	            }
	            break;
	        // 攻击敌人教学
	        case 5:
	            switch(step)
	            {
	            // Step 0 shows the hint, step 1 adds the enemy guide animation at the hero, and
	            // step 4 draws the attack area at the player's x twice (the second time through
	            // drawRegion) plus a pointer near the hero.
	            case 0:
	                drawTextFrame(g, 2);
	                break;
	            case 1:
	                enemyGuideAnim.nextFrame();
	                enemyGuideAnim.draw(g, guideX, guideY);
	                drawFrame(g, 2);
	                break;
	            case 4:
	                RoleActor role = GameEngine.getRole();
	                g.drawImage(atkAreaImage, (int) role.getPosX(), 0, 4352);
	                g.drawRegion(atkAreaImage, 0, 0, atkAreaImage.getWidth(), atkAreaImage.getHeight(), 2, (int) role.getPosX(), 0, 4097);
	                drawFrame(g, 2);
	                drawGuidePoint(g, guideX + 15, guideY + 45);
	                break;
	            }
	            break;
	        // 坠落教学
	        case 7:
	            switch(step)
	            {
	            case 1:
	                // Uses heroRect as last refreshed by isPointingAtHero.
	                drawGuidePoint(g, heroRect[0] + heroRect[2] / 2, heroRect[1] + heroRect[3] / 2);
	                break;
	            }
	            break;
	        case 8:
	            switch(step)
	            {
	            // Phases 8 and 9 show the wrapped text of their textLines entry; step 1 adds a tap
	            // pointer.
	            case 0:
	                drawTextBox(g);
	                break;
	            case 1:
	                drawTextBox(g);
	                drawGuidePoint(g, 240, 640);
	                break;
	            }
	            break;
	        // 岩浆吞噬
	        case 9:
	            switch(step)
	            {
	            case 0:
	                drawTextBox(g);
	                break;
	            case 1:
	                drawTextBox(g);
	                drawGuidePoint(g, 240, 640);
	                break;
	            }
	            break;
	        // 教学是否结束
	        case 10:
	            if(enabled)
	            {
	                switch(step)
	                {
	                case 0:
	                    drawTextBox(g);
	                    break;
	                case 1:
	                    drawTextBox(g);
	                    // 是/否 按钮
	                    if(activeImage != null)
	                    {
	                        // Both buttons come from one image: yes draws its left half (source x
	                        // 0), no draws its right half (source x = half width).
	                        GlTools.drawRegion(g, activeImage, 0, 0, textAnchorRect[2], textAnchorRect[3], 0, textAnchorRect[0], textAnchorRect[1], 4097);
	                        GlTools.drawRegion(g, activeImageAlt, textAnchorRectAlt[2], 0, textAnchorRectAlt[2], textAnchorRectAlt[3], 0, textAnchorRectAlt[0], textAnchorRectAlt[1], 4097);
	                    }
	                    break;
	                }
	            }
	            break;
	        case 11:
	            // Phase 11 is drawn only while the skip prompt is still allowed.
	            if(skipAllowed)
	            {
	                switch(step)
	                {
	                case 1:
	                    drawGuidePoint(g, 240, 640);
	                    break;
	                }
	            }
	            break;
	        case 12:
	            switch(step)
	            {
	            case 1:
	                // The pointer sits 58 px left of and 48 px below the centre of regions[7]; for
	                // region (300, 700, 100, 60) the centre (350, 730) gives (292, 778), and
	                // drawGuidePoint adds another 20 px in x.
	                drawFrame(g, 3);
	                if(skipRect == null)
	                    skipRect = MainGameScreen.getInstance().regions[7];
	                if(skipRect != null)
	                    drawGuidePoint(g, skipRect[0] + skipRect[2] / 2-58, skipRect[1] + skipRect[3] / 2+48);
	                break;
	            case 2:
	                if(skipRect == null)
	                    skipRect = MainGameScreen.getInstance().regions[7];
	                drawGuidePoint(g, skipRect[0] + skipRect[2] / 2-58, skipRect[1] + skipRect[3] / 2+48);
	                drawFrame(g, 3);
	                break;
	            case 4:
	                if(skipRect == null)
	                    skipRect = MainGameScreen.getInstance().regions[7];
	                drawGuidePoint(g, skipRect[0] + skipRect[2] / 2-58, skipRect[1] + skipRect[3] / 2+48);
	                drawFrame(g, 3);
	                break;
	            }
	            break;
	        // 逃生仓教学
	        case 13:
	            switch(step)
	            {
	            case 1:
	                // In step 1 the first render only fetches regions[8] and skips the pointer;
	                // later renders draw it.
	                drawFrame(g, 4);
	                if(frameRect == null)
	                {
	                    frameRect = MainGameScreen.getInstance().regions[8];
	                    break;
	                }
	                if(frameRect != null)
	                    drawGuidePoint(g, frameRect[0] + frameRect[2] / 2-58, frameRect[1] + frameRect[3] / 2+48);
	                break;
	            case 2:
	                if(frameRect == null)
	                    frameRect = MainGameScreen.getInstance().regions[8];
	                drawGuidePoint(g, frameRect[0] + frameRect[2] / 2-58, frameRect[1] + frameRect[3] / 2+48);
	                drawFrame(g, 4);
	                break;
	            case 4:
	                if(frameRect == null)
	                    frameRect = MainGameScreen.getInstance().regions[8];
	                drawGuidePoint(g, frameRect[0] + frameRect[2] / 2-58, frameRect[1] + frameRect[3] / 2+48);
	                drawFrame(g, 4);
	                break;
	            }
	            break;
	        }
    	}
    }

    public void setTargetRect(final int[] tRect)
    {
        // Keeps the caller's array itself, so later changes by the caller show here.
        this.targetRect = tRect;
    }

    private void setStep(int x)
    {
    	// Entering step 1 uses up any pending tap, so a tap made during the timed step 0 cannot
    	// satisfy step 1 at once.
    	step = x;
    	switch(step)
    	{
    	case 1:
    	    saveTouchPos();
    	    break;
    	}
    }

    private void initGuide()
    {
        // The pointer animation is loaded once and shared by all phases; setPhase sets its action,
        // so it must exist before any phase change.
        if(pointGuideAnim == null)
        {
            AnimationData pointGuideData = new AnimationData("MainGame/Guide/Point.anu", DrawUtil.readLines("MainGame/Guide/Point.txt"), false);
            pointGuideAnim = new Animation(pointGuideData, 240, 400);
            pointGuideAnim.setAction(0, -1);
        }
    }

    private void releaseFrames()
    {
        // The frameImages check makes a second call do nothing; called when the intro ends and
        // when the skip prompt is accepted.
        if(frameImages != null)
        {
            for(int i = 0; i < frameImages.length; ++ i)
            {
                if(frameImages[i] != null)
                    frameImages[i].destroy();
                frameImages[i] = null;
            }
            frameImages = null;
            skipImage.destroy();
            buttonLight.destroy();
            buttonDark.destroy();
            skipImage = null;
            buttonLight = null;
            buttonDark = null;
        }
    }

    public boolean isStartState()
    {
        return phase == 0 && currentState == 0;
    }

    private void releaseImages()
    {
        // blockImage marks that the guide images were loaded, so this runs once; pointGuideAnim is
        // kept because phase 11 still draws it.
        if(blockImage != null)
        {
        	// 图片资源回收
        	pointImage.destroy();
        	blockImage.destroy();
        	gravityImage0.destroy();
        	gravityImage1.destroy();
        	textImage0.destroy();
        	textImage1.destroy();
        	activeImage.destroy();
        	activeImageAlt.destroy();
        	atkAreaImage.destroy();
        	for(int i = 0; i < textFrames.length; ++ i)
        	{
        		textFrames[i].destroy();
        		textFrames[i] = null;
        	}
        	pointImage = null;
        	blockImage = null;
        	gravityImage0 = null;
        	gravityImage1 = null;
        	textImage0 = null;
        	textImage1 = null;
        	activeImage = null;
        	activeImageAlt = null;
        	// 引导动画回收
        	if(powerGuideAnim != null)
        	{
        		powerGuideAnim.release();
        		powerGuideAnim = null;
        	}
        	if(enemyGuideAnim != null)
        	{
        		enemyGuideAnim.release();
        		enemyGuideAnim = null;
        	}
        	atkAreaImage = null;
        }
    }

    private boolean checkTouchHit()
    {
        boolean hit = false;
        // Any pending tap inside the full 480x800 screen counts, and it is used up at once.
        if (HitTest.contains(lastX, lastY, 0, 0, 480, 800))
        {
            saveTouchPos();
            hit = true;
        }
        return hit;
    }

    private void disableGuide()
    {
        // Clearing the flag and saving means later launches start without the teaching phases.
        enabled = false;
        saveProgress();
    }

    private static void clearTouch()
    {
        downX = -1;
        downY = -1;
        moveX = -1;
        moveY = -1;
        upX = -1;
        upY = -1;
    }

    /**
     * 点击操作记录坐标，供外部使用
     */
    private void saveTouchPos()
    {
        this.touchX = this.lastX;
        this.touchY = this.lastY;
        // Resetting to -1 uses up the tap, so the next check in update needs a new setTouch.
        lastX    = -1;
        lastY    = -1;
    }

    public void setTouch(int x, int y)
    {
        // The game forwards each tap here; it stays pending until a check uses it.
        this.lastX = x;
        this.lastY = y;
    }

    /**
     * 外部接口，查询指定位置的点击是否被本类所处理
     */
    public boolean isTouchAt(final int x, final int y)
    {
        // Exact match against the last tap the tutorial used: after tap (120, 300) is used,
        // isTouchAt(120, 300) is true until another tap is used.
        return x == touchX && y == touchY;
    }

    public boolean isGuideActive()
    {
        // && binds tighter than ||: phases 1 to 10, 12 and 13 count only while enabled, and phase
        // 11 counts while skipAllowed whatever enabled is. Phases 0 and -1 never count.
        return (phase == 1 || phase == 2 || phase == 3 || phase == 4 || phase == 6 || phase == 5 || phase == 7 || phase == 8 || phase == 9 || phase == 10
                || phase == 12 || phase == 13) && enabled || phase == 11 && skipAllowed;
    }

    public boolean isEnabledFlag()
    {
    	return enabled;
    }

    private void resetState()
    {
        currentState = 0;
        frameIndex = 0;
        textIndex = 0;
    }

    public boolean needsOverlay() {
        // && binds tighter than ||: true while phase 2 is pending or in steps 0 and 1, while
        // currentState is 2 and the rocket's state is not 4, or while currentState is 4, 5, 12 or
        // 13.
        return currentState == 2 && phase != 2 || phase == 2 && (step == 0 || step == 1) || currentState == 2 && GameEngine.getRocket().getState() != 4
                || currentState == 4 || currentState == 5 || currentState == 12 || currentState == 13;
    }

    /**
     * 判定是否点中力度条
     */
    private boolean isPowerBarHit()
    {
    	// Tests the pending tap without using it up.
    	return HitTest.contains(lastX, lastY, targetRect[0], targetRect[1], targetRect[2], targetRect[3]);
    }

    // 点击敌人区域且与主角连线的偏角不超过30度
    public boolean isPointingAtHero()
    {
    	// In phase 7 the rectangle's x is set to 240 before the test.
    	heroRect = hero.getBounds();
    	if(phase == 7)
    		heroRect[0] = 240;

    	boolean bValid;
        if (HitTest.contains(lastX, lastY, heroRect[0], heroRect[1], heroRect[2], heroRect[3]))
        {
        	// The angle is measured from the centre of the player's hit box, and a tap must also
        	// lie inside the hero's rectangle.
        	int[] panelRect = GameEngine.getRole().getHitBox();
        	int centerX  = panelRect[0] + panelRect[2] / 2;
        	int top      = panelRect[1];
        	int centerY  = panelRect[3] / 2 + top;
        	// Worked example: a tap 40 px right of and 100 px above the panel centre gives a ratio
        	// of 0.4, atan(0.4) ≈ 0.381, and converted to degrees that is about 21.8, so the tap is
        	// accepted. A ratio of 0.6 gives atan ≈ 0.540, about 31.0 degrees, so that tap is
        	// rejected. A tap level with the centre gives 90 degrees and is rejected; only a tap on
        	// the centre itself gives NaN, the comparison is false and the tap is accepted.
        	bValid = !(Math.toDegrees(Math.atan((double) Math.abs(lastX - centerX) / Math.abs(lastY - centerY))) > 30.0);
        }
        else
        	bValid = false;

        return bValid;
    }

    public boolean isMagmaNeeded()
    {
    	boolean bRet = false;

    	// && binds tighter than ||, so magma is never needed in step 2 or 4 of phases 12 and 13.
    	// Otherwise it is needed in active phases other than 4 to 7, while phase 5 is pending, or
    	// while currentState is 1 or less outside phase 1.
    	if(enabled && (phase != 12 || step != 2 && step != 4) && (phase != 13 || step != 2 && step != 4))
    	{
	    	if(isGuideActive() && phase != 5 && phase != 4 && phase != 6 && phase != 7)
	    		bRet = true;
	    	else if(currentState == 5 && phase != 5)
	    		bRet = true;
	    	else if(currentState <= 1 && phase != 1)
	    		bRet = true;
    	}

    	return bRet;
    }

    public boolean isHeroNeeded()
    {
    	boolean bRet = false;

    	if(enabled)
    	{
	    	// True while phase 4, 5, 6 or 7 is queued but not yet entered, while currentState is
	    	// 9, or during phase 12; always false once the guide is disabled.
	    	if(currentState == 5 && phase != 5)
	    		bRet = true;
	    	else if(currentState == 7 && phase != 7)
	    		bRet = true;
	    	else if(currentState == 4 && phase != 4)
	    		bRet = true;
	    	else if(currentState == 6 && phase != 6)
	    		bRet = true;
	    	else if(currentState == 9)
	    		bRet = true;
	    	else if(phase == 12)
	    		bRet = true;
    	}

    	return bRet;
    }

    public boolean isBlockNeeded()
    {
    	boolean bRet = false;

    	if(enabled)
    	{
	    	// currentState 4 or phase 3 gives true. Otherwise: phase 8 step 1, phase 10 pending,
	    	// currentState 12 or 13, or phase 5 unless it is in step 4 with a tap aimed at the
	    	// hero. The last test calls isPointingAtHero, which refreshes heroRect.
	    	if(currentState != 4 && phase != 3)
	    	{
	    		if(phase == 8 && step == 1)
	    			bRet = true;
	    		else if(phase != 10 && currentState == 10)
	    			bRet = true;
	    		else if(currentState != 12 && currentState != 13)
	    		{
	    			if(phase == 5 && (step != 4 || !isPointingAtHero()))
	    				bRet = true;
	    		}
	    		else
	    			bRet = true;
	    	}
	    	else
	    		bRet = true;
    	}

    	return bRet;
    }

    public boolean isFireArrowNeeded()
    {
    	boolean bRet = false;

    	if(enabled)
    	{
	    	// True in phase 1 step 0, whenever the pending tap is outside the power bar, or while
	    	// phase 1 is queued; the bar test reads targetRect.
	    	if(phase == 1 && step == 0)
	    		bRet = true;
	    	else if(!isPowerBarHit())
	    		bRet = true;
	    	else if(currentState == 1 && phase != 1)
	    		bRet = true;
    	}

    	return bRet;
    }

    public boolean canAdvance()
    {
    	// True in active phases other than 2, 4 to 7, 9, 12 and 13, in the listed early steps of
    	// phases 2, 5, 7, 12 and 13, and throughout phase 9.
    	return isGuideActive() && phase != 4 && phase != 6 && phase != 5 && phase != 7 && phase != 9 && phase != 2 && phase != 12 && phase != 13
    		|| phase == 2 && (step == 0 || step == 1)
    		|| phase == 12 && step == 1
    		|| phase == 13 && step == 1
    		|| phase == 5 && (step == 0 || step == 1)
    		|| phase == 7 && step == 0
    		|| phase == 9;
    }

    public boolean allowsClearTutorial()
    {
        // Both are true whenever the guide is disabled, or during their own phase (12 or 13).
        return !enabled || phase == 12;
    }

    public boolean allowsEscapeTutorial()
    {
        return !enabled || phase == 13;
    }

    public void setPhase(int newPhase)
    {
        // Records the phase start time, resets step to 0 and the pointer to action 0, then does
        // per-phase setup; PHASE_NONE falls through to default.
        stepStartTime = MainActivity.getGameView().getTime();
        phase = newPhase;
        step = 0;
        pointGuideAnim.setAction(0, -1);
        switch(phase)
        {
        case 0:
            saveTouchPos();
            frameIndex = 0;
            break;
        case 4:
            // The enemy starts at (240, 960), below the 800 px screen, moving up; phase 4 switches
            // to 5 once its top rises above y 450.
            hero = GameEngine.obtainBullet(0);
            hero.setPosition(240, 960);
            hero.stopHorizontal();
            hero.setVerticalDir(-1);
            GameEngine.moveBullet(0, 1, hero);
            break;
        case 5:
            {
                // Depends on hero from phase 4; the hero is frozen and the guide point is its top
                // centre moved 75 px down.
                GameEngine.getRocket().explode();
                hero.stopHorizontal();
                hero.setVerticalDir(0);
                int[] pos = hero.getTopCenter();
                guideX = pos[0];
                guideY = pos[1] + 75;
                break;
            }
        case 6:
            // Same as phase 4, with the enemy starting at x 80.
            hero = GameEngine.obtainBullet(0);
            hero.setPosition(80, 960);
            hero.stopHorizontal();
            hero.setVerticalDir(-1);
            GameEngine.moveBullet(0, 1, hero);
            break;
        case 7:
            {
                // Depends on hero from phase 6.
                hero.stopHorizontal();
                hero.setVerticalDir(0);
                int[] pos = hero.getTopCenter();
                guideX = pos[0];
                guideY = pos[1] + 75;
                break;
            }
        case 10:
            // 是/否 按钮位于提示框下方两侧
            textAnchorRect[2] = textImage0.getWidth() / 2;
            textAnchorRect[3] = textImage0.getHeight();
            textAnchorRect[0] = blockX;
            textAnchorRect[1] = blockY + blockHeight;
            textAnchorRectAlt[2] = textImage0.getWidth() / 2;
            textAnchorRectAlt[3] = textImage0.getHeight();
            textAnchorRectAlt[0] = blockX + blockWidth - textAnchorRectAlt[2];
            textAnchorRectAlt[1] = blockY + blockHeight;
            break;
        case 12:
            // Six enemies rise from their anchors; the pointer switches to action 1.
            for(int i = 0; i < magmaBlocks.length; i++)
            {
                magmaBlocks[i] = GameEngine.obtainBullet(0);
                magmaBlocks[i].setPosition(buttonAnchors[i][0], buttonAnchors[i][1]);
                magmaBlocks[i].stopHorizontal();
                magmaBlocks[i].setVerticalDir(-1);
                GameEngine.moveBullet(0, 1, magmaBlocks[i]);
            }
            pointGuideAnim.setAction(1, -1);
            break;
        case 13:
            // Sets the ground position and speed, then raises its level once before phase 13's
            // step 0 raises it further.
            GameEngine.getGround().groundY = 800;
            GameEngine.getGround().scrollSpeed = 30;
            GameEngine.getGround().levelUp();
            pointGuideAnim.setAction(1, -1);
            break;
        default:
            break;
        }
    }

    /**
     * First fires any pending delayed phase change, then runs the current phase; it does nothing
     * else unless the guide is active or the intro is playing.
     */
    public void update() {

    	long now = MainActivity.getGameView().getTime();
    	if(pendingDelay > 0 && now - lastStepTime > pendingDelay)
    	{
    		pendingDelay = 0;
    		// A queued phase is entered only if the guide is enabled or the target is 11 or above,
    		// and phase 11 only if skipping is allowed. Choosing no in phase 10 queues phase 1 for
    		// 500 ms with enabled still true, so teaching restarts.
    		if((enabled || currentState >= 11) && (skipAllowed || currentState != 11))
    			setPhase(currentState);
    	}

    	if(!isGuideActive() && phase != 0)
    	{
    		return;
    	}

        switch(phase) {
        // 开场动画
        case 0:
            // Each pending tap moves one page forward, up to the last. After 16 fade renders the
            // intro is saved as completed, currentState becomes 1 and the frames are freed.
            if(checkTouchHit() && frameIndex < frameCount - 1)
                frameIndex++;
            if(frameIndex == frameCount - 1 && fadeCounter * 16 >= 255)
            {
                introFinished = true;
                completed = true;
                saveProgress();
                currentState = ++phase;
                setPhase(PHASE_NONE);
                releaseFrames();
            }
            break;
        // 力度条教学
        case 1:
            if(enabled)
            {
                final long now2 = MainActivity.getGameView().getTime();
                switch(step)
                {
                case 0:
                    // The pointer appears after 1000 ms; a tap on the bar then sets currentState
                    // to 2 without calling setStepDelay.
                    if(now2 - stepStartTime > stepDurations[phase])
                        setStep(1);
                    break;
                case 1:
                    if(isPowerBarHit())
                    {
                        saveTouchPos();
                        System.out.println("\u70b9\u51fb\u7eed\u529b\u6761 \u9a6c\u4e0a\u8fdb\u5165\u91cd\u529b\u6559\u5b66");
                        currentState = 2;
                        setPhase(PHASE_NONE);
                    }
                    break;
                }
            }
            break;
        // 重力教学
        case 2:
            if(enabled)
            {
                MainActivity.getGameView().getTime();
                switch(step)
                {
                case 0:
                    // Steps 0 and 1 go to step 2 on the next update, exploding the rocket and
                    // clearing both side flags.
                    setStep(2);
                    GameEngine.getRocket().explode();
                    gravityLow = false;
                    gravityHigh = false;
                    break;
                case 1:
                    setStep(2);
                    GameEngine.getRocket().explode();
                    gravityLow = false;
                    gravityHigh = false;
                    break;
                case 2:
                    // Example: the player reaches x 180 (gravityLow), later x 300 (gravityHigh),
                    // and phase 4 is queued for 100 ms. Staying between 190 and 290 sets neither
                    // flag.
                    if(GameEngine.getRole().getPosX() < 190.0F)
                        gravityLow = true;
                    else if(GameEngine.getRole().getPosX() > 290.0F)
                        gravityHigh = true;

                    if(gravityLow && gravityHigh)
                    {
                        currentState = 4;
                        setPhase(PHASE_NONE);
                        setStepDelay(100);
                    }
                    break;
                }
            }
            break;
        case 3:
            if(enabled)
            {
                final long now2 = MainActivity.getGameView().getTime();
                switch(step)
                {
                case 0:
                    // After 2500 ms, any tap queues phase 4 after 1000 ms.
                    if(now2 - stepStartTime > stepDurations[phase])
                        setStep(1);
                    break;
                case 1:
                    if(checkTouchHit())
                    {
                        currentState = ++phase;
                        setPhase(PHASE_NONE);
                        setStepDelay(1000);
                    }
                    break;
                }
            }
            break;
        // 敌人上升
        case 4:
            if(enabled)
            {
                final long now2 = MainActivity.getGameView().getTime();
                // Player control keeps running while the enemy rises; when its top passes y 450,
                // phase 5 starts at once with no delay.
                GameEngine.getRole().updateControl();
                switch(step)
                {
                case 0:
                    if(now2 - stepStartTime > stepDurations[phase])
                        setStep(1);
                    break;
                case 1:
                    {
                        int[] pos = hero.getTopCenter();
                        guideX = pos[0];
                        guideY = pos[1];
                        if(guideY < 450)
                        {
                            currentState = 5;
                            setPhase(5);
                        }
                        break;
                    }
                }
            }
            break;
        // 攻击敌人
        case 5:
            if(enabled)
            {
                // The hero is pinned at the guide point every update. Step 0 becomes 1 after 1000
                // ms and step 1 becomes 4 on the next update; step 4 waits for an aimed tap
                // without using it up.
                hero.setPosition(guideX, guideY);
                final long now2 = MainActivity.getGameView().getTime();
                switch(step)
                {
                case 0:
                    GameEngine.getRole().updateControl();
                    if(now2 - stepStartTime > stepDurations[phase])
                        setStep(1);
                    break;
                case 1:
                    GameEngine.getRole().updateControl();
                    setStep(4);
                    break;
                case 2:
                    // Once hero.state[0] reaches 6 or more, phase 12 is queued after 1 s.
                    if(hero.state[0] >= 6)
                    {
                        currentState = 12;
                        setPhase(PHASE_NONE);
                        setStepDelay(1000);
                        break;
                    }
                    // After three seconds without the kill the tap is used up, and step 4 waits
                    // for a new one.
                    if(now2 - phaseStartTime > 3000L)
                    {
                        saveTouchPos();
                        setStep(4);
                    }
                    break;
                case 4:
                    if(isPointingAtHero())
                    {
                        phaseStartTime = now2;
                        setStep(2);
                        break;
                    }
                    GameEngine.getRole().updateControl();
                    break;
                }
            }
            break;
        case 6:
            if(enabled)
            {
                final long now2 = MainActivity.getGameView().getTime();
                switch(step)
                {
                case 0:
                    // After 500 ms the next update queues phase 7 after 1100 ms.
                    if(now2 - stepStartTime > stepDurations[phase])
                        setStep(1);
                    break;
                case 1:
                    currentState = ++phase;
                    setPhase(PHASE_NONE);
                    setStepDelay(1100);
                    break;
                }
            }
            break;
        // 坠落教学
        case 7:
            if(enabled)
            {
                // Step 0 ends after 20 ms, an aimed tap moves to step 2, rocket state 2 moves to
                // step 3, and a low player queues phase 8 after 1 s.
                hero.setPosition(guideX, guideY);
                final long now2 = MainActivity.getGameView().getTime();
                switch(step)
                {
                case 0:
                    if(now2 - stepStartTime > stepDurations[phase])
                        setStep(1);
                    break;
                case 1:
                    if(isPointingAtHero())
                        setStep(2);
                    break;
                case 2:
                    if(GameEngine.getRocket().getState() == 2)
                        setStep(3);
                    break;
                case 3:
                    if(GameEngine.getRole().isLow())
                    {
                        currentState = 8;
                        setPhase(PHASE_NONE);
                        setStepDelay(1000);
                    }
                    break;
                }
            }
            break;
        case 8:
            if(enabled)
            {
                final long now2 = MainActivity.getGameView().getTime();
                switch(step)
                {
                case 0:
                    // After 1500 ms, any tap queues phase 9 after 3200 ms.
                    if(now2 - stepStartTime > stepDurations[phase])
                        setStep(1);
                    break;
                case 1:
                    if(checkTouchHit())
                    {
                        currentState = 9;
                        setPhase(PHASE_NONE);
                        setStepDelay(3200);
                    }
                    break;
                }
            }
            break;
        // 岩浆吞噬
        case 9:
            if(enabled)
            {
                final long now2 = MainActivity.getGameView().getTime();
                switch(step)
                {
                case 0:
                    // After 1500 ms, any tap queues phase 10 after 2500 ms.
                    if(now2 - stepStartTime > stepDurations[phase])
                        setStep(1);
                    break;
                case 1:
                    if(checkTouchHit())
                    {
                        currentState = 10;
                        setPhase(PHASE_NONE);
                        setStepDelay(2500);
                    }
                    break;
                }
            }
            break;
        // 是否开始正式游戏
        case 10:
        	if(enabled)
        	{
	        	switch(step)
	            {
	            case 0:
	            	// Step 0 becomes step 1 at once; step 1 tests up coordinates, so a button acts
	            	// on release.
	            	setStep(1);
	                break;
	            case 1:
	            	activeImage = textImage0;
	            	activeImageAlt = textImage0;
	            	if (HitTest.contains(upX, upY, textAnchorRect[0], textAnchorRect[1], textAnchorRect[2], textAnchorRect[3]))
	                {
	            		// 选择"是"，结束教学
	                    disableGuide();
	                    activeImage = textImage1;
	                    saveTouchPos();
	                    resetState();
	                    currentState = 1;
	                    setPhase(PHASE_NONE);
	                    GameEngine.getRole().reset();
	                    SoundPlayer.play("Sound/Btn.mp3");
	                    MainGameScreen.getInstance().restart();
	                    releaseImages();
	                    break;
	                }
	                if (HitTest.contains(upX, upY, textAnchorRectAlt[0], textAnchorRectAlt[1], textAnchorRectAlt[2], textAnchorRectAlt[3]))
	                {
	                    // 选择"否"，重新教学
	                    activeImageAlt = textImage1;
	                    saveTouchPos();
	                    currentState = ++phase;
	                    setPhase(PHASE_NONE);
	                    resetState();
	                    currentState = 1;
	                    SoundPlayer.play("Sound/Btn.mp3");
	                    setPhase(PHASE_NONE);
	                    setStepDelay(500);
	                    MainGameScreen.getInstance().restart();
	                }
	                break;
	            }
        	}
            break;
        // 跳过引导
        case 11:
    		if(skipAllowed)
    		{
    		    final long now2 = MainActivity.getGameView().getTime();
	        	switch(step)
	            {
	            case 0:
	            	// After 2500 ms, a tap anywhere turns the prompt off for good, saves, and
	            	// frees all tutorial images, animations and text tables.
	            	if(now2 - stepStartTime > stepDurations[phase])
	            		setStep(1);
	                break;
	            case 1:
	            	if (checkTouchHit())
	                {
	            		skipAllowed = false;
	            		saveProgress();
	            		currentState = PHASE_NONE;
	            		setPhase(PHASE_NONE);
			    		System.out.println("destroyAll");
	            		releaseFrames();
	                    releaseImages();
	                    if(pointGuideAnim != null)
	                    {
	                    	pointGuideAnim.release();
	                    	pointGuideAnim = null;
	                    }
	                    textLines = null;
	                    stepTargets = null;
	                    helpTexts = null;
	                    textAnchorRect = null;
	                    textAnchorRectAlt = null;
	                }
	                break;
	            }
    		}
        	break;
        case 12:
            if(enabled)
            {
                MainActivity.getGameView().getTime();
	        	switch(step)
	            {
	            case 0:
			    	// Step 0 waits until the first block's top is above y 360, then freezes all
			    	// six; step 2 queues phase 13 after 500 ms once no active bullets remain.
			    	if(magmaBlocks[0].getTopCenter()[1] < 360)
			    	{
	        			setStep(1);
			            for(int i = 0; i < magmaBlocks.length; ++ i)
			            {
			                magmaBlocks[i].stopHorizontal();
			                magmaBlocks[i].setVerticalDir(0);
			            }
			    	}
			    	break;
	            case 1:
	                setStep(2);
	                break;
	            case 2:
			    	if(GameEngine.getActiveBullets().size() <= 0)
			    	{
			    		System.out.println("\u53bb\u6559\u5b66\u9003\u751f\u4ed3");
				        currentState = 13;
		            	setPhase(PHASE_NONE);
		            	setStepDelay(500);
			    	}
			    	break;
	            case 4:
	            	if(skipRect == null)
	            		skipRect = MainGameScreen.getInstance().regions[7];
	            	// Step 4 returns to step 2 on a tap inside regions[7].
	            	if(HitTest.contains(lastX, lastY, skipRect[0], skipRect[1], skipRect[2], skipRect[3]))
	            		setStep(2);
	                break;
	            }
            }
            break;
        // 逃生仓教学
        case 13:
            if(enabled)
            {
                MainActivity.getGameView().getTime();
	        	switch(step)
	            {
	            case 0:
	                {
	                    GroundScene scene = GameEngine.getGround();
	                    System.out.println("curMagmaBgH = " + scene.groundY + " speed = " + GameEngine.getGround().scrollSpeed);
	                    // Raises the ground level one at a time, speed 30 below level 2 and 20
	                    // from level 2, until level 3 is reached with no advance running; then
	                    // step 1 starts with speed 10.
	                    if(scene.level != 3 && !scene.advancing)
	                    {
	                        if(scene.level != 2)
	                            GameEngine.getGround().scrollSpeed = 30;
	                        else
	                            GameEngine.getGround().scrollSpeed = 20;
	                        GameEngine.getGround().levelUp();
	                    }
	                    if(scene.level == 3 && !scene.advancing)
	                    {
	                        setStep(1);
	                        GameEngine.getGround().scrollSpeed = 10;
	                    }
	                    break;
	                }
	            case 1:
	                setStep(2);
	                break;
	            case 2:
			    	// Rocket state 3 finishes the teaching: the guide is disabled and saved, waves
			    	// spawn automatically, the ground drops three levels, and an effect shows the
			    	// next level number.
			    	if(GameEngine.getRocket().getState() == 3)
			    	{
			    		System.out.println("\u706b\u7bad\u8131\u79bb");
			    		disableGuide();
			    		saveTouchPos();
	                    resetState();
	                    currentState = 1;
	                    setPhase(PHASE_NONE);
	                    releaseImages();
	                    GameEngine.getWaveController().setAutoSpawn(true);
	                    GameEngine.getGround().levelDown();
	                    GameEngine.getGround().levelDown();
	                    GameEngine.getGround().levelDown();
	                    MainGameScreen.getInstance().addEffect(GameEngine.getWaveController().getLevelNumber() + 1, 240, 400, 2);
			    	}
			    	break;
	            case 4:
	            	{
		            	boolean clicked = false;
		            	// The first pass only fetches regions[8], so a tap counts only from the
		            	// second update on.
		            	if(frameRect == null)
		            		frameRect = MainGameScreen.getInstance().regions[8];
		            	else if(HitTest.contains(lastX, lastY, frameRect[0], frameRect[1], frameRect[2], frameRect[3]))
		            		clicked = true;

		            	if(clicked)
		            		setStep(2);
	            	}
	                break;
	            }
            }
            break;
        default:
            break;
        }
    }

    public void setStepDelay(int delay)
    {
        // Time is measured from this call, and update needs strictly more than delay ms: a delay
        // of 1000 set at time 5000 fires at the first update at 5001 or later.
        lastStepTime = MainActivity.getGameView().getTime();
        pendingDelay = delay;
    }

    private void drawGuidePoint(final GraphicsGL g, int x, int y) {
        ++this.animTick;
        // The tick wraps at 99999; the pointer is drawn 20 px right of the given x.
        if (this.animTick > 99999) {
            this.animTick = 0;
        }
        this.pointGuideAnim.draw(g, x + 20, y);
        if ((this.animTick % 3) == 0) {
            this.pointGuideAnim.nextFrame();
        }
    }

    /**
     * Dims the whole 480x800 screen, draws the box, wraps textLines[phase] to fit the box, draws
     * the lines, then tints the box.
     */
    private void drawTextBox(GraphicsGL g)
    {
    	if(phase != PHASE_NONE)
    	{
	        // 半透明遮罩
	        g.setColor(1713512994);
	        g.fillRect(0, 0, 480, 800);
	        g.setAlpha(255);
	        if (Settings.useGl)g.setColor(-1);

	        if(blockImage != null)
	        	g.drawImage(blockImage, blockX, blockY, 4097);
	        if(phase == PHASE_NONE)
	    		return;
	        g.setFontSize(textSize);
	        // 使用 paint 进行断句处理
	        Paint paint = g.getPaint();
	        String value    = textLines[phase];

	        // 拆分文字
	        int maxLength = blockWidth*9/10;
	        Vector<String> nextStrs = new Vector<String>();

	        int length = value.length();
	        float tWidth    = 0;
	        int crPos = 0;
	        float[] widths = new float[length];
	        paint.getTextWidths(value, widths);
	        for (int i = 0; i < length; i++)
	        {
	            // 跳过 <0xRRGGBB> 颜色标记
	            if('<' == value.charAt(i) && '0' == value.charAt(i+1))
	            {
	            	int index = value.indexOf(">", i);
	            	if(index-i == 9)
	            	{
	            		i = index;
	            		continue;
	            	}
	            }
	            tWidth += widths[i];

	            // A newline ends the current line and restarts the width count.
	            if(value.substring(i, i+1).equals("\n"))
	            {
	            	nextStrs.addElement( value.substring(crPos, i) );
	            	crPos = i + 1;
	            	tWidth = 0;
	            }

	            // The line ends before the character that overflowed, and that character's width
	            // starts the next line: with 25 px characters and 270 px, the 11th gives 275, so
	            // the line keeps 10 characters.
	            if (tWidth > maxLength) {
	                nextStrs.addElement( value.substring(crPos, i) );
	                crPos = i;
	                tWidth = widths[i];
	            }
	        }

	        // Whatever is left after the last break becomes the final line.
	        if(crPos < length)
	        	nextStrs.addElement( value.substring(crPos, length) );

	        String strs[] = new String[nextStrs.size()];
	        nextStrs.copyInto(strs);

	        int drawX	= blockX + 14;
	        int drawY	= blockY + 5;
	        DrawUtil.drawTextLines(g, strs, drawX, drawY, blockHeight, blockY+5);
	        g.setColor(586676215);
	        g.fillRect(blockX, blockY, blockWidth, blockHeight-10 );
	        g.setAlpha(255);
	        if (Settings.useGl)g.setColor(-1);
    	}
    }

    /**
     * Same as drawTextFrame but without the full-screen dimming.
     */
    private void drawFrame(GraphicsGL g, int textIndex2) {
    	if(phase != PHASE_NONE)
    	{
	        g.setAlpha(255);

	        if(blockImage != null)
	        	g.drawImage(blockImage, blockX, blockY, 4097);
	        if(phase == PHASE_NONE)
	    		return;

	        g.drawImage(textFrames[textIndex2], blockX + blockWidth / 2, blockY + blockHeight / 2, 65552);

	        g.setColor(586676215);
	        g.fillRect(blockX, blockY, blockWidth, blockHeight-10 );
	        g.setAlpha(255);
	        if (Settings.useGl)g.setColor(-1);
    	}
    }

    /**
     * Dims the screen, draws the box, then the chosen hint image centred on the box and a tint
     * over it.
     */
    private void drawTextFrame(GraphicsGL g, int textFrameIndex) {
    	if(phase != PHASE_NONE)
    	{
	        // 半透明遮罩
	        g.setColor(1713512994);
	        g.fillRect(0, 0, 480, 800);
	        g.setAlpha(255);
	        if (Settings.useGl)g.setColor(-1);

	        if(blockImage != null)
	        	g.drawImage(blockImage, blockX, blockY, 4097);
	        if(phase == PHASE_NONE)
	    		return;

	        g.drawImage(textFrames[textFrameIndex], blockX + blockWidth / 2, blockY + blockHeight / 2, 65552);

	        g.setColor(586676215);
	        g.fillRect(blockX, blockY, blockWidth, blockHeight-10 );
	        g.setAlpha(255);
	        if (Settings.useGl)g.setColor(-1);
    	}
    }

	/**
	 * Loads the intro controls and zeroes page positions; loads guide images only when enabled,
	 * and the pointer animation when either enabled or skipAllowed.
	 */
	@Override
	public void loadResources() {
        frameImages = new Image[frameCount];
        if (frameImages[0] == null)
        {
            buttonLight = GlTools.createImage("MainGame/Guide/LightButton.png", GL10.GL_LINEAR);
            buttonDark = GlTools.createImage("MainGame/Guide/DarkButton.png", GL10.GL_LINEAR);
            skipImage = GlTools.createImage("MainGame/Guide/Skip.png", GL10.GL_LINEAR);
            skipWidth = skipImage.getWidth();
            skipHeight = skipImage.getHeight();
            // Example: a 100x40 skip image lands at (360, 745), that is 20 px from the right and
            // 15 px from the bottom.
            this.skipX = (480 - this.skipWidth - 20);
            this.skipY = (800 - this.skipHeight - 80+65);

            for (int i = 0; i < this.framePositions.length; ++i)
            {
                this.framePositions[i][0] = 0;
                this.framePositions[i][1] = 0;
                framePositions[i][2] = 0;
            }

            buttonPositions = new int[frameCount - 1][2];
            for (int i = 0; i < buttonPositions.length; ++i)
            {
                // Indicators are centred with a 20 px gap; for 40 px wide buttons the x values are
                // 110, 170, 230, 290 and 350.
                buttonPositions[i][0] = (480 - this.buttonPositions.length * (this.buttonLight.getWidth()+20)) / 2 + 20 + (this.buttonLight.getWidth() + 20) * i;
                buttonPositions[i][1] = 800 - buttonLight.getHeight() - 10;
            }
        }

        if(enabled)
        {
            initGuide();

	        // The blockImage check prevents loading twice, and releaseImages uses the same field
	        // as its marker.
	        if (blockImage == null)
	        {
	            this.pointImage = GlTools.createImage("MainGame/Guide/Point.png", GL10.GL_LINEAR);
		        blockImage = GlTools.createImage("MainGame/Guide/Block.png", GL10.GL_LINEAR);
		        blockWidth	= blockImage.getWidth();
		        blockHeight = blockImage.getHeight();
		        blockX = 240 - blockWidth / 2;
		        blockY = 583;

	            this.atkAreaImage = GlTools.createImage("MainGame/Guide/AtkArea.png", GL10.GL_LINEAR);
	            gravityImage0 = GlTools.createImage("MainGame/Guide/Gravity0.png", GL10.GL_LINEAR);
	            gravityImage1 = GlTools.createImage("MainGame/Guide/Gravity1.png", GL10.GL_LINEAR);
				textImage0 = GlTools.createImage("Public/Text1.png", GL10.GL_LINEAR);
				textImage1 = GlTools.createImage("Public/Text0.png", GL10.GL_LINEAR);
	            // Going by phase 10, textImage0 is the normal look of both buttons and textImage1
	            // the pressed look.
	            activeImage = textImage0;
            	activeImageAlt = textImage0;
		        for(int i = 0; i < textFrames.length; ++ i)
		        {
		            textFrames[i] = GlTools.createImage("MainGame/Guide/Text"+ String.valueOf(i) + ".png", GL10.GL_LINEAR);
		        }

		        if(powerGuideAnim == null)
		        {
	                AnimationData powerGuideData = new AnimationData("MainGame/Guide/PowerBlock.anu", DrawUtil.readLines("MainGame/Guide/PowerBlock.txt"), false);
	                powerGuideAnim = new Animation(powerGuideData, 240, 400);
	                powerGuideAnim.setAction(0, -1);
		        }
		        if(enemyGuideAnim == null)
		        {
		            AnimationData enemyGuideData = new AnimationData("MainGame/Guide/EnemyBlock.anu", DrawUtil.readLines("MainGame/Guide/EnemyBlock.txt"), false);
		            enemyGuideAnim = new Animation(enemyGuideData, 240, 400);
		            enemyGuideAnim.setAction(0, -1);
		        }
	        }
        }

        // Phase 11 draws the pointer, so it is loaded even when the teaching phases are off.
        if(skipAllowed)
        {
            initGuide();
        }
    }

	@Override
	public void releaseResources() {
	}
}
