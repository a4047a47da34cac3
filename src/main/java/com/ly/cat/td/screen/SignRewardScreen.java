/*
 * Runs a daily sign-in reward flow in three states: a dashboard with the tier's sign message, a
 * board of nine slots where the player opens one hidden reward per pick, and a summary that
 * credits the rewards. enter() derives the streak from the saved sign date, rolls the rewards and
 * stores them in the SAVE_SIGN preferences, caches layout rects from the shared signUi animation
 * and shuffles the decoy rewards. onTouch() advances the states, update() steps each reveal
 * animation and ends a pick when its timer runs out, and onDraw() renders the current state. The
 * summary's OK button credits the rewards, saves today's date and the next count, and closes the
 * screen through the parent.
 */
package com.ly.cat.td.screen;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetor.framework.GlTools;
import com.obvetor.framework.GraphicsGL;
import com.obvetor.framework.Image;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.util.HitTest;
import com.ly.cat.td.util.RandomUtil;
import com.ly.cat.td.util.Settings;
import com.ly.cat.td.util.SoundPlayer;
import com.ly.cat.td.util.TextUtil;
import com.ly.cat.td.anim.Animation;
import com.ly.cat.td.anim.AnimationData;
import com.ly.cat.td.game.DrawUtil;
import com.ly.cat.td.game.GameConfig;
import com.ly.cat.td.game.GameSaver;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public final class SignRewardScreen extends BaseScreen {
	
    // ==== Hardcoded reward table ====
    // REWARD_THRESHOLDS[i] = cumulative threshold: a roll below it (and not below the previous one) gives reward i
    // SIGN_MESSAGES[i]   = sign-in text for sign tier i
    
    private static final int[] REWARD_THRESHOLDS = new int[]{250, 600, 750, 850, 910, 965, 977, 987, 995, 1000};
    /**
     * Indexed by the sign tier in rewardIds[0]; tiers 0, 1 and 2 match the 200, 300 and 500 gold
     * and the 0, 1 and 2 gems credited on the summary's OK button.
     */
    private static final String[] SIGN_MESSAGES = new String[]{"感谢您对《喵骑士大战僵尸王》的支持，今日签到获得200金币作为奖励(进入游戏获得)", "感谢您对《喵骑士大战僵尸王》的支持，今日签到获得300金币和1颗宝石作为奖励(进入游戏获得)", "感谢您对《喵骑士大战僵尸王》的支持，今日签到获得500金币和2颗宝石作为奖励(进入游戏获得)"};
    
    // ---- sub-screen states ----
    private static final int STATE_DASHBOARD = 0;
    /**
     * States run in order 0, 1, 2; the picking state moves to the summary from update() once no
     * picks remain.
     */
    private static final int STATE_PICK_LAMP = 1;
    private static final int STATE_REVEAL = 2;
    
    // ---- reward type IDs ----
    private static final int REWARD_COIN_200  = 0;
    /**
     * Each reward ID is also its index in REWARD_THRESHOLDS, so the roll conversion in enter()
     * yields these IDs directly.
     */
    private static final int REWARD_COIN_800  = 1;
    private static final int REWARD_COIN_1500 = 2;
    private static final int REWARD_COIN_3000 = 3;
    private static final int REWARD_COIN_5000 = 4;
    private static final int REWARD_DIAMOND_1  = 5;
    private static final int REWARD_DIAMOND_3  = 6;
    private static final int REWARD_SKILL_POISON_CURSE = 7;
    private static final int REWARD_SKILL_TELEPORT     = 8;
    private static final int REWARD_SKILL_HEALING_WELL = 9;
    
    // ---- loaded resources ----
    private Image boxImage;      
    private Image binImage;      
    private Image numberImage;   
    private Image lineImage;     
    private Image okImage;       
    /**
     * Indexed as drawReward() maps rewards: 0 for all coin rewards, 1 for both gem rewards, 2 to 4
     * for the three skills.
     */
    private Image[] icons;       
    
    private Animation signUi;            // shared animation for all three layouts
    /**
     * Three instances so each pick has its own frame position; the pick number selects the
     * instance.
     */
    private Animation[] rewardBins;      // reveal animation, one per pick
    
    // ---- runtime state ----
    private int signCounter;
    /**
     * Number of picks this session, from 1 to 3, set by the counter tier in enter().
     */
    private int rewardCount;
    /**
     * Starts at rewardCount and is decremented by update() after each finished pick.
     */
    private int remainingPicks;
    /**
     * Screen Y where the progress fill starts; the fill runs from here down to the bottom of the
     * bar rect in slot 9.
     */
    private int barTop;           // Y of progress bar fill
    private int[] chosenSlots;    // chosenSlots[pickIdx] = slot clicked
    private int[] binOrder;       // shuffled [0..8] assignment per slot
    private String[] rewardText;  
    private Vector shuffleDeck;   
    /**
     * 0 or 3; shifts the OK button image down while a press is held inside it.
     */
    private int pressOffset;
    /**
     * Index of the pick being revealed, 0 to rewardCount - 1, set on each slot release.
     */
    private int pickIndex;
    /**
     * Counts update() calls since the current pick began; it drives the reveal frames, the decoy
     * opening and the end of the pick.
     */
    private int pickTimer;
    /**
     * True from a slot release until update() ends that pick; while set, further slot releases are
     * ignored.
     */
    private boolean selecting;
    
    // [0]=sign message tier, [1..3]=reward type of each pick
    private int[] rewardIds;
    // Layout rects: [group][frame]
    private int[][][] slotRects;
    // Entry mode: 0 reads the saved counter, >0 restarts it at 1
    private int signMode;
    
    /**
     * Centres the icon in the rect and, for coin and gem rewards, draws the amount anchored at the
     * rect's bottom centre; skill rewards show only the icon. Example: rect 100, 200, 60, 40 puts
     * the icon at 130, 220 and the number at 130, 240.
     */
    private void drawReward(GraphicsGL gl, int rewardId, int[] rect) {
        int amount = -1;
        int iconIndex;
        switch(rewardId) {
            case REWARD_COIN_200:  amount = 200;  iconIndex = 0; break;
            case REWARD_COIN_800:  amount = 800;  iconIndex = 0; break;
            case REWARD_COIN_1500: amount = 1500; iconIndex = 0; break;
            case REWARD_COIN_3000: amount = 3000; iconIndex = 0; break;
            case REWARD_COIN_5000: amount = 5000; iconIndex = 0; break;
            case REWARD_DIAMOND_1: amount = 1;    iconIndex = 1; break;
            case REWARD_DIAMOND_3: amount = 3;    iconIndex = 1; break;
            case REWARD_SKILL_POISON_CURSE: iconIndex = 2; break;
            case REWARD_SKILL_TELEPORT:     iconIndex = 3; break;
            case REWARD_SKILL_HEALING_WELL: iconIndex = 4; break;
            default: iconIndex = -1;
        }

        gl.drawImage(this.icons[iconIndex], rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1), 16 | 65536);
        if (amount >= 0) {
            DrawUtil.drawNumber(gl, this.numberImage, amount, rect[0] + (rect[2] >> 1), rect[1] + rect[3], 16 | 1048576);
        }
    }
    
    /**
     * Negative IDs, which mark unused picks, give null so the summary skips them; a non-negative
     * ID outside the cases gives an empty string.
     */
    private static String rewardLabel(int rewardId) {
        String label = null;
        if (rewardId >= 0) {
            label = "";

            switch(rewardId) {
                case REWARD_COIN_200:  label = "金币+200";  break;
                case REWARD_COIN_800:  label = "金币+800";  break;
                case REWARD_COIN_1500: label = "金币+1500"; break;
                case REWARD_COIN_3000: label = "金币+3000"; break;
                case REWARD_COIN_5000: label = "金币+5000"; break;
                case REWARD_DIAMOND_1: label = "宝石+1"; break;
                case REWARD_DIAMOND_3: label = "宝石+3"; break;
                case REWARD_SKILL_POISON_CURSE: label = "技能<万魔斩>+1";    break;
                case REWARD_SKILL_TELEPORT:     label = "技能<逃离岩浆>+1"; break;
                case REWARD_SKILL_HEALING_WELL: label = "技能<生命之泉>+1";       break;
            }
        }
        return label;
    }
    
    /**
     * Days from the sign date saved in SAVE_SIGN to today: 0 when the player signed today, 1 when
     * yesterday. A missing key falls back to today's year and month and the day before today's
     * day of month, so a first sign counts as the day after the last.
     */
    public static int loadSignDate() {
        Calendar calendar = Calendar.getInstance();
        // Reading a field makes the calendar compute its fields.
        calendar.get(Calendar.DAY_OF_YEAR);
        long today = calendar.getTimeInMillis();
        SharedPreferences prefs = MainActivity.getPrefs("SAVE_SIGN");
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // On the first of a month this is day 0, which the lenient Calendar.set() rolls back to
        // the last day of the previous month.
        int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        int savedYear = prefs.getInt("DATE_YEAR", year);
        // set() keeps the current time of day, so the two instants differ by whole days.
        calendar.set(savedYear, prefs.getInt("DATE_MONTH", month), prefs.getInt("DATE_DAY", day));
        calendar.get(Calendar.DAY_OF_YEAR);
        // Rounding the millisecond gap to days absorbs an hour gained or lost to a clock change,
        // so a 23-hour or 25-hour gap still counts as 1.
        return Math.round((today - calendar.getTimeInMillis()) / 86400000f);
    }
    
    @Override
    public final void enter() {
        // On the canvas path, this calls loadResources() before the rects below are read from signUi.
        super.enter();
        // Signed yesterday: the count goes on; a longer gap starts it again.
        this.signMode = loadSignDate() > 1 ? 1 : 0;
        // Clears a pick left in progress from an earlier visit.
        this.selecting = false;

        // Cache the layout rects of the three groups
        this.slotRects = new int[3][][];
        // Group 0 is selected last, so it stays selected for the dashboard that follows.
        this.signUi.selectGroup(2);
        this.slotRects[2] = new int[5][];
        for(int i = 0; i < 5; ++i) {
            this.slotRects[2][i] = this.signUi.getRect(i, false);
        }
        this.signUi.selectGroup(1);
        this.slotRects[1] = new int[14][];
        for(int i = 0; i < 14; ++i) {
            this.slotRects[1][i] = this.signUi.getRect(i, false);
        }
        this.signUi.selectGroup(0);
        this.slotRects[0] = new int[2][];
        for(int i = 0; i < 2; ++i) {
            this.slotRects[0][i] = this.signUi.getRect(i, false);
        }

        // One editor collects the counter reset and the four reward IDs for the single commit
        // below.
        SharedPreferences prefs = MainActivity.getPrefs("SAVE_SIGN");
        SharedPreferences.Editor editor = prefs.edit();
        
        // Roll a random value for each pick
        int maxRoll = REWARD_THRESHOLDS[REWARD_THRESHOLDS.length - 1];
        // Slot 0 is the sign tier and slots 1 to 3 are picks; picks beyond rewardCount stay -1.
        this.rewardIds = new int[]{-1, -1, -1, -1};

        if (this.signMode == 0) {
            // Read the saved sign counter and set up accordingly
            this.signCounter = prefs.getInt("SIGN_COUNTER", 1);
            // The counter comes from SIGN_COUNTER, which the summary writes as the previous count
            // plus 1, so consecutive days move up through the tiers.
            if (this.signCounter < 8) {
                // Counter 1-7: 1 pick
                this.rewardCount = 1;
                // REWARD_COIN_200 is 0, so this sets sign tier 0 like the literal tiers 1 and 2
                // below.
                rewardIds[0] = REWARD_COIN_200;
                rewardIds[1] = RandomUtil.nextInt(maxRoll);
                int[] rect = this.slotRects[1][9];
                // The fill grows by a seventh of the bar height per day. Example: bar top 200,
                // height 70 and counter 3 give 200 + 70 - 30 = 240.
                this.barTop = rect[1] + rect[3] - rect[3] * this.signCounter / 7;
            } else if (this.signCounter < 15) {
                // Counter 8-14: 2 picks
                this.rewardCount = 2;
                rewardIds[0] = 1; // sign message tier
                rewardIds[1] = RandomUtil.nextInt(maxRoll);
                rewardIds[2] = RandomUtil.nextInt(maxRoll);
                int[] rect = this.slotRects[1][10];
                // Counts days 8 to 14 as the second week's sevenths, reading the rect in slot 10.
                // Example: counter 10 fills 3/7 of that rect's height.
                this.barTop = rect[1] + rect[3] - rect[3] * (this.signCounter - 7) / 7;
            } else {
                // Counter 15+: 3 picks
                this.rewardCount = 3;
                rewardIds[0] = 2; // sign message tier
                rewardIds[1] = RandomUtil.nextInt(maxRoll);
                rewardIds[2] = RandomUtil.nextInt(maxRoll);
                rewardIds[3] = RandomUtil.nextInt(maxRoll);
                // From day 15 the fill starts at the top of the rect in slot 11.
                this.barTop = this.slotRects[1][11][1];
            }
        } else if (this.signMode > 0) {
            // Restart the counter at 1 with one pick
            this.signCounter = 1;
            this.rewardCount = 1;
            rewardIds[0] = REWARD_COIN_200;
            rewardIds[1] = RandomUtil.nextInt(maxRoll);
            int[] rect = this.slotRects[1][9];
            this.barTop = rect[1] + rect[3] - rect[3] * this.signCounter / 7;
            // Only this branch writes the counter here; the summary's OK button writes it for both
            // branches.
            editor.putInt("SIGN_COUNTER", this.signCounter);
        }

        // Convert raw random values to reward IDs
        for(int pick = 1; pick < this.rewardCount + 1; ++pick) {
            int roll = rewardIds[pick];
            for(int level = 0; level < REWARD_THRESHOLDS.length; ++level) {
                // Turns each roll into the first level whose threshold is above it. Example: 700
                // is not below 250 or 600 but is below 750, so it becomes 2, REWARD_COIN_1500.
                if (roll < REWARD_THRESHOLDS[level]) {
                    rewardIds[pick] = level;
                    break;
                }
            }
        }

        // Save reward types to SharedPreferences
        editor.putInt("REWARD_SIGN", rewardIds[0]);
        editor.putInt("REWARD_BIN1", rewardIds[1]);
        editor.putInt("REWARD_BIN2", rewardIds[2]);
        editor.putInt("REWARD_BIN3", rewardIds[3]);
        // Commits before any reward is shown, so the rolled rewards are saved even if the flow is
        // left unfinished.
        editor.commit();
        
        // Initialize claimed slots as unclaimed
        this.chosenSlots = new int[]{-1, -1, -1};
        
        // Shuffle which bin goes under which slot
        this.binOrder = new int[9];
        // Each of the nine draws takes a random remaining value and removes it, so binOrder holds
        // every value 0 to 8 exactly once.
        this.shuffleDeck = new Vector();
        for(int i = 0; i < 9; ++i) {
            this.shuffleDeck.add(Integer.valueOf(i));
        }
        for(int i = 0; i < 9; ++i) {
            int index = RandomUtil.nextInt(this.shuffleDeck.size());
            this.binOrder[i] = ((Integer)this.shuffleDeck.get(index)).intValue();
            this.shuffleDeck.removeElementAt(index);
        }
        
        // Initialize rewards
        this.remainingPicks = this.rewardCount;
        // Wraps the tier's message to the width of the dashboard text frame.
        this.rewardText = TextUtil.wrapText(MainActivity.getGameView().getPaint(), SIGN_MESSAGES[rewardIds[0]], this.slotRects[0][0][2]);
        this.setState(STATE_DASHBOARD);
    }
    
    @Override
    public final void setState(int newState) {
        // The summary state sets no action here; onDraw() selects group 2 itself for it.
        switch(newState) {
            case STATE_DASHBOARD: this.signUi.setAction(0, 0); break;
            case STATE_PICK_LAMP: this.signUi.setAction(1, 0); break;
        }
        super.setState(newState);
    }

    @Override
    public final void onKey(KeyEvent event) {}

    @Override
    public final void onTouch(MotionEvent event) {
        switch(this.state) {
            case STATE_DASHBOARD: {
                // Dashboard state: show sign message, wait for user confirm
                int action = event.getAction();
                int x = (int)event.getX();
                int y = (int)event.getY();
                // Reset on every event, so moving or lifting outside the button releases the
                // pressed look.
                this.pressOffset = 0;
                
                int rectX = this.slotRects[0][1][0], rectY = this.slotRects[0][1][1];
                int rectW = this.slotRects[0][1][2], rectH = this.slotRects[0][1][3];
                
                if (HitTest.contains(x, y, rectX, rectY, rectW, rectH)) {
                    // Only a release on the button advances, and any other action inside it only
                    // presses the button.
                    if (MotionEvent.ACTION_UP == action) {
                        SoundPlayer.play("Sound/Btn.mp3");
                        this.setState(STATE_PICK_LAMP);
                    } else { this.pressOffset = 3; }
                }
                break;
            }
            case STATE_PICK_LAMP: {
                // Picking state
                int action = event.getAction();
                int x = (int)event.getX();
                int y = (int)event.getY();
                // Only a release counts as a pick, and none while a reveal is still running.
                if (MotionEvent.ACTION_UP == action && !this.selecting) {
                    // Hit-test against 9 slots [0..8]
                    for(int slot = 0; slot < 9; ++slot) {
                        int rectX = this.slotRects[1][slot][0], rectY = this.slotRects[1][slot][1];
                        int rectW = this.slotRects[1][slot][2], rectH = this.slotRects[1][slot][3];
                        
                        if (HitTest.contains(x, y, rectX, rectY, rectW, rectH)) {
                            // Derived from picks already finished. Example: 3 picks with 2
                            // remaining give pickIndex 1, the second pick.
                            this.pickIndex = this.rewardCount - this.remainingPicks;
                            this.chosenSlots[this.pickIndex] = slot;
                            // Trigger reveal animation based on reward type
                            switch(this.rewardIds[this.pickIndex+1]) {
                                case REWARD_COIN_200:
                                case REWARD_COIN_800:
                                case REWARD_COIN_1500:
                                case REWARD_COIN_3000:
                                case REWARD_COIN_5000: this.rewardBins[this.pickIndex].setAction(0, 0); break;
                                case REWARD_DIAMOND_1:
                                case REWARD_DIAMOND_3: this.rewardBins[this.pickIndex].setAction(1, 0); break;
                                case REWARD_SKILL_POISON_CURSE: this.rewardBins[this.pickIndex].setAction(2, 0); break;
                                case REWARD_SKILL_TELEPORT:     this.rewardBins[this.pickIndex].setAction(3, 0); break;
                                case REWARD_SKILL_HEALING_WELL: this.rewardBins[this.pickIndex].setAction(4, 0); break;
                            }
                            // Hands the pick to update(), which starts counting pickTimer from its
                            // current value.
                            this.selecting = true;
                        }
                    }
                }
                break;
            }
            case STATE_REVEAL: {
                int action = event.getAction();
                int x = (int)event.getX();
                int y = (int)event.getY();
                this.pressOffset = 0;
                
                int rectX = this.slotRects[2][1][0], rectY = this.slotRects[2][1][1];
                int rectW = this.slotRects[2][1][2], rectH = this.slotRects[2][1][3];
                
                if (HitTest.contains(x, y, rectX, rectY, rectW, rectH)) {
                    if (MotionEvent.ACTION_UP == action) {
                        SoundPlayer.play("Sound/Btn.mp3");
                        loadSignDate();
                        // The tier's gold and gems and each pick are credited once, and today is
                        // kept as the sign date with the next day's count.
                        int[] values = GameConfig.getValues();
                        // The tier pays a fixed gold bonus into values[3] and adds its own number
                        // as gems to values[4]. Example: tier 2 adds 500 and 2.
                        values[3] += new int[]{200, 300, 500}[rewardIds[0]];
                        values[4] += rewardIds[0];
                        for (int pick = 1; pick <= this.rewardCount; ++pick) {
                            int id = rewardIds[pick];
                            // Coin IDs 0 to 4 add gold, gem IDs 5 and 6 add 1 or 3 gems, and skill
                            // IDs 7 to 9 each add one to values[5] to values[7]. Example: ID 8
                            // increments values[6].
                            if (id <= REWARD_COIN_5000) {
                                values[3] += new int[]{200, 800, 1500, 3000, 5000}[id];
                            } else if (id <= REWARD_DIAMOND_3) {
                                values[4] += id == REWARD_DIAMOND_1 ? 1 : 3;
                            } else {
                                values[5 + id - REWARD_SKILL_POISON_CURSE]++;
                            }
                        }
                        GameSaver.save("GameInfo", GameConfig.instance);
                        Calendar calendar = Calendar.getInstance();
                        // Saving today as the sign date makes loadSignDate() return 1 tomorrow, so
                        // the next visit keeps this count plus 1. The parent must be a ShopScreen
                        // for the close that follows.
                        MainActivity.getPrefs("SAVE_SIGN").edit().putInt("DATE_YEAR", calendar.get(Calendar.YEAR))
                                .putInt("DATE_MONTH", calendar.get(Calendar.MONTH)).putInt("DATE_DAY", calendar.get(Calendar.DAY_OF_MONTH))
                                .putInt("SIGN_COUNTER", this.signCounter + 1).commit();
                        ((ShopScreen)this.parent).closeSubScreen();
                    } else { this.pressOffset += 3; }
                }
            }
        }
    }
    
    @Override
    public final void onDraw(GraphicsGL gl) {
        // The full 480 by 800 screen is filled before each state is drawn.
        gl.setColor(-2013265920);
        gl.fillRect(0, 0, 480, 800);
        gl.setAlpha(255);
        if (Settings.useGl) {
            gl.setColor(-1);
        }
        
        switch(this.state) {
            case STATE_DASHBOARD: {
                gl.setFontSize(Settings.fontSize);
                
                // Draw the layout
                this.signUi.draw(gl, 240, 400);
                

                // Frame 0 = text box with the sign message
                int[] dialogRect = this.slotRects[0][0];
                // The text colour is set just for the message; on the GL path the colour goes back
                // to -1 afterwards.
                gl.setColor(-8767466);
                GlTools.drawText(gl, this.rewardText,
                        dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3],
                        4096 | 1, 0, GlTools.m_nTextScrollStep);
                if (Settings.useGl) { gl.setColor(-1); }

                // OK button
                int[] okRect = this.slotRects[0][1];
                // pressOffset moves the button image 3 px down while it is held.
                gl.drawImage(this.okImage, okRect[0] + (okRect[2] >> 1), okRect[1] + (okRect[3] >> 1) + this.pressOffset, 16 | 65536);

                break;
            }
            case STATE_PICK_LAMP: {
                // Draw layout, pick counts, progress bar and the 9 slots
                this.signUi.draw(gl, 240, 400);
                
                // Total picks and remaining picks
                int[] maxSignRect = this.slotRects[1][12];
                // Slot 12 shows the total picks and slot 13 the picks left.
                DrawUtil.drawNumber(gl, this.numberImage, this.rewardCount,
                    maxSignRect[0] + (maxSignRect[2] >> 1), maxSignRect[1] + (maxSignRect[3] >> 1),
                    16 | 65536);
                

                int[] currentSignRect = this.slotRects[1][13];
                DrawUtil.drawNumber(gl, this.numberImage, this.remainingPicks,
                    currentSignRect[0] + (currentSignRect[2] >> 1), currentSignRect[1] + (currentSignRect[3] >> 1),
                    16 | 65536);

                // Draw progress bar fill
                int[] barRect = this.slotRects[1][9];
                // Example: bar bottom 300 and barTop 260 give a 40 px fill, cut from the bottom 40
                // rows of lineImage and anchored at the bar's bottom centre.
                int barFillHeight = barRect[1] + barRect[3] - this.barTop;
                gl.drawRegion(this.lineImage,
                    0, this.lineImage.getHeight() - barFillHeight,
                    barRect[2], barFillHeight,
                    0,
                    barRect[0] + (barRect[2] >> 1), barRect[1] + barRect[3],
                    16 | 1048576);
                

                for(int slot = 0; slot < 9; ++slot) {
                    int[] rect = this.slotRects[1][slot];
                    int lx = rect[0] + (rect[2] >> 1), ly = rect[1] + (rect[3] >> 1);
                    // Before the first pick, and after update() resets a finished pick, the chosen
                    // slot is -1, so every slot is drawn as a closed box.
                    if (slot == this.chosenSlots[this.pickIndex]) {
                        // Picked slot: show reveal animation + reward value
                        this.rewardBins[this.pickIndex].draw(gl, lx, ly);
                        int rt = this.rewardIds[this.pickIndex+1];
                        int amount = -1;
                        switch(rt) {
                            case REWARD_COIN_200: amount = 200; break;
                            case REWARD_COIN_800: amount = 800; break;
                            case REWARD_COIN_1500: amount = 1500; break;
                            case REWARD_COIN_3000: amount = 3000; break;
                            case REWARD_COIN_5000: amount = 5000; break;
                            case REWARD_DIAMOND_1: amount = 1; break;
                            case REWARD_DIAMOND_3: amount = 3; break;
                            case REWARD_SKILL_POISON_CURSE:
                            case REWARD_SKILL_TELEPORT:
                            // Each skill reward is shown with an amount of 1.
                            case REWARD_SKILL_HEALING_WELL: amount = 1; break;
                        }
                        if (amount >= 0) {
                            DrawUtil.drawNumber(gl, this.numberImage, amount,
                                rect[0] + (rect[2] >> 1), rect[1] + rect[3], 16 | 1048576);
                        }
                    } else {
                        // Other slots: box, then its shuffled reward once the pick timer is past half, else the closed bin
                        gl.drawImage(this.boxImage, lx, ly, 65536 | 16);
                        // The decoys open only after pickTimer passes half of the game view's
                        // getFrameRate() value. pickTimer resets after each pick, so they close again
                        // for the next one.
                        if (this.pickTimer > MainActivity.getGameView().getFrameRate() >> 1) {
                            this.drawReward(gl, this.binOrder[slot], rect);
                        } else {
                            gl.drawImage(this.binImage, lx, ly, 65536 | 16);
                        }
                    }
                }
                break;
            }
            case STATE_REVEAL: {
                // Reveal screen: show summary of all earned rewards
                int firstReward = this.rewardIds[1];
                int secondReward = this.rewardIds[2];
                int thirdReward = this.rewardIds[3];
                
                String[] summaryText = new String[]{"恭喜您获得了:", rewardLabel(firstReward), rewardLabel(secondReward), rewardLabel(thirdReward)};
                

                // Selected on every frame because enter() leaves group 0 selected.
                this.signUi.selectGroup(2);
                this.signUi.draw(gl, 240, 400);
                
                if (summaryText[1] != null) {
                    this.drawReward(gl, firstReward, this.slotRects[2][2]);
                }
                if (summaryText[2] != null) {
                    this.drawReward(gl, secondReward, this.slotRects[2][3]);
                }

                if (summaryText[3] != null) {
                    this.drawReward(gl, thirdReward, this.slotRects[2][4]);
                }

                int[] textRect = this.slotRects[2][0];
                gl.setColor(-8767466);
                // Lines are drawn 30 px apart, starting 15 px inside the frame's top-left corner.
                for(int line = 0; line < summaryText.length; ++line) {
                    if (summaryText[line] != null) {
                        gl.drawString(summaryText[line], textRect[0] + 15, textRect[1] + 15 + line * 30, 4096 | 1);
                    }
                }
                
                if (Settings.useGl) { gl.setColor(-1); }
                
                int[] okRect = this.slotRects[2][1];
                gl.drawImage(this.okImage, okRect[0] + (okRect[2] >> 1), okRect[1] + (okRect[3] >> 1) + this.pressOffset, 16 | 65536);
            }
        }
    }
    
    @Override
    public final void exit() {
        super.exit();
        // super.exit() may already have called releaseResources(); the state fields are cleared either
        // way.
        this.chosenSlots = null;
        this.binOrder = null;
        this.rewardIds = null;
        
        // Clean up rect caches
        for(int group = 0; group < this.slotRects.length; ++group) {
            // The loop clears each frame's rect before the group array itself is cleared.
            for(int frame = 0; frame < this.slotRects[group].length; this.slotRects[group][frame++] = null) {}
            this.slotRects[group] = null;
        }
        
        this.rewardText = null;
        // exit() needs a deck from enter(); a second exit without an enter would fail on the
        // cleared fields.
        this.shuffleDeck.clear();
        this.shuffleDeck = null;
    }
    
    @Override
    public final void loadResources() {
        this.boxImage = GlTools.createImage("MainMenu/Sign/Box0.png", GL10.GL_LINEAR);
        this.binImage = GlTools.createImage("MainMenu/Sign/Bin.png", GL10.GL_LINEAR);
        this.numberImage = GlTools.createImage("Public/Num12.png", GL10.GL_LINEAR);
        this.lineImage = GlTools.createImage("MainMenu/Sign/Line1.png", GL10.GL_LINEAR);
        this.okImage = GlTools.createImage("MainMenu/Sign/BtnOk.png", GL10.GL_LINEAR);
        
        // Load all 5 reward icon images
        this.icons = new Image[5];
        for(int i = 0; i < 5; ++i) {
            this.icons[i] = GlTools.createImage("MainMenu/Sign/Icon" + i + ".png", GL10.GL_LINEAR);
        }
        
        // Load main UI animation (all three layouts)
        this.signUi = new Animation(new AnimationData("MainMenu/Sign/SignUI.anu", DrawUtil.readLines("MainMenu/Sign/SignUI.txt"), false), 240, 400);
        
        // Load 3 reveal animations, one per pick, sharing the same data
        AnimationData rewardData = new AnimationData("MainMenu/Sign/Reward.anu", DrawUtil.readLines("MainMenu/Sign/Reward.txt"), false);
        // All three animations share one AnimationData and differ only in their action and frame.
        this.rewardBins = new Animation[3];
        for(int i = 0; i < 3; ++i) {
            this.rewardBins[i] = new Animation(rewardData, 240, 400);
        }
    }
    
    @Override
    public final void releaseResources() {
        // Every image is destroyed before its field is cleared; the arrays are nulled last.
        this.boxImage.destroy();
        this.binImage.destroy();
        this.numberImage.destroy();
        this.lineImage.destroy();
        this.okImage.destroy();
        this.boxImage = null;
        this.binImage = null;
        this.numberImage = null;
        this.lineImage = null;
        this.okImage = null;
        

        for(int i = 0; i < this.icons.length; ++i) {
            this.icons[i].destroy();
            this.icons[i] = null;
        }
        this.icons = null;
        
        this.signUi.release();
        this.signUi = null;
        
        // Release 3 reveal animations
        for(int i = 0; i < this.rewardBins.length; ++i) {
            this.rewardBins[i].release();
            this.rewardBins[i] = null;
        }
        this.rewardBins = null;
    }
    
    @Override
    public final void update() {
        // Acts only in the picking state, and only while a pick is in progress. Example: 10 frames
        // and a getFrameRate() of 20 step the animation on timer 0 to 9, open the decoys after 10
        // and end the pick after 40.
        if (2 != this.state && this.state != STATE_DASHBOARD && this.selecting) {
            // Example: 10 frames and a getFrameRate() of 20 step the animation on timer 0 to 9, open
            // the decoys after 10, and end the pick after 40.
            if (this.pickTimer < this.rewardBins[this.pickIndex].getFrameCount()) {
                // Still playing reveal animation
                this.rewardBins[this.pickIndex].setFrame(this.pickTimer);
            } else if (this.pickTimer > MainActivity.getGameView().getFrameRate() << 1) {
                // Animation done and delay passed: free the slot for the next pick
                --this.remainingPicks;
                this.chosenSlots[this.pickIndex] = -1; // reset for next pick
                this.pickTimer = 0;
                this.selecting = false;
                if (this.remainingPicks <= 0) {
                    SoundPlayer.play("Sound/Btn.mp3");
                    // Returns at once, so pickTimer stays 0 after the last pick.
                    this.setState(STATE_REVEAL);
                    return;
                }
            }
            ++this.pickTimer;
        }
    }
}
