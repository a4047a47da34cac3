/*
 * Runs the main play screen: it loads the screen's images, animations and sounds, reads touches
 * and keys, advances timers and floating effects each frame, and draws the HUD over the engine's
 * own rendering. The state field picks the phase. State 0 is the pre-launch charge bar, state 1 is
 * play after launch, and state 2 is the game-over fade that leads to the statistics screen. Input
 * goes first to an open dialog (subScreenActive), then to the pause overlay (paused2), and only
 * then to the handler for the current state. enter() reads rectangles from mainUI and pauseUI, so
 * loadResources() must already have created those animations.
 */
package com.ly.cat.td.screen;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetor.framework.GlTools;
import com.obvetor.framework.GraphicsGL;
import com.obvetor.framework.Image;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.anim.AnimCache;
import com.ly.cat.td.anim.Animation;
import com.ly.cat.td.anim.AnimationData;
import com.ly.cat.td.util.HitTest;
import com.ly.cat.td.util.Settings;
import com.ly.cat.td.util.SoundPlayer;
import com.ly.cat.td.dialog.ConfirmDialog;
import com.ly.cat.td.dialog.DialogCallback;
import com.ly.cat.td.game.DrawUtil;
import com.ly.cat.td.game.GameConfig;
import com.ly.cat.td.game.GameEngine;
import com.ly.cat.td.game.GameSaver;
import com.ly.cat.td.game.ItemDataTable;
import com.ly.cat.td.game.Rocket;
import com.ly.cat.td.game.RoleActor;
import com.ly.cat.td.game.SkillShopScene;
import com.ly.cat.td.game.TutorialScreen;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Also serves as the callback for the purchase dialog it opens itself (dialog id 5); onResult
 * receives that dialog's outcome.
 */
public final class MainGameScreen extends BaseScreen implements DialogCallback {
    /**
     * Set to the last screen object that ran enter(). The static getters below dereference it
     * without a check, so they fail if called before any enter().
     */
    private static MainGameScreen instance;
    /**
     * Upper bounds of the charge bands. A launch uses the index of the first bound greater than
     * pulseValue. Because update() keeps pulseValue between 0 and 99, a band is always found, and
     * the last bound of 100 catches everything from 94 up.
     */
    private static final int[] progressSteps = {26, 50, 70, 84, 94, 100};
    private Image heartBar0;
    private Image heartBar1;
    private Image num1Image;
    private Image num2Image;
    private Image num5Image;
    private Image num13Image;
    private Image num14Image;
    private Image num15Image;
    private Image levelNumImage;
    private Image levelBlockImage;
    private Animation hitEffect;
    private Image num8Image;
    private Image rankImage;
    private Image skillIcon0;
    private Image skillIcon1;
    private Image pauseButton;
    private Image restartButton;
    private Image mainMenuButton;
    private Image proceedButton;
    private Image[] soundButtons;
    private GameEngine engine;
    private Animation mainUI;
    private Animation pauseUI;
    private Animation mapUI;
    private AnimationData deadAnim;
    private AnimationData[] propAnims;
    /**
     * HUD rectangles taken from mainUI, each as x, y, width, height, the order HitTest.contains
     * expects. The code uses index 0 for the pause button, 1 for the charge bar, 3 for health, 5
     * for score, 6 for level, 7 and 8 for the two skill icons, and 9 through getHudRegion.
     */
    public int[][] regions;
    /**
     * Dialog that takes all touches and draws on top while subScreenActive is true.
     */
    private BaseScreen subScreen;
    /**
     * Shows the pause overlay and routes touches to its buttons. It is separate from the inherited
     * paused flag, which is set just before this screen is replaced.
     */
    private boolean paused2;
    private boolean subScreenActive;
    /**
     * -1 keeps the charge bar pulsing. 0 makes the next update() launch. A positive value counts
     * frames down to the launch while the GoYou image shows.
     */
    private int launchDelay;
    /**
     * -1 when no skill is chosen. While it is 0 or above, releases go to SkillShopScene and that
     * scene is updated and drawn.
     */
    private int selectedProp;
    private int touchCount;
    private int pulseStep;
    private int pulseValue;
    /**
     * Frames left in the game-over fade. setState(2) sets it to twice the frame rate.
     */
    private int fadeTimer;
    /**
     * Vertical pixel offset per pause button. A button is pushed down by 3 while a finger is over
     * it, and the offsets are cleared on every touch event.
     */
    private int[] buttonHighlight;
    private int[][] buttonRects;
    /**
     * Holds int[7] entries in the layout described at addEffect. update() removes an entry once
     * its alpha goes below zero.
     */
    private Vector effects;
    private Canvas canvas;
    private Image goYouImage;
    private Image chargeImage;
    private Image unusedImage;
    private Image map1Image;
    private Image map2Image;
    /**
     * Makes the update() check that opens dialog 5 fire at most once per screen object, because
     * enter() never clears it.
     */
    private boolean bossIntroShown = false;
    private boolean exitRequested = false;

    /**
     * Index 0 to 6, matching the seven prop animations built in loadResources().
     */
    public static AnimationData getPropAnim(int index) {
        return instance.propAnims[index];
    }

    public static MainGameScreen getInstance() {
        return instance;
    }

    public static AnimationData getDeadAnim() {
        return instance.deadAnim;
    }

    @Override
    public final void enter() {
        instance = this;
        GameSaver.load("GameInfo", GameConfig.instance);
        super.enter();
        this.launchDelay = -1;
        this.selectedProp = -1;
        this.touchCount = 0;
        this.regions = new int[10][];

        int index;
        for (index = 0; index < 10; ++index) {
            this.regions[index] = this.mainUI.getRect(index, false);
        }

        // The tutorial points at the charge bar, since a launch is the first thing the player must
        // do.
        TutorialScreen.getInstance().setTargetRect(this.regions[1]);
        this.buttonHighlight = new int[5];
        this.buttonRects = new int[5][];

        for (index = 0; index < 5; ++index) {
            this.buttonRects[index] = this.pauseUI.getRect(index, false);
        }

        // The bar starts rising. pulseValue is not reset, so it continues from wherever a previous
        // run left it.
        this.pulseStep = 6;
        this.effects = new Vector();
        this.setState(0);
        this.engine = GameEngine.getInstance();
        this.engine.init();
        GameEngine.getGround().setTipState(0);
        TutorialScreen tutorial = TutorialScreen.getInstance();
        // When the tutorial is on, this sets its state and phase and gives it a 500 delay before
        // its first step.
        if (tutorial.isEnabled()) {
            tutorial.currentState = 1;
            tutorial.setPhase(-1);
            tutorial.setStepDelay(500);
        }

    }

    @Override
    public final void setState(int newState) {
        switch(newState) {
            case 0:
                this.mainUI.setAction(0, -1);
                break;
            case 1:
                this.mainUI.setAction(1, -1);
                break;
            case 2:
                SoundPlayer.play("Sound/GameOver.mp3");
                GameSaver.save("GameInfo", GameConfig.instance);
                // Shifting left by one doubles the value: a frame rate of 30 gives 60 frames of
                // fade.
                this.fadeTimer = MainActivity.getGameView().getFrameRate() << 1;
                break;
            default:
                break;
        }

        super.setState(newState);
    }

    // Effect entry: x, y, rise offset, alpha, value, type, scale
    public final void addEffect(int value, int x, int y, int type) {
        int[] effect = new int[7];
        effect[0] = x;
        effect[1] = y;
        effect[3] = 255;
        effect[4] = value;
        effect[5] = type;
        effect[6] = 80;
        this.hitEffect.setAction(0, 0);
        this.effects.add(effect);
    }

    @Override
    public final void onKey(KeyEvent event) {
        switch(this.state) {
            case 1:
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && KeyEvent.ACTION_UP == event.getAction() && !GameEngine.getInstance().isPaused() && !TutorialScreen.getInstance().isEnabled()) {
                    this.paused2 = true;
                    GameEngine.getInstance().setPaused(true);
                }
            default:
        }
    }

    @Override
    public final void onTouch(MotionEvent event) {
        // An open dialog takes every touch, so neither the pause overlay nor gameplay sees input
        // until subScreenActive is cleared.
        if (this.subScreenActive) {
            this.subScreen.onTouch(event);
        } else {
            if (this.paused2) {
                int action = event.getAction();
                int x = (int)event.getX();
                int y = (int)event.getY();

                // Clearing all offsets on each event means only the button currently under the
                // finger stays pushed down.
                for(int i = 0; i < 4; ++i) {
                    this.buttonHighlight[i] = 0;
                }

                // Button order is 0 restart, 1 main menu, 2 sound, 3 proceed, the same order
                // onDraw uses. A release over a button runs its action, and any other event over
                // it only sets the highlight.
                for(int button = 0; button < 4; ++button) {
                    int[] rect = this.buttonRects[button];
                    if (HitTest.contains(x, y, rect[0], rect[1], rect[2], rect[3])) {
                        if (MotionEvent.ACTION_UP == action) {
                            SoundPlayer.play("Sound/Btn.mp3");
                            // The game view is resumed before any button action, including the
                            // ones that leave this screen.
                            MainActivity.getGameView().resume();
                            switch(button) {
                                case 1:
                                    this.paused = true;
                                    MainActivity.getGameView().setScreen(new MainMenuScreen());
                                    return;
                                case 2:
                                    // Toggles relative to the current Settings.soundOn. onDraw
                                    // reads the same flag to choose the sound button image.
                                    SoundPlayer.setSoundEnabled(!Settings.soundOn);
                                    return;
                                case 3:
                                    GameEngine.getInstance().setPaused(false);
                                    this.paused2 = false;
                                    return;
                                default:
                                    // Restart does the same as restart() and also empties
                                    // StatisticsScreen.selectedProps.
                                    this.engine.clearAll();
                                    StatisticsScreen.selectedProps.clear();
                                    this.setState(0);
                                    GameEngine.getGround().setTipState(0);
                                    this.paused2 = false;
                                    return;
                            }
                        }

                        this.buttonHighlight[button] = 3;
                        return;
                    }
                }

                // While the overlay is up, touches outside the four buttons are dropped and never
                // reach gameplay.
                return;
            }

            switch(this.state) {
                case 0: {
                    int action = event.getAction();
                    TutorialScreen tutorial = TutorialScreen.getInstance();
                    if (action == MotionEvent.ACTION_UP) {
                        int x = (int)event.getX();
                        int y = (int)event.getY();
                        // A release on the tutorial's touch area is passed to the tutorial only
                        // while it needs the fire arrow. Either way, the charge bar is not read
                        // for that touch.
                        if (tutorial.isTouchAt(x, y)) {
                            if (tutorial.isFireArrowNeeded()) {
                                TutorialScreen.onTouchEvent(event);
                            }
                            break;
                        }

                        // Any other release is recorded as the tutorial's last touch before the
                        // launch check below.
                        tutorial.setTouch(x, y);
                    }

                    // While the tutorial needs the fire arrow, every event goes to the tutorial
                    // and launching is blocked.
                    if (tutorial.isFireArrowNeeded()) {
                        TutorialScreen.onTouchEvent(event);
                        break;
                    }

                    // Launch strength depends on where the pulsing charge bar is stopped
                    if (MotionEvent.ACTION_UP == action) {
                        // Example: a pulseValue of 60 fails the bounds 26 and 50 and passes 70, so
                        // the goal is scaled with step 2.
                        for(int step = 0; step < progressSteps.length; ++step) {
                            if (this.pulseValue < progressSteps[step]) {
                                GameEngine.getRole().scaleGoal(step);
                                // A delay of 0 makes the very next update() launch. The top band
                                // (step 5, values 94 to 99) instead waits one second's worth of
                                // frames while GoYou is drawn.
                                this.launchDelay = 0;
                                GameEngine.getGround().setTipState(1);
                                if (step > progressSteps.length - 2) {
                                    this.launchDelay = MainActivity.getGameView().getFrameRate();
                                }

                                tutorial.setStepDelay(1000);
                                break;
                            }
                        }
                    }
                    break;
                }
                case 1: {
                    int action = event.getAction();
                    int x = (int)event.getX();
                    int y = (int)event.getY();
                    TutorialScreen tutorial = TutorialScreen.getInstance();
                    // Every play-phase event goes to the tutorial first, and releases also record
                    // the touch position.
                    TutorialScreen.onTouchEvent(event);
                    if (MotionEvent.ACTION_UP == action) {
                        TutorialScreen.getInstance().setTouch(x, y);
                    }

                    // Unless the tutorial needs magma, a release is checked in this order: the
                    // pause button, the skill scene if a skill is selected, the two skill icons,
                    // and finally a move target for the role.
                    if (!tutorial.isMagmaNeeded() && MotionEvent.ACTION_UP == action) {
                        int[] rect = this.regions[0];
                        // The pause button works only outside the tutorial and when no skill is
                        // selected. Otherwise the same touch falls through to the checks below.
                        if (HitTest.contains(x, y, rect[0], rect[1], rect[2], rect[3]) && !tutorial.isEnabled() && this.selectedProp < 0) {
                            SoundPlayer.play("Sound/Btn.mp3");
                            this.paused2 = true;
                            GameEngine.getInstance().setPaused(true);
                            break;
                        }

                        if (this.selectedProp >= 0) {
                            SkillShopScene.getInstance().setTouch(x, y);
                            break;
                        }

                        // Regions 7 and 8 are skills 0 and 1. Reaching 9 means no icon was hit, so
                        // the role moves to the touch unless the tutorial needs a block.
                        int regionIndex = 7;

                        while(true) {
                            if (regionIndex >= 9) {
                                if (!tutorial.isBlockNeeded()) {
                                    GameEngine.getRole().setTarget(x, y);
                                }
                                break;
                            }

                            int skill = regionIndex - 7;
                            int[] skillRect = this.regions[regionIndex];
                            // In boss mode the icons are ignored, so a tap on them steers the role
                            // like any other tap.
                            if (HitTest.contains(x, y, skillRect[0], skillRect[1], skillRect[2], skillRect[3]) && !GameEngine.isBossMode()) {
                                switch(skill) {
                                    case 0:
                                        // Skill 0 needs the tutorial to allow it and at least one
                                        // active bullet. Otherwise the method returns, so the tap
                                        // is used up and the role is not moved.
                                        if (!TutorialScreen.getInstance().allowsClearTutorial() || GameEngine.getActiveBullets().size() == 0) {
                                            return;
                                        }
                                        break;
                                    case 1:
                                        // Skill 1 goes on only when the tutorial allows it and the
                                        // rocket is not in state 1, 2 or 3. In every other case
                                        // the tap is used up.
                                        if (TutorialScreen.getInstance().allowsEscapeTutorial()) {
                                            Rocket rocket = GameEngine.getRocket();
                                            if (rocket.getState() != 1 && rocket.getState() != 2 && rocket.getState() != 3) {
                                                break;
                                            }
                                        }
                                        return;
                                    default:
                                        break;
                                }

                                SoundPlayer.play("Sound/Btn.mp3");
                                SkillShopScene shop = SkillShopScene.getInstance();
                                shop.setTouch(x, y);
                                // Opens the skill scene at phase 1 only if it is idle at -1, so a
                                // second tap does not restart it.
                                if (shop.phase == -1) {
                                    shop.setPhase(1);
                                }

                                // With zero energy only the scene touch above happens and no skill
                                // is selected. Skill 0 pauses the engine and is then selected.
                                // Skill 1 is selected and the scene is marked as waiting.
                                if (GameEngine.getRole().getEnergy() != 0) {
                                    switch(skill) {
                                        case 0:
                                            GameEngine.getInstance().setPaused(true);
                                            break;
                                        case 1:
                                            this.selectedProp = skill;
                                            SkillShopScene.getInstance().waiting = true;
                                            return;
                                        case 2:
                                            break;
                                        default:
                                            return;
                                    }

                                    this.selectedProp = skill;
                                }
                                break;
                            }

                            ++regionIndex;
                        }
                    }
                    break;
                }
                case 2:
                    // After game over, touches go only to the tutorial.
                    TutorialScreen.onTouchEvent(event);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public final void onDraw(GraphicsGL gl) {
        this.engine.render(gl);
        if (!GameEngine.isBossMode()) {
            this.mainUI.draw(gl, 240, 400);
        }

        RoleActor role = GameEngine.getRole();
        int score = (int) role.getTravelled();
        int[] rect;
        if (this.state == 0) {
            rect = this.regions[1];
            // The marker moves up as the charge grows. With a bar at y 100 and height 200, a
            // pulseValue of 75 draws it at 100 + 200 × 25 / 100 = 150.
            gl.drawImage(this.chargeImage, rect[0] + (rect[2] >> 1), rect[1] + rect[3] * (100 - this.pulseValue) / 100, 65552);
            if (this.launchDelay > 0) {
                gl.drawImage(this.goYouImage, rect[0] + rect[2], rect[1], 1048577);
            }
        } else {
            // Once launched, this draws frame 1 of the main UI and the pause button instead of the
            // charge bar.
            this.mainUI.drawFrame(gl, 1, 240, 400);
            rect = this.regions[0];
            gl.drawImage(this.pauseButton, rect[0], rect[1], 4097);
        }

        rect = this.regions[3];
        // Each health point is one rect width of tiled image. With a width of 20, a maximum of 5
        // and health of 3, the background covers 100 pixels and the filled bar 60.
        GlTools.drawTileBG(gl, this.heartBar0, rect[0], rect[1], role.getMaxHealth() * rect[2], rect[3]);
        GlTools.drawTileBG(gl, this.heartBar1, rect[0], rect[1], role.getHealth() * rect[2], rect[3]);
        rect = this.regions[5];
        if (!GameEngine.isBossMode()) {
            // The score is the role's travelled distance cut to an int.
            DrawUtil.drawNumber(gl, this.num15Image, score, rect[0] + rect[2], rect[1], 4352);
        }

        rect = this.regions[6];
        // When the wave controller has no level yet, it is filled from ItemDataTable at waveIndex,
        // so drawing also sets that engine field.
        if (GameEngine.getWaveController().level == null) {
            GameEngine.getWaveController().level = ItemDataTable.ITEMS[GameEngine.getWaveController().waveIndex];
        }

        if (!GameEngine.isBossMode() && GameEngine.getWaveController().level != null) {
            DrawUtil.drawNumber(gl, this.num15Image, GameEngine.getWaveController().level.id, rect[0] + rect[2], rect[1], 4352);
        }

        rect = this.regions[7];
        // Each skill icon and its remaining count, taken from GameConfig values 5 and 6, is drawn
        // only outside boss mode and when the tutorial allows that skill.
        if (!GameEngine.isBossMode() && TutorialScreen.getInstance().allowsClearTutorial()) {
            gl.drawImage(this.skillIcon0, rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1), 65552);
            DrawUtil.drawNumber(gl, this.num8Image, GameConfig.getValue(5), rect[0] + rect[3] - 5, rect[1] + rect[3] - 5, 1048832);
        }

        rect = this.regions[8];
        if (!GameEngine.isBossMode() && TutorialScreen.getInstance().allowsEscapeTutorial()) {
            gl.drawImage(this.skillIcon1, rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1), 65552);
            DrawUtil.drawNumber(gl, this.num8Image, GameConfig.getValue(6), rect[0] + rect[3] - 5, rect[1] + rect[3] - 5, 1048832);
        }

        // Drawing walks a copy of the list. An entry is drawn and grown only if it is still in
        // effects when reached.
        int[][] snapshot = (int[][]) this.effects.toArray(new int[this.effects.size()][]);

        int index = 0;
        while (true) {
            if (index >= snapshot.length) {
                gl.setAlpha(255);
                break;
            }

            if (this.effects.contains(snapshot[index])) {
                int[] effect = snapshot[index];
                // Types 0 and 1 draw glyph 11 and then the value at the same spot, raised by the
                // rise offset and scaled by effect[6]. They differ only in the number image used.
                if (effect[5] == 0) {
                    gl.setAlpha(effect[3]);
                    DrawUtil.drawScaledNumber(gl, this.num5Image, true, 11, 11, effect[0], effect[1] + effect[2], effect[6], 1048832);
                    DrawUtil.drawScaledNumber(gl, this.num5Image, false, effect[4], 11, effect[0], effect[1] + effect[2], effect[6], 1048577);
                } else if (effect[5] == 1) {
                    gl.setAlpha(effect[3]);
                    DrawUtil.drawScaledNumber(gl, this.num13Image, true, 11, 11, effect[0], effect[1] + effect[2], effect[6], 1048832);
                    DrawUtil.drawScaledNumber(gl, this.num13Image, false, effect[4], 11, effect[0], effect[1] + effect[2], effect[6], 1048577);
                } else if (effect[5] == 2) {
                    // Level banners (type 2) are held back during the charge phase, but they are
                    // still updated and faded once play starts.
                    if (this.state == 0) {
                        ++index;
                        continue;
                    }

                    gl.setAlpha(effect[3]);
                    gl.drawImage(this.levelBlockImage, 240, 400, 65552);
                    DrawUtil.drawScaledNumber(gl, this.num14Image, false, effect[4], 10, effect[0] + 4, effect[1] + 15, 100, 65552);
                    gl.drawImage(this.levelNumImage, 240, 400, 65552);
                } else if (effect[5] == 3) {
                    this.hitEffect.draw(gl, effect[0], effect[1]);
                }

                // Scale grows 3 per drawn frame even in states where update() does not fade the
                // entry.
                effect[6] += 3;
            }

            ++index;
        }

        if (this.selectedProp >= 0) {
            SkillShopScene.getInstance().render(gl);
        }

        if (2 == this.state) {
            // The top byte rises as the timer falls: fadeTimer 40 gives 0, 20 gives 128 and 0
            // gives 255.
            GlTools.fillScreen(gl, (255 - 255 * this.fadeTimer / 40 << 24) + 16777215);
            gl.setAlpha(255);
            TutorialScreen.getInstance().render(gl);
        } else {
            TutorialScreen.getInstance().render(gl);
            if (this.paused2) {
                // Dims the whole 480 by 800 layout before drawing the pause panel centred at 240,
                // 400.
                gl.setColor(1711276032);
                gl.fillRect(0, 0, 480, 800);
                if (Settings.useGl) {
                    gl.setColor(-1);
                }

                this.pauseUI.draw(gl, 240, 400);
                rect = this.buttonRects[0];
                // Each button is centred in its rect and pushed down by its highlight offset.
                gl.drawImage(this.restartButton, rect[0] + rect[2] / 2, rect[1] + rect[3] / 2 + this.buttonHighlight[0], 65552);
                rect = this.buttonRects[1];
                gl.drawImage(this.mainMenuButton, rect[0] + rect[2] / 2, rect[1] + rect[3] / 2 + this.buttonHighlight[1], 65552);
                rect = this.buttonRects[2];
                // Index 1 is the sound-on image. This button is also shifted 5 pixels right of
                // centre.
                gl.drawImage(this.soundButtons[Settings.soundOn ? 1 : 0], rect[0] + rect[2] / 2 + 5, rect[1] + rect[3] / 2 + this.buttonHighlight[2], 65552);
                rect = this.buttonRects[3];
                gl.drawImage(this.proceedButton, rect[0] + rect[2] / 2, rect[1] + rect[3] / 2 + this.buttonHighlight[3], 65552);
            }

            // The dialog is drawn last so it covers the overlay. It is not drawn during the
            // game-over fade.
            if (this.subScreenActive && this.subScreen != null) {
                this.subScreen.onDraw(gl);
            }
        }
    }

    @Override
    public final void onResult(boolean success, int payIndex) {
        System.out.println("nPayIdx===" + payIndex);
        if (success) {
            SoundPlayer.play("Sound/BuyProps.mp3");
            switch(payIndex) {
                case 5:
                    System.out.println("结果5");
                    int[] values;
                    (values = GameConfig.getValues())[28] = 1;
                    values[3] += 50000;
                    values[4] += 50;
                    System.out.println("m_anInfo[GameInfo.INFO_ACTIVATION]===" + values[28]);
                default:
                    GameSaver.save("GameInfo", GameConfig.instance);
            }
        } else {
            // paused is set before the switch, as on every other path that leaves this screen.
            this.paused = true;
            MainActivity.getGameView().setScreen(new MainMenuScreen());
        }

        this.subScreenActive = false;
    }

    @Override
    public final void exit() {
        super.exit();
        this.buttonHighlight = null;

        for(int regionIndex = 0; regionIndex < this.regions.length; ++regionIndex) {
            this.regions[regionIndex] = null;
        }

        this.regions = null;

        for(int rectIndex = 0; rectIndex < this.buttonRects.length; ++rectIndex) {
            this.buttonRects[rectIndex] = null;
        }

        this.buttonRects = null;
        this.effects.clear();
        this.effects = null;
        this.engine.stop();
    }

    /**
     * Opens a confirm dialog whose callback is the engine's skill shop, not this screen. Touches
     * go to it until closeSubScreen() or onResult clears the flag.
     */
    public final void startSubScreen(int dialogId) {
        this.subScreenActive = true;
        this.subScreen = new ConfirmDialog(dialogId, GameEngine.getSkillShop());
        this.subScreen.enter();
    }

    @Override
    public final void loadResources() {
        this.goYouImage = GlTools.createImage("MainGame/UI/GoYou.png", GL10.GL_LINEAR);
        this.chargeImage = GlTools.createImage("MainGame/UI/Charge.png", GL10.GL_LINEAR);
        this.map1Image = GlTools.createImage("MainGame/UI/Map1.png", GL10.GL_LINEAR);
        this.map2Image = GlTools.createImage("MainGame/UI/Map2.png", GL10.GL_LINEAR);
        this.heartBar0 = GlTools.createImage("MainGame/UI/Heart0.png", GL10.GL_LINEAR);
        this.heartBar1 = GlTools.createImage("MainGame/UI/Heart1.png", GL10.GL_LINEAR);
        this.num1Image = GlTools.createImage("Public/Num1.png", GL10.GL_LINEAR);
        this.num2Image = GlTools.createImage("Public/Num2.png", GL10.GL_LINEAR);
        this.num5Image = GlTools.createImage("Public/Num5.png", GL10.GL_LINEAR);
        this.num8Image = GlTools.createImage("Public/Num8.png", GL10.GL_LINEAR);
        this.num13Image = GlTools.createImage("Public/Num13.png", GL10.GL_LINEAR);
        this.num14Image = GlTools.createImage("Public/Num14.png", GL10.GL_LINEAR);
        this.levelNumImage = GlTools.createImage("Public/LevelNum.png", GL10.GL_LINEAR);
        this.num15Image = GlTools.createImage("Public/Num15.png", GL10.GL_LINEAR);
        this.levelBlockImage = GlTools.createImage("Public/LevelBlock.png", GL10.GL_LINEAR);
        this.rankImage = GlTools.createImage("MainGame/UI/Rank.png", GL10.GL_LINEAR);
        this.skillIcon0 = GlTools.createImage("MainGame/Skill/IconSkill0.png", GL10.GL_LINEAR);
        this.skillIcon1 = GlTools.createImage("MainGame/Skill/IconSkill1.png", GL10.GL_LINEAR);
        this.pauseButton = GlTools.createImage("Public/BtnPause1.png", GL10.GL_LINEAR);
        this.restartButton = GlTools.createImage("Public/BtnReStart1.png", GL10.GL_LINEAR);
        this.mainMenuButton = GlTools.createImage("Public/BtnMainMenu01.png", GL10.GL_LINEAR);
        this.proceedButton = GlTools.createImage("Public/BtnProceed1.png", GL10.GL_LINEAR);
        this.soundButtons = new Image[2];

        for(int i = 0; i < 2; ++i) {
            this.soundButtons[i] = GlTools.createImage("Public/BtnSound" + i + ".png", GL10.GL_LINEAR);
        }

        this.mainUI = new Animation(new AnimationData("MainGame/UI/MainGameUI.anu", DrawUtil.readLines("MainGame/UI/MainGameUI.txt"), false), 240, 400);
        this.mainUI.setAction(0, -1);
        this.pauseUI = new Animation(new AnimationData("MainGame/Pause/PauseUI.anu", DrawUtil.readLines("MainGame/Pause/PauseUI.txt"), false), 240, 400);
        this.mapUI = new Animation(new AnimationData("MainGame/UI/Map.anu", DrawUtil.readLines("MainGame/UI/Map.txt"), false), 240, 400);
        this.mapUI.setAction(0, -1);
        this.deadAnim = new AnimationData("MainGame/Enemy/Dead.anu", DrawUtil.readLines("MainGame/Enemy/Dead.txt"), true);
        int[] values = GameConfig.getValues();
        this.propAnims = new AnimationData[7];
        // Prop animations 0, 3 and 6 choose their file from GameConfig values 18, 21 and 24. The
        // choice is made once here, so a change to those values shows only after resources are
        // loaded again.
        String path = "MainGame/Props/Props0_" + values[18];
        this.propAnims[0] = new AnimationData(path + ".anu", DrawUtil.readLines(path + ".txt"), false);
        this.propAnims[1] = new AnimationData("MainGame/Props/Props1.anu", DrawUtil.readLines("MainGame/Props/Props1.txt"), false);
        this.propAnims[2] = new AnimationData("MainGame/Props/Props2.anu", DrawUtil.readLines("MainGame/Props/Props2.txt"), false);
        path = "MainGame/Props/Props3_" + values[21];
        this.propAnims[3] = new AnimationData(path + ".anu", DrawUtil.readLines(path + ".txt"), false);
        this.propAnims[4] = new AnimationData("MainGame/Props/Props4.anu", DrawUtil.readLines("MainGame/Props/Props4.txt"), false);
        this.propAnims[5] = new AnimationData("MainGame/Props/Props5.anu", DrawUtil.readLines("MainGame/Props/Props5.txt"), false);
        path = "MainGame/Props/Props6_" + values[24];
        this.propAnims[6] = new AnimationData(path + ".anu", DrawUtil.readLines(path + ".txt"), false);
        this.hitEffect = new Animation(new AnimationData("MainGame/Role/Hit.anu", DrawUtil.readLines("MainGame/Role/Hit.txt"), false), 240, 400);
        this.hitEffect.setAction(0, 1);
        // Starts the main music and preloads every effect sound used in play, plus the boss track
        // loaded as a sound. releaseResources() releases the same set.
        SoundPlayer.playMusic("Music/MainGame.mp3");
        SoundPlayer.loadSound("Music/BossBack.mp3");
        SoundPlayer.loadSound("Sound/RocketFire.mp3");
        SoundPlayer.loadSound("Sound/RocketFly.mp3");
        SoundPlayer.loadSound("Sound/RoleInjured.mp3");
        SoundPlayer.loadSound("Sound/RoleHeart.mp3");
        SoundPlayer.loadSound("Sound/RoleDead.mp3");
        SoundPlayer.loadSound("Sound/RoleAttack.mp3");
        SoundPlayer.loadSound("Sound/RoleLanding.mp3");
        SoundPlayer.loadSound("Sound/EmergeProps.mp3");
        SoundPlayer.loadSound("Sound/PropsHp.mp3");
        SoundPlayer.loadSound("Sound/PropsMoney.mp3");
        SoundPlayer.loadSound("Sound/PropsBomb.mp3");
        SoundPlayer.loadSound("Sound/PropsLuck.mp3");
        SoundPlayer.loadSound("Sound/PropsHorn.mp3");
        SoundPlayer.loadSound("Sound/PropsVials.mp3");
        SoundPlayer.loadSound("Sound/Enemy3Fire.mp3");
        SoundPlayer.loadSound("Sound/Enemy4Fire.mp3");
        SoundPlayer.loadSound("Sound/Enemy5Fire.mp3");
        SoundPlayer.loadSound("Sound/Enemy6Fire.mp3");
        SoundPlayer.loadSound("Sound/Enemy7Fire.mp3");
        SoundPlayer.loadSound("Sound/GameOver.mp3");
        SoundPlayer.loadSound("Sound/OpenDoor.mp3");
        SoundPlayer.loadSound("Sound/CloseDoor.mp3");
        SoundPlayer.loadSound("Sound/OpenStoneLoong.mp3");
        SoundPlayer.loadSound("Sound/ShootBoom.mp3");
        SoundPlayer.loadSound("Sound/SkillLight.mp3");
        SoundPlayer.loadSound("Sound/SkillBoom.mp3");
    }

    @Override
    public final void releaseResources() {
        this.goYouImage.destroy();
        this.chargeImage.destroy();
        this.map1Image.destroy();
        this.map2Image.destroy();
        this.heartBar0.destroy();
        this.heartBar1.destroy();
        this.num1Image.destroy();
        this.num2Image.destroy();
        this.num5Image.destroy();
        this.num8Image.destroy();
        this.num13Image.destroy();
        this.num15Image.destroy();
        this.rankImage.destroy();
        this.skillIcon0.destroy();
        this.skillIcon1.destroy();
        this.pauseButton.destroy();
        this.restartButton.destroy();
        this.mainMenuButton.destroy();
        this.proceedButton.destroy();
        this.num14Image.destroy();
        this.levelNumImage.destroy();
        this.levelBlockImage.destroy();

        for(int i = 0; i < this.soundButtons.length; ++i) {
            this.soundButtons[i].destroy();
            this.soundButtons[i] = null;
        }

        this.canvas = null;
        this.goYouImage = null;
        this.chargeImage = null;
        this.unusedImage = null;
        this.map1Image = null;
        this.map2Image = null;
        this.heartBar0 = null;
        this.heartBar1 = null;
        this.num1Image = null;
        this.num2Image = null;
        this.num5Image = null;
        this.num8Image = null;
        this.num13Image = null;
        this.rankImage = null;
        this.skillIcon0 = null;
        this.skillIcon1 = null;
        this.pauseButton = null;
        this.restartButton = null;
        this.mainMenuButton = null;
        this.proceedButton = null;
        this.soundButtons = null;
        this.mainUI.release();
        this.mainUI = null;
        this.pauseUI.release();
        this.pauseUI = null;
        this.mapUI.release();
        this.mapUI = null;
        this.deadAnim.release();
        this.deadAnim = null;
        this.levelBlockImage = null;

        for(int i = 0; i < 7; ++i) {
            this.propAnims[i].release();
            this.propAnims[i] = null;
        }

        this.propAnims = null;
        this.num14Image = null;
        this.levelNumImage = null;
        this.num15Image = null;
        this.hitEffect.release();
        this.hitEffect = null;
        AnimCache.clear();
        SoundPlayer.releaseMusic("Music/MainGame.mp3");
        SoundPlayer.releaseSound("Sound/RocketFire.mp3");
        SoundPlayer.releaseSound("Sound/RocketFly.mp3");
        SoundPlayer.releaseSound("Sound/RoleInjured.mp3");
        SoundPlayer.releaseSound("Sound/RoleHeart.mp3");
        SoundPlayer.releaseSound("Sound/RoleDead.mp3");
        SoundPlayer.releaseSound("Sound/RoleAttack.mp3");
        SoundPlayer.releaseSound("Sound/RoleLanding.mp3");
        SoundPlayer.releaseSound("Sound/EmergeProps.mp3");
        SoundPlayer.releaseSound("Sound/PropsHp.mp3");
        SoundPlayer.releaseSound("Sound/PropsMoney.mp3");
        SoundPlayer.releaseSound("Sound/PropsBomb.mp3");
        SoundPlayer.releaseSound("Sound/PropsLuck.mp3");
        SoundPlayer.releaseSound("Sound/PropsHorn.mp3");
        SoundPlayer.releaseSound("Sound/PropsVials.mp3");
        SoundPlayer.releaseSound("Sound/Enemy3Fire.mp3");
        SoundPlayer.releaseSound("Sound/Enemy4Fire.mp3");
        SoundPlayer.releaseSound("Sound/Enemy5Fire.mp3");
        SoundPlayer.releaseSound("Sound/Enemy6Fire.mp3");
        SoundPlayer.releaseSound("Sound/Enemy7Fire.mp3");
        SoundPlayer.releaseSound("Sound/GameOver.mp3");
        SoundPlayer.releaseSound("Sound/OpenDoor.mp3");
        SoundPlayer.releaseSound("Sound/CloseDoor.mp3");
        SoundPlayer.releaseSound("Sound/OpenStoneLoong.mp3");
        SoundPlayer.releaseSound("Sound/ShootBoom.mp3");
        SoundPlayer.releaseSound("Music/BossBack.mp3");
        SoundPlayer.releaseSound("Sound/SkillBoom.mp3");
        SoundPlayer.releaseSound("Sound/SkillLight.mp3");
    }

    /**
     * Lets other code end or change the skill selection. -1 stops onTouch and onDraw from routing
     * to the skill scene.
     */
    public final void setSelectedProp(int selectedProp) {
        this.selectedProp = selectedProp;
    }

    @Override
    public final void update() {
        switch(this.state) {
            case 0:
                // Charge bar bounces between 0 and 99 until the player launches
                if (this.launchDelay < 0) {
                    this.pulseValue += this.pulseStep;
                    // Starting from 0, the value climbs by 6 to 96. The next step gives 102, which
                    // flips the step and lands back on 96, and it then falls to 0 and bounces the
                    // same way, so it stays within 0 to 96.
                    if (this.pulseValue > 99) {
                        this.pulseStep = -6;
                        this.pulseValue += this.pulseStep;
                    } else if (this.pulseValue < 0) {
                        this.pulseStep = 6;
                        this.pulseValue += this.pulseStep;
                    }
                } else {
                    // The launch runs once, when the countdown reaches 0. It fires the rocket,
                    // pauses the waves and moves to state 1. The decrement that follows leaves -1,
                    // which the state-0 branch no longer sees.
                    if (this.launchDelay == 0) {
                        GameEngine.getRocket().setState(2);
                        GameEngine.getWaveController().setPaused(true);
                        SoundPlayer.play("Sound/RocketFire.mp3");
                        this.setState(1);
                        TutorialScreen.getInstance().setStepDelay(2000);
                    }

                    --this.launchDelay;
                }
                break;
            case 1:
                // Walks backwards so removeElementAt does not skip the next entry. Each entry
                // rises 3 pixels per frame. Type 2 loses 4 alpha per frame and is removed on the
                // 64th update. Type 3 loses 85 and goes on the 4th. The others lose 17 and go on
                // the 16th. hitEffect advances once per type 3 entry, so two such entries make it
                // run twice as fast.
                for(int i = this.effects.size() - 1; i >= 0; --i) {
                    int[] effect = (int[]) this.effects.get(i);
                    effect[2] -= 3;
                    if (effect[5] == 2) {
                        effect[3] -= 4;
                    } else if (effect[5] == 3) {
                        this.hitEffect.update();
                        effect[3] -= 85;
                    } else {
                        effect[3] -= 17;
                    }

                    if (effect[3] < 0) {
                        this.effects.removeElementAt(i);
                    }
                }

                this.mapUI.update();
                if (this.selectedProp >= 0) {
                    SkillShopScene.getInstance().update();
                }

                int[] values = GameConfig.getValues();

                // Opens dialog 5 once, behind the pause flag, when values[28] is 0. The wave
                // controller must be paused and not running past level 1, and no other dialog may
                // be open. The engine is paused and the dialog's outcome arrives in onResult.
                if (!this.bossIntroShown && values[28] == 0 && GameEngine.getWaveController().isPaused() && !GameEngine.getWaveController().isWaveRunning() && GameEngine.getWaveController().getLevelNumber() > 1 && !this.subScreenActive) {
                    this.paused2 = true;
                    this.bossIntroShown = true;
                    GameEngine.getInstance().setPaused(true);
                    System.out.println("计费111111111a" + GameEngine.getWaveController().getLevelNumber());
                    this.subScreenActive = true;
                    this.subScreen = new ConfirmDialog(5, this);
                    this.subScreen.enter();
                }
                break;
            case 2:
                // The fade runs first. After it, the tutorial keeps updating while its guide is
                // active, and only then does the screen move to statistics.
                if (this.fadeTimer > 0) {
                    --this.fadeTimer;
                } else {
                    TutorialScreen tutorial = TutorialScreen.getInstance();
                    if (tutorial.isGuideActive()) {
                        tutorial.update();
                    } else {
                        this.paused = true;
                        MainActivity.getGameView().setScreen(new StatisticsScreen());
                        System.out.println("===bbbbbbbbbbbbbbbbbbb");
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public final void onPause() {
        if (GameEngine.isBossMode()) {
            SoundPlayer.pauseMusic("Music/BossBack.mp3");
        } else {
            SoundPlayer.pauseMusic("Music/MainGame.mp3");
        }

        switch(this.state) {
            case 1:
                if (!this.subScreenActive && !GameEngine.getInstance().isPaused() && !TutorialScreen.getInstance().isEnabled()) {
                    this.paused2 = true;
                    GameEngine.getInstance().setPaused(true);
                }
            default:
        }
    }

    @Override
    public final void onResume() {
        // Music restarts for the current mode. paused2 stays set, so play resumes only through the
        // proceed button.
        if (GameEngine.isBossMode()) {
            SoundPlayer.playMusic("Music/BossBack.mp3");
        } else {
            SoundPlayer.playMusic("Music/MainGame.mp3");
        }

    }

    /**
     * Same steps as the pause menu's restart button, except StatisticsScreen.selectedProps is left
     * as it is.
     */
    public final void restart() {
        this.engine.clearAll();
        this.setState(0);
        this.paused2 = false;
        GameEngine.getGround().setTipState(0);
    }

    public final int[] getHudRegion() {
        // Region 9 of the HUD layout. It is null after exit().
        return this.regions[9];
    }

    public final void closeSubScreen() {
        // Only clears the routing flag. The dialog object stays assigned, and onDraw skips it
        // while the flag is false.
        this.subScreenActive = false;
    }

    public final int getSelectedProp() {
        return this.selectedProp;
    }
}
