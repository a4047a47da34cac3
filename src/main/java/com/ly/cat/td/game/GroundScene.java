/*
 * Draws and scrolls the in-game backdrop: a tiled sky, looping head images, strips of front
 * ground, a band of magma, and one of three particle effects chosen by the wave number mod 3.
 * requestLoad and requestUnload either queue loading or releasing on the GL thread or run it
 * directly. The full load in loadResources must come before any draw or update, because it
 * allocates the states array and the particle sprites. Each update advances the shared states
 * array (scroll offsets, lava height and speed, magma judgment height). The draw methods read that
 * array and also step groundY and altitude toward targets chosen by levelUp and levelDown.
 */
package com.ly.cat.td.game;

import com.obvetor.framework.GlTools;
import com.obvetor.framework.GraphicsGL;
import com.obvetor.framework.Image;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.anim.Animation;
import com.ly.cat.td.anim.AnimationData;
import com.ly.cat.td.base.Sprite;
import com.ly.cat.td.util.RandomUtil;
import com.ly.cat.td.util.Settings;

import javax.microedition.khronos.opengles.GL10;

public final class GroundScene extends Sprite {
  private static final String[] tips = { "火箭蓄力时，蓄力槽停留位置越高，火箭飞行的也会越高",
      "战斗中飞行越高，最终获得的金币也会越多", "完成“底层”的挑战才能进入“中层”的关卡", "完成“中层”的挑战才能进入最终“顶层”的关卡",
      "战斗中每杀死一个怪物都会获得速度的提升", "点击“炸弹”可以对画面上出现的所有怪物造成伤害",
      "点击“战斗号角”可以召唤boss，获得更多奖励", "别忘了捡拾战中斗出现的金币袋，这是一笔很可观的收入",
      "心状的“生命之药”可以恢复主角的生命值", "点击“幸运包”会有意想不到的收获哦", "升级装备“头盔”可以增加更多的生命值",
      "升级装备“战靴”，移动速度会更快", "升级装备“武器”可以获得更高的攻击力", "升级装备“火箭”可以使上升的速度更快",
      "升级装备“武器”，杀死怪物后，可获得更多的速度加成", "升级装备“战靴”，下降的速度会变慢",
      "升级装备“火箭”可以增加首次飞行的高度", "购买道具商店的“幸运饰品”可以增加每次战斗的金币获得数",
      "掉入岩浆就会直接死亡", "装备“武器”升满后，就可以在道具商店购买磨刀石了", "购买道具商店中的“磨刀石”可以再次增加主角的攻击力",
      "装备“火箭”升满后，就可以在道具商店中购买喷射器和强化火箭了", "购买道具商店的“喷射器”可以再次提升主角的速度",
      "购买道具商店的“生命之药”可以提升游戏中道具恢复的生命值",
      "购买道具商店的“无敌炸弹”可以大大增强炸弹的杀伤力",
      "购买道具商店的“强心剂”可以提高角色的左右平移速度",
      "在准备页面点击充值页面就可以选择充值类别", "战斗中可以通过使用技能逃出岩浆复活主角并发射火箭",
      "战斗中可以通过使用技能将屏幕内所有怪物消灭干净", "战斗中通过左右摇动手机控制主角在屏幕中的位置",
      "战斗中击杀怪物后，怪物随机会掉落物品，击砍后，获得道具", "脑刺怪会使自己全身长出长刺，不小心砍到是会受伤的哦",
      "战斗中出现的喷射怪会喷射炮弹，请小心躲避", "骷髅怪会在出现不久后发射激光，请在此之前消灭它",
      "法师怪会在出现后不久向全屏幕发射炮弹，注意及时干掉它", "喷火龙会喷射火球，务必及时躲避火球",
      "商店中的幸运饰品可帮助你在游戏中获得更多的金币", "商店中的道具即可以用金币购买，也可以用宝石购买",
      "在战斗中被怪物攻击到，会消耗主角的生命", "当主角跌落再次升级后，主角和岩浆的距离将拉近。",
      "商店中全部道具都可以用游戏中获得的金币购买。", "有些难砍的怪物在武器升级后，会容易击杀",
      "战斗中出现的怪物会消失，打出的道具也是如此", "远离岩浆并躲避怪物的各种攻击，是延长游戏时长的有效办法",
      "喷火龙会从画面一侧出现，小心躲避它喷射的火球", "层级越高，游戏难度越大",
      "想在游戏中获得更多的生命，可以通过升级“头盔”实现", "若战斗中不砍杀任何怪物，主角将掉落出画面",
      "“底层”及“中层”在达到指定高度时，最终BOSS将出现", "BOSS关中出现的喷火龙在变成石像后，会再次满血激活",
      "BOSS关中，每个攻击点会随机激活3种怪物，及BOSS，抓紧时间干掉它们",
      "BOSS只有短暂的时间可以被你攻击到，抓紧时间", "BOSS关中会出现打炮对你发射炮弹，小心哦",
      "战斗界面中，左上角会标出你现在飞行的高度", "游戏中，触发技能的按钮在屏幕的右上方",
      "大部分怪物会在出现不久后落下，请及时消灭它们保证自己的速度", "游戏里可以选择关掉或开启游戏背景音乐" };

  // 星星
  private Animation[] stars;
  // 火星
  private Animation[] fires;
  private Animation[] snowflakes;
  // 提示信息
  private int tipTextWidth;
  /**
   * Horizontal draw position of the tip. It starts at 480, the layout width used throughout, and
   * drops by tipSpeed on each drawTip call.
   */
  private int tipX;
  private int tipIndex;
  /**
   * Pixels scrolled after tipX has passed below zero. Once this exceeds tipTextWidth, the tip is
   * restarted (state 0) or ended (state 1).
   */
  private int tipScroll;
  private int tipState;
  /**
   * Set by levelDown and levelUp. The draw methods clear these flags once groundY or altitude
   * reaches its target for the current level.
   */
  private boolean returning;
  public int level = 0;
  /**
   * Target groundY values: index 0 for level 1, index 1 for levels 2 and 3.
   */
  private int[] levelHeights = { 300, 100 };
  private int maxHeight = 800;
  /**
   * Top y of the tiled magma background. It starts at maxHeight, which draws nothing at level 0
   * until the value changes.
   */
  public int groundY = maxHeight;
  private int minAltitude = 640;
  private int maxAltitude = 1000;
  public boolean advancing;
  /**
   * Y at which drawMagma draws the magma animation. It is kept between minAltitude (level 3
   * target) and maxAltitude (level 1 and 2 resting point).
   */
  public int altitude = maxAltitude;
  public int scrollSpeed = 10;
  private boolean showMiddle;
  private int objectCount = 20;
  private boolean lavaWarning;
  private boolean lavaDanger;
  private boolean magmaVisible;
  private int scrollLimit;
  private int magmaStep;
  private int bgHeight;
  // 数组辅助变量
  // 0 画面移动的速度
  // 1 岩浆移动的速度
  // 2 当前岩浆高度
  // 3 背景首页当前偏移高度
  // 4 岩浆的判定高度
  // 5 背景尾页当前偏移高度
  private float[] states;
  public int killCount;
  private int reserved = 0;
  /**
   * One [x, y] pair per particle, sized by objectCount so each index matches an entry of the array
   * with the same name that initSprites builds.
   */
  private int[][] starPositions = new int[objectCount][2];
  private int[][] firePositions = new int[objectCount][2];
  private int[][] snowPositions = new int[objectCount][2];
  // 状态
  private int state = 0;
  private int tipY = 800;
  private int tipSpeed = 5;
  private Image groundHead;
  private Image moon;
  private Image backImage;
  private Image middleImage;
  private Image frontImage;
  private Image magmaBg;
  private Animation magma;

  /**
   * All particles of a kind share one AnimationData and get a random action. Stars start off the
   * right and bottom edges (x 480–900, y 400–1500) so update can drift them up-left into view.
   * Fires are stacked below the screen at 800, 850, … up to 1750 so they rise in sequence.
   * Snowflakes start at or above the top edge at staggered negative heights.
   */
  private void initSprites() {
    int i = 0;
    stars = new Animation[objectCount];
    for (i = 0; i < stars.length; i++) {
      stars[i] = new Animation();
    }
    String[] lines = DrawUtil.readLines("MainGame/Dance/Star.txt");
    AnimationData clip = new AnimationData("MainGame/Dance/Star.anu",
        lines, false);
    for (i = 0; i < stars.length; i++) {
      stars[i].setData(clip);
    }
    for (i = 0; i < stars.length; i++) {
      stars[i].setAction(RandomUtil.nextInt(1, 3), -1);
    }
    for (i = 0; i < starPositions.length; i++) {
      starPositions[i][0] = RandomUtil.nextInt(480, 900);
      starPositions[i][1] = RandomUtil.nextInt(400, 1500);
    }
    fires = new Animation[objectCount];
    for (i = 0; i < fires.length; i++) {
      fires[i] = new Animation();
    }
    lines = DrawUtil.readLines("MainGame/Dance/Fire.txt");
    clip = new AnimationData("MainGame/Dance/Fire.anu", lines, false);
    for (i = 0; i < fires.length; i++) {
      fires[i].setData(clip);
    }
    for (i = 0; i < fires.length; i++) {
      fires[i].setAction(RandomUtil.nextInt(0, 3), -1);
    }
    for (i = 0; i < firePositions.length; i++) {
      firePositions[i][0] = RandomUtil.nextInt(0, 480);
      firePositions[i][1] = i * 50 + 800;
    }
    snowflakes = new Animation[objectCount];
    for (i = 0; i < snowflakes.length; i++) {
      snowflakes[i] = new Animation();
    }
    lines = DrawUtil.readLines("MainGame/Dance/Snow.txt");
    clip = new AnimationData("MainGame/Dance/Snow.anu", lines, false);
    for (i = 0; i < snowflakes.length; i++) {
      snowflakes[i].setData(clip);
    }
    for (i = 0; i < snowflakes.length; i++) {
      snowflakes[i].setAction(RandomUtil.nextInt(0, 2), -1);
    }
    for (i = 0; i < snowPositions.length; i++) {
      snowPositions[i][0] = RandomUtil.nextInt(0, 480);
      snowPositions[i][1] = -RandomUtil.nextInt(0, i * 50);
    }
  }

  /**
   * The groundY and altitude presets apply only if advancing is already true when this runs,
   * because levelUp and levelDown call it before they change advancing. For level 1 the preset is
   * 300 + (300 − 100) = 500, which drawBackground then slides up to 300. Level 2 has no case and
   * leaves both values alone.
   */
  private void adjustForLevel() {
    switch (level) {
    case 0:
      if (advancing) {
        groundY = 800;
      }
      break;
    case 1:
      if (advancing) {
        groundY = levelHeights[0] + (levelHeights[0] - levelHeights[1]);
      }
      break;
    case 3:
      if (advancing) {
        altitude = 800;
      }
      break;
    default:
      return;
    }
  }

  // 按当前波次重新加载首页背景
  public final void refreshGroundHead() {
    // The wave number mod 6 picks one of six head images. For example, wave 8 loads
    // GroundBackHead2.png.
    groundHead = GlTools
        .createImage("MainGame/Ground/GroundBackHead"
            + String.valueOf((GameEngine.getWaveController().getLevelNumber() % 6) + "")
            + ".png", GL10.GL_LINEAR);
  }

  // 计算岩浆上升的速度
  public final void updateLavaSpeed(int boosts) {
    // Base speed of 10 per second. Config tiers 1–3 lower it by 3%, 5% or 10%, each boost
    // multiplies it by 1.6, and the result is divided by fps to give the amount added to states[2]
    // each frame. Example: tier 2, two boosts, 30 fps gives 10 × 0.95 × 2.56 / 30 ≈ 0.81 per
    // frame. Zero or negative boosts apply no multiplier.
    states[1] = 10.0F;
    switch (GameConfig.getValue(13)) {
    case 1:
      states[1] *= 0.97F;
      break;
    case 2:
      states[1] *= 0.95F;
      break;
    case 3:
      states[1] *= 0.90F;
      break;
    }
    for (int i = 0; i < boosts; i++) {
      states[1] *= 1.6F;
    }
    states[1] /= GameEngine.getFps();
  }

  // 绘制各个区域
  public final void drawBackground(GraphicsGL g) {
    int i = 0;
    // Enough tiles to cover 480 pixels plus one. For example, a 200-wide image gives 480/200 + 1 =
    // 3 tiles.
    for (i = 0; i < (480 / backImage.getWidth()) + 1; i++) {
      g.drawImage(backImage, backImage.getWidth() * i, 0, 4097);
    }
    g.drawImage(moon, 40, 40, 4097);
    // Two copies 800 apart, so one fills the gap left by the other as update scrolls and wraps
    // states[3].
    g.drawImage(groundHead, 240, (int) states[3], 1048592);
    g.drawImage(groundHead, 240, ((int) states[3]) - 800, 1048592);
    if (showMiddle) {
      g.drawImage(middleImage, 240, (int) states[3], 1048592);
    }
    // Each level branch draws the magma tiles from groundY and moves groundY by scrollSpeed toward
    // that level's target. On arrival it clamps and clears the matching flag.
    if (level == 0) {
      GlTools.drawTileBG(g, magmaBg, 0, groundY, 480, 800);
      if (returning) {
        groundY += scrollSpeed;
        if (groundY > maxHeight) {
          groundY = maxHeight;
          returning = false;
        }
      }

    }
    else if (level == 1) {
      GlTools.drawTileBG(g, magmaBg, 0, groundY, 480, 800);

      if (advancing) {
        groundY -= scrollSpeed;
        if (groundY < levelHeights[0]) {
          groundY = levelHeights[0];
          advancing = false;
        }
      }
      if (returning) {
        groundY += scrollSpeed;
        if (groundY > levelHeights[0]) {
          groundY = levelHeights[0];
          returning = false;
        }
      }
    }
    else if (level == 2) {
      GlTools.drawTileBG(g, magmaBg, 0, groundY, 480, 800);

      if (advancing) {
        groundY -= scrollSpeed;
        if (groundY < levelHeights[1]) {
          groundY = levelHeights[1];
          advancing = false;
        }
      }
    }
    else if (level == 3) {
      GlTools.drawTileBG(g, magmaBg, 0, groundY, 480, 800);
      // Level 3 clears advancing only when both groundY and altitude have arrived. drawMagma is
      // what moves altitude, so both methods must run every frame for this state to end.
      if (advancing) {
        groundY -= scrollSpeed;
        if (groundY < levelHeights[1]) {
          groundY = levelHeights[1];
        }
        if (altitude < minAltitude) {
          altitude = minAltitude;
        }
        if (groundY <= levelHeights[1] && altitude <= minAltitude) {
          advancing = false;
        }
      }
    }
  }

  /**
   * Resets state to 0 so loadResources does the full load rather than only swapping the head
   * image.
   */
  public final void requestLoad() {
    state = 0;
    if (Settings.useGl) {
      MainActivity.getGameView().runOnGlThread(this, 16);
    }
    else {
      loadResources();
    }
  }

  /**
   * Moves the lava height that update compares against the hero's travelled distance.
   */
  public final void raiseLava(int height) {
    states[2] += height;
  }

  /**
   * Levels 1 and 2 sink the magma by scrollSpeed each frame until it reaches maxAltitude. Level 3
   * raises it to minAltitude while advancing. Level 0 draws no magma.
   */
  public final void drawMagma(GraphicsGL g) {
    if (level == 1) {
      magma.draw(g, 240, altitude);
      altitude = altitude + scrollSpeed;
      if (altitude > maxAltitude) {
        altitude = maxAltitude;
      }
    }
    else if (level == 2) {
      magma.draw(g, 240, altitude);
      altitude = altitude + scrollSpeed;
      if (altitude > maxAltitude) {
        altitude = maxAltitude;
      }
    }
    else if (level == 3) {
      magma.draw(g, 240, altitude);
      if (advancing) {
        altitude -= scrollSpeed;
        if (altitude < minAltitude) {
          altitude = minAltitude;
        }
        if (groundY < levelHeights[1]) {
          groundY = levelHeights[1];
        }
        if (altitude <= minAltitude && groundY <= levelHeights[1]) {
          advancing = false;
        }
      }
    }
  }

  @Override
  public final void loadResources() {
    // State 0 loads everything. State 1 only replaces the head image with the next wave's, using
    // (n + 1) mod 6.
    switch (state) {
    case 0:
      groundHead = GlTools
          .createImage("MainGame/Ground/GroundBackHead"
              + String.valueOf((GameEngine.getWaveController().getLevelNumber() % 6) + "")
              + ".png", GL10.GL_LINEAR);
      moon = GlTools.createImage("MainGame/Ground/GroundMoon.png",
          GL10.GL_LINEAR);
      backImage = GlTools.createImage("MainGame/Ground/GroundBack.png",
          GL10.GL_LINEAR);
      middleImage = GlTools.createImage("MainGame/Ground/GroundMiddle.png",
          GL10.GL_LINEAR);
      frontImage = GlTools.createImage("MainGame/Ground/GroundFront.png",
          GL10.GL_LINEAR);
      magmaBg = GlTools.createImage("MainGame/Ground/MagmaBg.png",
          GL10.GL_LINEAR);
      magma = new Animation(new AnimationData("MainGame/Ground/Magma"
          + ".anu", DrawUtil.readLines("MainGame/Ground/Magma"
          + ".txt"), true), 240, 0);
      magma.setAction(0, -1);
      // states is created here, so reset, update and getMagmaY fail until this branch has run.
      states = new float[6];
      // scrollLimit is the wrap threshold, 1600. magmaStep, three quarters of the front image
      // height, is the spacing between front strips.
      scrollLimit = 2 * maxHeight;
      magmaStep = (frontImage.getHeight() * 3) >> 2;
      bgHeight = (magmaBg.getHeight() * 7) >> 3;
      initSprites();
      // reset needs states allocated and reads the wave controller's level number for the lava
      // speed.
      reset();
      break;
    case 1:
      groundHead = GlTools.createImage("MainGame/Ground/GroundBackHead"
          + String.valueOf(((GameEngine.getWaveController().getLevelNumber() + 1) % 6)
              + "") + ".png", GL10.GL_LINEAR);
      break;
    }
  }

  // 切换提示文字的滚动状态
  public final void setTipState(int state) {
    // State 0 picks a random tip and starts it at the right edge. State 2 zeroes the cached width
    // and scroll, and drawTip draws nothing in that state.
    tipState = state;
    switch (tipState) {
    case 0:
      tipIndex = RandomUtil.nextInt(0, tips.length - 1);
      tipX = 480;
      break;
    case 2:
      tipTextWidth = 0;
      tipScroll = 0;
      break;
    }
  }

  // 绘制前景地面
  public final void drawFront(GraphicsGL g) {
    // Four copies stacked upward from states[5], magmaStep apart. For example, a 200-high image
    // gives a step of 150 and copies at s, s−150, s−300 and s−450.
    if (magmaVisible) {
      g.drawImage(frontImage, 240, (int) states[5], 1048592);
      g.drawImage(frontImage, 240, ((int) states[5]) - magmaStep,
          1048592);
      g.drawImage(frontImage, 240, ((int) states[5] - (magmaStep << 1)),
          1048592);
      g.drawImage(frontImage, 240, ((int) states[5]) - (magmaStep * 3),
          1048592);
    }
  }

  @Override
  public final void releaseResources() {
    // After this, any draw or update fails on the nulled images or states until a full reload. The
    // particle animations are left as they are.
    states = null;
    moon.destroy();
    backImage.destroy();
    groundHead.destroy();
    middleImage.destroy();
    frontImage.destroy();
    magmaBg.destroy();
    moon = null;
    backImage = null;
    groundHead = null;
    middleImage = null;
    frontImage = null;
    magmaBg = null;
    magma.release();
    magma = null;
  }

  // 按波次绘制星星、火星或雪花
  public final void drawParticles(GraphicsGL g) {
    int i = 0;
    // The wave number mod 3 chooses the effect (0 stars, 1 fires, otherwise snow), the same split
    // update uses, so only the visible set is moved.
    int wave = GameEngine.getWaveController().getLevelNumber();
    if (wave % 3 == 0) {
      for (i = 0; i < stars.length; i++) {

        stars[i].draw(g, starPositions[i][0], starPositions[i][1]);
      }
    }
    else if (wave % 3 == 1) {
      for (i = 0; i < fires.length; i++) {
        fires[i].draw(g, firePositions[i][0], firePositions[i][1]);
      }
    }
    else {
      for (i = 0; i < snowflakes.length; i++) {
        snowflakes[i].draw(g, snowPositions[i][0], snowPositions[i][1]);
      }
    }
  }

  public final void requestUnload() {
    if (Settings.useGl) {
      // Without GL, resources are released synchronously on the calling thread.
      MainActivity.getGameView().runOnGlThread(this, 256);
    }
    else {
      releaseResources();
    }
  }

  public final void drawTip(GraphicsGL g) {
    // The text width is the sum of per-character widths from the paint. It is cached while
    // nonzero, and only setTipState(2) zeroes it.
    if (tipTextWidth == 0) {
      float[] widths = new float[tips[tipIndex].length()];
      g.getPaint().getTextWidths(tips[tipIndex], widths);
      for (int i = 0; i < widths.length; i++) {
        tipTextWidth = (int) (tipTextWidth + widths[i]);
      }
    }
    switch (tipState) {
    case 0:
      g.setColor(-16776961);
      g.drawString(tips[tipIndex], tipX, tipY, 1048577);
      if (Settings.useGl) {
        g.setColor(-1);
      }
      // Distance is counted only after the string's anchor passes x = 0. With tipSpeed 5 and a
      // 300-pixel string, the tip resets about 300 pixels after that point, roughly 60 frames
      // later.
      if (tipX < 0) {
        tipScroll += tipSpeed;
      }
      tipX -= tipSpeed;
      if (tipScroll > tipTextWidth) {
        tipX = 480;
        tipScroll = 0;
      }
      break;
    case 1:
      g.setColor(-16776961);
      g.drawString(tips[tipIndex], tipX, tipY, 1048577);
      if (Settings.useGl) {
        g.setColor(-1);
      }
      if (tipX < 0) {
        tipScroll += tipSpeed;
      }
      tipX -= tipSpeed;
      // A one-shot tip ends by switching to state 2 instead of restarting at 480.
      if (tipScroll > tipTextWidth) {
        setTipState(2);
      }
      break;
    }
  }

  // 重置背景高度
  public final void reset() {
    // states[0] = 25 is the per-frame scroll step. states[3] = 800 starts the head image at the
    // bottom. states[4] = 1200 is the starting magma judgment height.
    showMiddle = true;
    lavaWarning = false;
    lavaDanger = false;
    magmaVisible = false;
    states[0] = 25.0F;
    updateLavaSpeed(GameEngine.getWaveController().getLevelNumber());
    states[3] = 800.0F;
    states[4] = 1200.0F;
    states[5] = 0.0F;
  }

  // 每帧滚动背景、推进岩浆并移动粒子
  public final void update() {
    // Once the head offset passes 1600 it wraps back by 800, and the middle image stays hidden
    // until the next reset.
    states[3] += states[0];
    if (states[3] > scrollLimit) {
      showMiddle = false;
      states[3] -= 800.0F;
    }
    // Lava logic runs only between waves, neither running nor loading, and while the hero's y does
    // not exceed the magma judgment height.
    if (!GameEngine.getWaveController().isWaveRunning()
        && !GameEngine.getWaveController().isLoading()
        && !((GameEngine.getRole().getPosY() > states[4]))) {
      if (!GameEngine.isBossMode() && !GameEngine.isSuspended()) {
        TutorialScreen tr = TutorialScreen.getInstance();
        // In tutorial step 9 the lava is kept within 50 of the hero: a gap of 50 or more snaps it
        // to travelled − 48. The gap is then scaled by 16, so a gap of 48 gives a judgment height
        // of 768.
        if (tr.isEnabled() && tr.currentState == 9) {
          if (GameEngine.getRole().getTravelled() - states[2] >= 50.0F) {
            states[2] = GameEngine.getRole().getTravelled() - 48.0F;
          }
          float diff = GameEngine.getRole().getTravelled() - states[2];

          magma.update();
          states[4] = (diff * 800.0f) / 50f;
        }

        // Thresholds are 160 for warning and 80 for danger (maxHeight / 10 = 80). For example,
        // travelled 1000 with lava at 930 leaves 70 and sets both flags.
        states[2] += states[1];
        float heightDiff = GameEngine.getRole().getTravelled() - states[2];
        int screenHeight20 = maxHeight / 10;
        lavaWarning = (heightDiff < (screenHeight20 << 1));
        lavaDanger = (heightDiff < (screenHeight20));
        // At levels 2 and 3 the judgment height follows the drawn magma. Otherwise it sits at
        // 1600, well below the screen.
        if (level == 3 || level == 2) {
          magma.update();
          states[4] = altitude;
        }
        else {
          states[4] = 2 * maxHeight;
        }
      }
      else {
        lavaWarning = false;
        lavaDanger = false;
      }
    }
    else {
      magma.update();
    }
    if (GameEngine.getWaveController().isWaveRunning()
        || GameEngine.getWaveController().isLoading()) {
      magmaVisible = true;
    }
    states[5] += states[0];
    // Between waves the front strips reset and hide. During a wave they step back by one strip
    // spacing, so the four copies keep looping.
    if (states[5] > scrollLimit) {
      if (!GameEngine.getWaveController().isWaveRunning()
          && !GameEngine.getWaveController().isLoading()) {
        states[5] = 0;
        magmaVisible = false;
      }
      else {
        states[5] -= magmaStep;
      }
    }
    int i = 0;
    int wave = GameEngine.getWaveController().getLevelNumber();
    if (wave % 3 == 0) {
      for (i = 0; i < stars.length; i++) {
        stars[i].update();
        // Stars drift up and left and respawn off the right edge once above y = −20.
        starPositions[i][0] -= RandomUtil.nextInt(10, 15);
        starPositions[i][1] -= RandomUtil.nextInt(12, 20);
        if (starPositions[i][1] < -20) {
          starPositions[i][0] = RandomUtil.nextInt(480, 900);
          starPositions[i][1] = RandomUtil.nextInt(400, 1500);
        }
      }
    }
    else if (wave % 3 == 1) {
      for (i = 0; i < fires.length; i++) {
        fires[i].update();
        firePositions[i][1] -= RandomUtil.nextInt(9, 15);
        if (firePositions[i][1] < -20) {
          firePositions[i][0] = RandomUtil.nextInt(0, 480);
          firePositions[i][1] = 960;
        }
      }
    }
    else {
      for (i = 0; i < snowflakes.length; i++) {
        snowflakes[i].update();
        // Snow sways by at most 2 pixels, falls 9–15 pixels per frame, and respawns at −160 once
        // past 820.
        snowPositions[i][0] += RandomUtil.nextInt(-2, 2);
        snowPositions[i][1] += RandomUtil.nextInt(9, 15);
        if (snowPositions[i][1] > 800 + 20) {
          snowPositions[i][0] = RandomUtil.nextInt(0, 480);
          snowPositions[i][1] = -160;
        }
      }
    }
  }

  public final void resetLava() {
    // Puts the lava 160 below zero, a fifth of maxHeight.
    states[2] = -((maxHeight / 5));
  }

  // 岩浆落后太多时拉近到主角附近
  public final void catchUpLava() {
    int i;
    // Target is travelled − level value × random(80..120) / 1000 in integer arithmetic. For
    // example, 5000 − 2000 × 100 / 1000 = 4800. The lava is only ever raised, never lowered.
    i = (int) GameEngine.getRole().getTravelled()
        - ((GameEngine.getWaveController().level.value * RandomUtil.nextInt(80,
            120)) / 1000);
    if (i > states[2]) {
      states[2] = i;
    }
  }

  public final boolean isMaxLevel() {
    return level == 3;
  }

  /**
   * True while update found the lava within 80 of the hero.
   */
  public final boolean isLavaActive() {
    return lavaDanger;
  }

  public final boolean isMagmaVisible() {
    return magmaVisible;
  }

  /**
   * The magma judgment height that update compares against the hero's y.
   */
  public final float getMagmaY() {
    return states[4];
  }

  /**
   * At level 3 a further call changes nothing, and the flags stay as they were.
   */
  public final void levelUp() {
    level++;
    if (level > 3) {
      level = 3;
    } else {
      adjustForLevel();
      advancing = true;
      returning = false;
    }
  }

  // The rocket's rescue: the lava drops a level and no longer holds the hero, whose own frame
  // would otherwise find him in it again before the rocket comes.
  public final void lowerLava() {
    levelDown();
    lavaDanger = false;
  }

  /**
   * At level 0 a further call changes nothing. Otherwise groundY starts moving back down and the
   * kill count restarts from zero.
   */
  public final void levelDown() {
    level--;
    if (level < 0) {
      level = 0;
    } else {
      adjustForLevel();
      returning = true;
      advancing = false;
      killCount = 0;
    }
  }
}
