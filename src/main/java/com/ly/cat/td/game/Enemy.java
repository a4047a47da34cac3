/*
 * Runs one enemy. setType(), or reset(), which asks the wave controller for a type, loads an
 * EnemyType row and places the enemy by its kind. update() then advances a per-frame state machine
 * switched first on config.kind and then on the status in state[0], and draw() paints the body
 * with a health bar or one of two death effects. Movement builds up in the float posX/posY and is
 * copied, truncated, into state[5]/state[6], which every hit box, muzzle point and item drop
 * reads. Attacks either create Projectile objects through GameEngine or cost the role health while
 * an attack rect overlaps its hit box. When takeDamage(), hit() or kill() drops hit points to
 * zero, the enemy pays out rewards and enters status 6; after a particle burst or a reversed fade
 * it leaves play through GameEngine.moveBullet(1, 0, this), the same call used when it falls past
 * y 1000.
 */
package com.ly.cat.td.game;

import com.obvetor.framework.GlTools;
import com.obvetor.framework.GraphicsGL;
import com.obvetor.framework.Image;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.anim.Animation;
import com.ly.cat.td.base.Sprite;
import com.ly.cat.td.screen.MainGameScreen;
import com.ly.cat.td.util.HitTest;
import com.ly.cat.td.util.RandomUtil;
import com.ly.cat.td.util.Settings;
import com.ly.cat.td.util.SoundPlayer;

/**
 * An instance is set up again by setType() each time it is given a type. setType() zeroes state,
 * but timers keeps its old values, so each kind sets the timer slots it reads before reading them
 * (every kind except 1 sets timers[0] on setup).
 */
public class Enemy extends Sprite {
    /**
     * Direction signs for kind 6's five shots. Row 0 holds the x sign and row 1 the y sign of shot
     * i, so shot 0 goes (+1, -1) and shot 3 goes (-1, +1).
     */
    private static final int[][] offsets = { { 1, 0, -1, -1, 1 }, { -1, -1, -1, 1, 1 } };
    /**
     * Direction signs for the three-shot fan fired by kinds 4 and 9. The x signs are -1, 0 and +1,
     * and each shot has y sign -1, so all three spread along negative y.
     */
    private static final int[][] shotOffsets = { { -1, 0, 1 }, { -1, -1, -1 } };
    /**
     * Row of EnemyType.types chosen by setType(). It supplies the kind, speed, armor (starting hit
     * points), size (health the role loses per hit and the damage handed to projectiles), bullet,
     * fireRate (the reward on death) and the counts/ids drop table.
     */
    private EnemyType config;
    /**
     * Images for the death burst, one per particle row. This four-slot array only sizes particles
     * in the constructor; setType() replaces it with config.frames, which the particle loops then
     * iterate, so config.frames may hold at most four images.
     */
    private Image[] frames = new Image[4];

    /**
     * Death animation built once in init(). While dying, update() steps it backwards by hand
     * through setFrame(), and draw() shows it only when isOnScreen is false.
     */
    private Animation fadeSprite;

    /**
     * Body animation. getRect(0, x, y) is the body box used for hit tests, the health bar and
     * bounds; getRect(1..5, x, y) are the boxes that contact attacks test and whose centres become
     * projectile origins.
     */
    private Animation animation;

    // [0] status, [1] hit points, [3]/[4] x/y direction, [5]/[6] position, [7]/[8] target position
    protected int[] state;

    // countdowns and frame counters, indexed by status
    private int[] timers;

    /**
     * EnemyType index last passed to setType(). takeDamage() compares it with 16 to choose the
     * death effect, and kind 10 asks for its split copies as type 16.
     */
    private int typeIndex;

    /**
     * Split depth for kind 10, set by setLevel() on copies. It decides hit points through
     * shotCount, the score on death (400 at level 0 down to 100 at level 3) and whether the enemy
     * splits again, which happens only below level 3. setType() does not reset it.
     */
    private int level;

    /**
     * Float x accumulator. Many moves add half of config.speed, so the fraction matters: with
     * speed 3 each frame adds 1.5, which an int would drop. state[5] holds the truncated copy that
     * all other code reads.
     */
    private float posX;

    /**
     * Float y accumulator, mirrored into state[6]. The target approach of kinds 4 to 6 changes
     * state[6] directly, so posY stays stale until that move ends and both are snapped to the
     * target.
     */
    private float posY;

    /**
     * Particle phase set by startParticles(). It is 0 on the first burst update and 1 after that;
     * both phases apply the same gravity.
     */
    private int phase = 0;

    /**
     * Counts particle updates since the burst started; startParticles(0) resets it to 0.
     */
    private int frameCounter = 0;

    /**
     * One row per burst piece: [0] x, [1] y, [2] x velocity, [3] y velocity, [4] rotation handed
     * to drawRegion().
     */
    private int[][] particles;

    /**
     * Game-view clock reading used by kind 10's 3000-unit limit in status 1. It is set when the
     * enemy leaves statuses 0, 2 and 3, but not on bounces inside status 1, so repeated bounces
     * share one budget.
     */
    private long lastShotTime;

    /**
     * Full hit points for the current split level: 8, 4, 2 and 1 for levels 0 to 3. setLevel()
     * copies it into state[1], and draw() divides by it for kind 10's health bar.
     */
    private int shotCount;

    /**
     * Chooses the death effect. When true, setState(6) starts the particle burst; when false,
     * draw() shows the reversed fade. takeDamage() sets it for type indices below 16 and clears it
     * for 16 and above; kill() and stopShielding() also clear it.
     */
    private boolean isOnScreen;

    /**
     * Set when a burst starts so that the first burst update drops an item exactly once and then
     * clears it.
     */
    private boolean pendingEmerge;

    /**
     * Clock reading at the start of kind 9's last attack. updateWeapon() measures
     * BossStage.idleDuration from it.
     */
    private long lastEmergeTime;

    /**
     * Sizes particles from the initial four-slot frames array before init() allocates state and
     * timers. setType() must run before update(), draw() or any hit method, since they all read
     * config.
     */
    public Enemy() {
        particles = new int[frames.length][5];

        init();
    }

    /**
     * Starts one of kind 10's fixed 80-pixel moves. Pattern 1 flips the y direction and clears the
     * x direction, 2 heads -x and 3 heads +x, each with a target 80 pixels away in
     * state[7]/state[8]. The move lasts 80 / speed frames, kept in the timer slot of its status.
     * Kind 10's update ends a move when that timer runs out, not when the target is reached, and
     * moves sideways at half speed. With speed 4 that is 20 frames and a side move of 20 × 2 = 40
     * pixels.
     */
    private void chooseDirection(int pattern) {
        state[0] = pattern;
        switch (pattern) {
            case 1:
                state[7] = state[5];
                state[3] = 0;
                // A fresh kind 10 has state[4] = -1 from setType(), so its first bounce turns it
                // to +1 and aims 80 pixels further along y.
                if (state[4] == -1) {
                    state[4] = 1;
                    state[8] = state[6] + 80;
                } else {
                    state[4] = -1;
                    state[8] = state[6] - 80;
                }

                // Integer truncation gives the frame count; speed 3.0 yields 80 / 3.0 → 26 frames.
                timers[1] = (int) (Math.abs(80) / config.speed);
                setState(1);
                break;
            case 2:
                state[7] = state[5] - 80;
                state[8] = state[6];
                // state[7] is always 80 below state[5] here, so this always yields -1; the same
                // test in pattern 3 always yields +1.
                state[3] = state[5] <= state[7] ? 1 : -1;
                timers[2] = (int) (Math.abs(80) / config.speed);
                setState(2);
                break;
            case 3:
                state[7] = state[5] + 80;
                state[8] = state[6];
                state[3] = state[5] <= state[7] ? 1 : -1;
                timers[3] = (int) (Math.abs(80) / config.speed);
                setState(3);
        }
    }

    /**
     * The only gate for status changes. Once state[0] is 6, every later setState() call is
     * ignored, so entering 6 again can never count the same kill twice.
     */
    private void setState(int state) {
        if (6 != this.state[0]) {
            switch (state) {
                case 6:
                    // The fade starts at its last frame index; update() counts it down to 0.
                    timers[6] = (fadeSprite.getFrameCount() - 1);
                    if (isOnScreen) {
                        // The burst starts from the current position. When isOnScreen is false
                        // nothing starts here, and draw() shows the fade instead.
                        startParticles(0);
                    }

                    GameEngine.getGround().killCount++;
                    // Every kill is counted. Once the total reaches the wave's kill base plus 6,
                    // levelDown() runs, and it runs again on every later kill. With base 20, it
                    // first runs at the 26th kill.
                    if (GameEngine.getGround().killCount >= GameEngine
                            .getWaveController().getEnemyCount() + 6) {
                        GameEngine.getGround().levelDown();
                    }
            }
            this.state[0] = state;
        }
    }

    /**
     * Case 0 launches the burst. Every piece starts at the enemy's position, with an x speed from
     * RandomUtil.nextInt(8, 11), negated on even rows so pieces fly both ways, and a negative y
     * speed from 13 to 17. Any other phase only records the number, which is how updateParticles()
     * moves to phase 1 without resetting the pieces.
     */
    private void startParticles(int phase) {
        this.phase = phase;
        switch (this.phase) {
            case 0:
                pendingEmerge = true;
                frameCounter = 0;
                for (int i = 0; i < frames.length; i++) {
                    particles[i][0] = state[5];
                    particles[i][1] = state[6];
                    particles[i][2] = RandomUtil.nextInt(8, 11);
                    particles[i][3] = -RandomUtil.nextInt(13, 17);
                    if (i % 2 == 0) {
                        particles[i][2] = -particles[i][2];
                    }

                    particles[i][4] = 0;
                }
        }
    }

    /**
     * Kind 9's status machine, timed partly by the game clock and partly by frames. Status 1 waits
     * BossStage.idleDuration since lastEmergeTime, status 3 waits getFps() updates in action 1,
     * and status 4 counts updates past the length of action 2 and then fires a three-shot fan.
     * Status 6 plays the fade, drops an item and removes the enemy; status 7 falls at config.speed
     * until y passes 1000.
     */
    private void updateWeapon() {
        BossStage stage = GameEngine.getBossStage();
        long currentTime = MainActivity.getGameView().getTime();
        int fireInterval = stage.idleDuration;
        switch (state[0]) {
            case 1:
                animation.update();
                // lastEmergeTime is reset as the windup starts, so the interval runs from one
                // attack start to the next and includes the windup and volley time.
                if (currentTime - this.lastEmergeTime > fireInterval) {
                    this.lastEmergeTime = currentTime;
                    timers[3] = GameEngine.getFps();

                    animation.setAction(1, -1);
                    setState(3);
                }
                break;
            case 3:
                animation.update();
                // The check comes before the decrement, so the windup lasts getFps() + 1 updates:
                // timers[3] counts from getFps() down to 0, and the update that sees 0 fires.
                if (timers[3] <= 0) {
                    SoundPlayer.play("Sound/ShootBoom.mp3");
                    animation.setAction(2, 0);
                    timers[4] = 0;

                    setState(4);
                }

                timers[3]--;
                break;
            case 4:
                // Waits until more updates than the attack action has frames have passed.
                // timers[4] starts at 0, so with 6 frames the volley leaves on the eighth update,
                // when timers[4] has reached 7.
                if (timers[4] > animation.getFrameCount()) {
                    int timePerFrame = GameEngine.getFps();

                    // After the damage, each shot is given its muzzle centre's x and y distance
                    // from the enemy position, divided by getFps() >> 2. With getFps() 30 the
                    // divisor is 7, so a muzzle 21 pixels off in x passes 3. The signs come from
                    // shotOffsets, not from the offset itself.
                    float speed = timePerFrame >> 2;
                    for (int i = 0; i < 3; i++) {
                        int[] frameData = animation.getRect(i + 1, state[5],
                                state[6]);
                        // Centre of muzzle box i + 1: the left edge plus half the width, and the
                        // top plus half the height.
                        int x = frameData[0] + (frameData[2] >> 1);
                        int y = frameData[1] + (frameData[3] >> 1);
                        Projectile bullet = GameEngine
                                .obtainItem();
                        bullet.setup(
                                4,
                                config.size,
                                Math.abs(state[5] - x)
                                        / speed,
                                Math.abs(state[6] - y)
                                        / speed, x, y,
                                shotOffsets[0][i],
                                shotOffsets[1][i], config.bullet);

                        GameEngine.moveItem(0, 1, bullet);
                    }

                    animation.setAction(0, -1);
                    timers[1] = (timePerFrame << 2);
                    setState(1);
                    // Returning skips the timers[4] increment; status 3 resets timers[4] to 0
                    // before the next volley anyway.
                    return;
                }

                timers[4]++;
                break;
            case 6:
                // The check comes before the countdown, so the enemy lingers for one update after
                // frame 0 is shown, then drops its item and is removed.
                if (timers[6] <= 0) {
                    dropItem();

                    GameEngine.moveBullet(1, 0, this);
                } else {
                    if (timers[6] > 0) {
                        timers[6]--;
                    }

                    fadeSprite.setFrame(timers[6]);
                }
                break;
            // Status 7, entered through startDive(), falls at full speed whatever state[4] holds
            // and is removed once y passes 1000.
            case 7:
                animation.update();
                this.posY += config.speed;
                state[6] = (int) this.posY;
                if (state[6] > 1000) {
                    GameEngine.moveBullet(1, 0, this);
                }
        }
    }

    /**
     * Draws a roll from RandomUtil.nextInt(100); the first entry of config.counts greater than the
     * roll picks the config.ids entry at the same index. Rising counts therefore act as cumulative
     * bands: with counts {10, 30}, a roll of 5 drops ids[0], 20 drops ids[1] and 50 drops nothing.
     * prop stays -1 when no entry matches, and item id 5 is withheld while GameEngine.isBossMode()
     * is true.
     */
    private void dropItem() {
        byte prop = -1;
        int rate = RandomUtil.nextInt(100);
        byte[] dropConditions = config.counts;
        for (int i = 0; i < dropConditions.length; i++) {
            if (rate < dropConditions[i]) {
                prop = config.ids[i];
                break;
            }
        }

        if (prop >= 0)
            if ((5 != prop) || (!GameEngine.isBossMode())) {
                SoundPlayer.play("Sound/EmergeProps.mp3");

                PropItem effect = GameEngine.obtainEffect();
                effect.init(prop, state[5],
                        state[6]);

                GameEngine.moveEffect(0, 1, effect);
            }
    }

    /**
     * True only when every piece has y of at least 800; a single piece above that keeps the burst
     * drawing and the enemy in play.
     */
    private boolean allParticlesDone() {
        for (int i = 0; i < particles.length; i++) {
            if (particles[i][1] < 800) {
                return false;
            }
        }

        return true;
    }

    /**
     * Adds 3 to each y speed before moving, then adds the velocities and turns even rows by -6 and
     * odd rows by +6 per update. From a y speed of -15 the moves are -12, -9, -6, -3, 0, +3 and so
     * on, so a piece rises 30 pixels before it falls.
     */
    private void updateParticles() {
        switch (this.phase) {
            case 0:
                this.frameCounter += 1;
                for (int i = 0; i < frames.length; i++) {
                    particles[i][3] += 3;
                    // Any piece at y 0 or more switches to phase 1. startParticles(1) only records
                    // the phase, so the pieces keep their positions and speeds.
                    if (particles[i][1] >= 0) {
                        startParticles(1);
                    }
                }
                break;
            case 1:
                this.frameCounter += 1;
                for (int i = 0; i < frames.length; i++) {
                    particles[i][3] += 3;
                }
        }

        for (int i = 0; i < frames.length; i++) {
            particles[i][0] += particles[i][2];
            particles[i][1] += particles[i][3];
            if (i % 2 == 0)
                particles[i][4] -= 6;
            else
                particles[i][4] += 6;
        }
    }

    /**
     * Allocates the nine-slot state and timer arrays and both animations; the constructor calls
     * it. release() nulls state, config and animation, so after a release this method and
     * setType() must run before the enemy is used again.
     */
    public void init() {
        state = new int[9];
        timers = new int[9];

        animation = new Animation();
        fadeSprite = new Animation(
                MainGameScreen.getDeadAnim(), 240, 400);
    }

    /**
     * Loads EnemyType.types[enemyClass], clears state, sets hit points to config.armor and places
     * the enemy by config.kind. Kinds 0, 2 and 3 start at y 850 to 900 moving along -y, with an x
     * direction toward x 240. Kinds 4, 5 and 6 start the same way without one; kind 7 starts at x
     * 80 or 400. Kind 1 enters from a side near the top; kinds 8 and 9 start at 0, 0 already in
     * status 4 or 1; kind 10 starts at y 960 near x 240.
     */
    public final void setType(int enemyClass) {
        typeIndex = enemyClass;
        // Clearing state sets the status back to 0 before any setState() call below. This matters
        // because setState() ignores every change while a status of 6 is left over from an earlier
        // death.
        for (int i = 0; i < state.length; i++) {
            state[i] = 0;
        }

        config = EnemyType.types[enemyClass];

        frames = config.frames;

        animation.setData(config.body);

        animation.setAction(0, -1);

        state[1] = config.armor;
        switch (config.kind) {
            case 0:
                posX = RandomUtil.nextInt(0, 480);
                posY = RandomUtil.nextInt(850, 900);
                state[5] = (int) posX;
                state[6] = (int) posY;
                // Heads toward x 240: a start at x 300 gives -1, a start at x 100 gives +1.
                state[3] = (posX > 240.0F ? -1 : 1);

                state[4] = -1;
                timers[0] = (GameEngine.getFps() * RandomUtil.nextInt(2, 4));

                // Action 3 when moving +x and action 0 otherwise; kinds 2 and 7 below choose the
                // same way.
                int action = 1 == state[3] ? 3 : 0;
                animation.setAction(action, -1);
                break;
            case 1:
                // RandomUtil.nextInt(0, 1) picks the direction, and the start lies 300 pixels from
                // x 240 on the opposite side: +1 starts at x -60 and -1 at x 540.
                state[3] = (0 == RandomUtil.nextInt(0, 1) ? -1 : 1);
                state[4] = 1;
                posX = -state[3] * 300 + 240;

                posY = RandomUtil.nextInt(50, 100);
                state[5] = (int) posX;
                state[6] = (int) posY;
                action = 1 != state[3] ? 0 : 3;
                animation.setAction(action, -1);
                break;

            case 2:
                posX = RandomUtil.nextInt(0, 480);
                posY = RandomUtil.nextInt(850, 900);
                state[5] = (int) posX;
                state[6] = (int) posY;
                state[3] = (posX > 240.0F ? -1 : 1);

                state[4] = -1;
                timers[0] = (GameEngine.getFps() * RandomUtil.nextInt(2, 4));
                action = 1 != state[3] ? 0 : 3;
                animation.setAction(action, -1);
                break;
            case 3:
                posX = RandomUtil.nextInt(0, 480);
                posY = RandomUtil.nextInt(850, 900);
                state[5] = (int) posX;
                state[6] = (int) posY;
                state[3] = (posX > 240.0F ? -1 : 1);

                state[4] = -1;
                timers[0] = (GameEngine.getFps() * RandomUtil.nextInt(2, 4));
                break;
            // Kinds 4, 5 and 6 keep the state[3] of 0 left by the clear, so they enter straight
            // along y; update() sets their x direction later, toward the role.
            case 4:
                posX = RandomUtil.nextInt(0, 480);
                posY = RandomUtil.nextInt(850, 900);
                state[5] = (int) posX;
                state[6] = (int) posY;
                state[4] = -1;
                timers[0] = (GameEngine.getFps() * RandomUtil.nextInt(2, 4));
                break;
            case 5:
                posX = RandomUtil.nextInt(0, 480);
                posY = RandomUtil.nextInt(850, 900);
                state[5] = (int) posX;
                state[6] = (int) posY;
                state[4] = -1;
                timers[0] = (GameEngine.getFps() * RandomUtil.nextInt(2, 4));
                break;
            case 6:
                posX = RandomUtil.nextInt(0, 480);
                posY = RandomUtil.nextInt(850, 900);
                state[5] = (int) posX;
                state[6] = (int) posY;
                state[4] = -1;
                timers[0] = (GameEngine.getFps() * RandomUtil.nextInt(2, 4));
                break;
            case 7:
                state[3] = (0 == RandomUtil.nextInt(0, 1) ? -1 : 1);
                state[4] = -1;
                // Heading +1 places it at 240 - 160 = 80 and heading -1 at 400. Afterwards kind 7
                // moves only along y, and state[3] serves as its facing for action choice and shot
                // direction.
                posX = -state[3] * 160 + 240;

                posY = RandomUtil.nextInt(850, 900);
                state[5] = (int) posX;
                state[6] = (int) posY;
                timers[0] = (GameEngine.getFps() * RandomUtil.nextInt(2, 4));
                action = 1 != state[3] ? 0 : 3;
                animation.setAction(action, -1);
                break;
            // Kind 8 starts in status 4 at 0, 0. Its update handles only statuses 4, 6 and 7 and
            // has no movement, so it deals contact damage from the first frame and stays where it
            // is placed.
            case 8:
                state[3] = 0;
                state[4] = 0;
                posX = 0.0F;
                posY = 0.0F;

                state[5] = (int) posX;
                state[6] = (int) posY;
                timers[0] = (GameEngine.getFps() * RandomUtil.nextInt(2, 4));
                setState(4);
                animation.setAction(0, -1);
                break;
            // Kind 9 starts in status 1 with the clock reading taken now, so its first attack
            // begins once BossStage.idleDuration has passed.
            case 9:
                state[3] = 0;
                state[4] = 0;
                posX = 0.0F;
                posY = 0.0F;

                state[5] = (int) posX;
                state[6] = (int) posY;
                timers[0] = (GameEngine.getFps() * RandomUtil.nextInt(2, 4));
                lastEmergeTime = MainActivity.getGameView()
                        .getTime();

                setState(1);
                animation.setAction(0, -1);
                break;
            case 10:
                state[3] = 0;
                state[4] = -1;
                // x is 240 plus an offset from RandomUtil.nextInt(-60, 60); the x direction is 0,
                // so the enemy enters straight along -y.
                posX = RandomUtil.nextInt(-60, 60) + 240;

                posY = 960.0F;
                state[5] = (int) posX;
                state[6] = (int) posY;
                timers[0] = (GameEngine.getFps() * RandomUtil.nextInt(2, 4));
        }
    }

    /**
     * Sets the float and integer copies together, so later movement continues from this point.
     * Kind 10's split copies are placed this way before setLevel() and chooseDirection().
     */
    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
        state[5] = (int) posX;
        state[6] = (int) posY;
    }

    public void draw(GraphicsGL g) {
        // While dying, only the effect chosen by isOnScreen is drawn. Once a burst has finished,
        // nothing is drawn until update() removes the enemy.
        if (6 == this.state[0]) {
            if ((isOnScreen) && (!allParticlesDone())) {
                for (int i = 0; i < frames.length; i++) {
                    GlTools.drawRegion(g, frames[i],
                            particles[i][0], particles[i][1], false,
                            particles[i][4], 1.0F);
                }
                return;
            }

            if (!isOnScreen) {
                fadeSprite.draw(g, state[5], state[6]);
            }

            return;
        }

        int armor = state[1];
        // The bar appears only for enemies whose starting hit points exceed the role's
        // getAttackRange(). Its width scales with the remaining points: a 60-pixel body at 15 of
        // 30 points gets a 30-pixel fill.
        if (config.armor > GameEngine.getRole().getAttackRange()) {
            int[] bounds = animation.getRect(0, state[5],
                    state[6]);
            int armorWidth = bounds[2] * armor / config.armor;
            if (config.kind == 10) {
                // Kind 10 measures against shotCount, the full points of its split level, because
                // setLevel() sets state[1] from shotCount rather than from config.armor.
                armorWidth = bounds[2] * armor / shotCount;
            }

            g.setColor(-1);
            // Two outlines, one and two pixels outside the 3-pixel fill row that sits just above
            // the body box.
            g.drawRect(bounds[0] - 1,
                    bounds[1] - 8, bounds[2] + 1, 5);

            g.drawRect(bounds[0] - 2,
                    bounds[1] - 9, bounds[2] + 3, 7);

            if (Settings.useGl) {
                g.setColor(-1);
            }

            g.setColor(-65536);
            g.fillRect(bounds[0], bounds[1] - 7,
                    armorWidth, 3);

            if (Settings.useGl) {
                g.setColor(-1);
            }
        }

        animation.draw(g, state[5], state[6]);
    }

    /**
     * Returns null once hit points are zero or below, so a dying enemy stops colliding. Otherwise
     * both boxes grow by a tenth of their size on each side: a 50-wide box starts 5 further left
     * and becomes 60 wide. The enemy's velocity is direction times config.speed cast to int first,
     * so speed 2.5 counts as 2.
     */
    public final int[] calcHitBox(int x, int y, int width, int height,
                                  int offsetX, int offsetY) {
        if (state[1] <= 0) {
            return null;
        }

        int[] box = animation.getRect(0, state[5],
                state[6]);
        int spi = state[3] * (int) config.speed;
        int spj = state[4] * (int) config.speed;
        return HitTest.collide(x - width / 10, y - height / 10,
                width / 5 + width, height / 5 + height, offsetX, offsetY,
                box[0] - box[2] / 10, box[1] - box[3] / 10,
                box[2] + box[2] / 5, box[3] + box[3] / 5, spi, spj);
    }

    /**
     * Drops the references this enemy holds. Every method that reads state, config or animation
     * depends on them, so nothing may call update(), draw() or the hit methods afterwards.
     */
    public void release() {
        state = null;
        config = null;
        animation.release();
        animation = null;
    }

    /**
     * Prepares a kind 10 split copy. It picks a random body action for the level (1 to 2, 3 to 4
     * and 5 to 8 for levels 1 to 3; level 0 uses action 0), sets shotCount to 8, 4, 2 or 1 and
     * copies it into state[1] as the hit points. Any other level leaves shotCount unchanged and
     * sets config.armor to 1.
     */
    protected final void setLevel(int level) {
        this.level = level;
        int index = 0;
        switch (this.level) {
            case 1:
                index = RandomUtil.nextInt(1, 2);
                break;
            case 2:
                index = RandomUtil.nextInt(3, 4);
                break;
            case 3:
                index = RandomUtil.nextInt(5, 8);
                break;
            default:
                break;
        }

        animation.setAction(index, -1);
        switch (this.level) {
            case 0:
                shotCount = 8;
                break;
            case 1:
                shotCount = 4;
                break;
            case 2:
                shotCount = 2;
                break;
            case 3:
                shotCount = 1;
                break;
            default:
                config.armor = 1;
        }

        state[1] = shotCount;

        animation.refresh();
    }

    public final void checkHit(int x, int y, int width, int height,
                               int offsetX, int offsetY) {
        // Contact damage checked from outside. For kind 5 or 8 in status 4, an overlap between the
        // given box and attack rect 1 costs the role config.size health on every call. Both
        // velocities passed to HitTest.collide are zero.
        if (((5 == config.kind) || (5 == config.kind) || (8 == config.kind))
                && (state[0] == 4)) {
            int[] box = animation.getRect(1, state[5],
                    state[6]);
            if (HitTest.collide(x, y, width, height, offsetX, offsetY,
                    box[0], box[1], box[2], box[3], 0.0F, 0.0F) != null) {
                GameEngine.getRole().changeHealth(-config.size);
            }
        }
    }

    @Override
    public void loadResources() {
    }

    /**
     * Overwrites the y direction. Moves that read state[4] follow it from the next update: the
     * rise in status 0, kind 1's crossing and fall, and kind 10's moves.
     */
    public final void setVerticalDir(int dir) {
        state[4] = dir;
    }

    @Override
    public void releaseResources() {
    }

    /**
     * Kinds 3 and 8 hit back: damaging them during status 4 also costs the role config.size
     * health, before the enemy's own damage applies. The type index then picks the death effect,
     * the burst below 16 and the fade from 16 up.
     */
    public void takeDamage(int damage) {
        switch (config.kind) {
            case 3:
                if (4 == state[0]) {
                    GameEngine.getRole().changeHealth(-config.size);
                }
                break;
            case 8:
                if (4 == state[0]) {
                    GameEngine.getRole().changeHealth(-config.size);
                }
                break;
            default:
                break;
        }

        if (typeIndex < 16)
            isOnScreen = true;
        else {
            isOnScreen = false;
        }
        hit(damage);
    }

    /**
     * The wave controller picks the next type and setType() re-initialises this same object with
     * it.
     */
    public void reset() {
        int enemyType = GameEngine.getWaveController().pickEnemyType();
        setType(enemyType);
    }

    /**
     * When points reach zero or below, shows a score effect of role.getGrowth() + config.fireRate
     * at the top centre of the body box, credits config.fireRate through accumulate() and enters
     * status 6. A damage of 0 on an enemy already at zero still runs this path, which kill()
     * relies on.
     */
    public void hit(int damage) {
        state[1] -= damage;
        if (state[1] <= 0) {
            int[] bounds = animation.getRect(0, state[5],
                    state[6]);
            MainGameScreen.getInstance().addEffect(
                    (int) GameEngine.getRole().getGrowth()
                            + config.fireRate,
                    bounds[0] + (bounds[2] >> 1), bounds[1],
                    0);

            GameEngine.getRole().accumulate(config.fireRate);
            setState(6);
        }
    }

    /**
     * The outer switch chooses the behaviour by config.kind and the inner one by the status in
     * state[0]; a status that a kind does not list does nothing. Movement adds to posX/posY and
     * copies the truncated values into state[5]/state[6]. The exit paths, falling past y 1000 or
     * finishing the death effect, call GameEngine.moveBullet(1, 0, this).
     */
    public void update() {
        switch (config.kind) {
            case 0:
                switch (state[0]) {
                    case 0:
                        animation.update();
                        // Rise phase. While timers[0] is above getFps(), or at any time during the
                        // tutorial, the enemy moves along state[4] at full speed and sideways at
                        // half speed, and reaching y below 200 zeroes the timer. From 1 to
                        // getFps() it holds still; at 0 or below it reverses and leaves. With
                        // getFps() 30 and a roll of 3 that is 60 moving frames, 30 still frames,
                        // then the return. During the tutorial the first branch always wins, so
                        // the return never starts.
                        if ((timers[0] > GameEngine.getFps())
                                || (TutorialScreen.getInstance()
                                .isEnabled())) {
                            posX += state[3]
                                    * (config.speed / 2.0F);
                            posY += state[4] * config.speed;

                            state[5] = (int) posX;
                            state[6] = (int) posY;
                            if (state[6] < 200) {
                                timers[0] = 0;
                            }
                        } else if ((timers[0] <= 0)
                                && (!TutorialScreen.getInstance()
                                .isEnabled())) {
                            posX += state[3]
                                    * (config.speed / 2.0F);
                            posY += -state[4] * config.speed;

                            state[5] = (int) posX;
                            state[6] = (int) posY;
                            if (state[6] > 1000) {
                                GameEngine.moveBullet(1, 0, this);
                                // The break skips the timer decrement, since the enemy has already
                                // been handed off.
                                break;
                            }
                        }

                        timers[0]--;
                        break;
                    // Same death handling as the other kinds, except that the item drop is
                    // withheld while the tutorial is enabled and its currentState is 6 or below.
                    case 6:
                        if (isOnScreen) {
                            updateParticles();
                            // pendingEmerge makes the drop happen on the first burst update only,
                            // not once per frame.
                            if (pendingEmerge) {
                                TutorialScreen tutorial = TutorialScreen
                                        .getInstance();
                                if ((!tutorial.isEnabled())
                                        || (tutorial.currentState > 6)) {
                                    dropItem();
                                }
                                pendingEmerge = false;
                            }
                            // Removal waits until every piece has fallen to y 800.
                            if (allParticlesDone()) {
                                GameEngine.moveBullet(1, 0, this);
                            }
                        } else if (timers[6] <= 0) {
                            TutorialScreen tutorial = TutorialScreen
                                    .getInstance();
                            if ((!tutorial.isEnabled())
                                    || (tutorial.currentState > 6)) {
                                dropItem();
                            }
                            GameEngine.moveBullet(1, 0, this);
                        } else {
                            if (timers[6] > 0) {
                                timers[6]--;
                            }
                            fadeSprite.setFrame(timers[6]);
                        }
                        break;
                    case 7:
                        // Status 7 always falls along +y at full speed and leaves once y passes
                        // 1000.
                        posY += config.speed;
                        state[6] = (int) posY;
                        if (state[6] > 1000) {
                            GameEngine.moveBullet(1, 0, this);
                        }
                }
                break;
            case 1:
                switch (state[0]) {
                    case 0:
                        // Kind 1 crosses the field in one straight line: sideways at half speed,
                        // and along state[4] (+1 from setType()) at full speed. It leaves once y
                        // passes 1000 and has no timer or attack.
                        animation.update();

                        posX += state[3]
                                * (config.speed / 2.0F);
                        posY += state[4] * config.speed;

                        state[5] = (int) posX;
                        state[6] = (int) posY;
                        if (state[6] > 1000) {
                            GameEngine.moveBullet(1, 0, this);
                        }
                        break;
                    case 6:
                        if (isOnScreen) {
                            updateParticles();
                            if (pendingEmerge) {
                                dropItem();
                                pendingEmerge = false;
                            }
                            if (allParticlesDone()) {
                                GameEngine.moveBullet(1, 0, this);
                            }
                        } else if (timers[6] <= 0) {
                            dropItem();
                            GameEngine.moveBullet(1, 0, this);
                        } else {
                            if (timers[6] > 0) {
                                timers[6]--;
                            }
                            fadeSprite.setFrame(timers[6]);
                        }
                        break;
                    case 7:
                        // Unlike the other kinds, which always add +speed here, kind 1 falls along
                        // state[4].
                        posY += state[4] * config.speed;

                        state[6] = (int) posY;
                        if (state[6] > 1000) {
                            GameEngine.moveBullet(1, 0, this);
                        }
                }
                break;
            case 2:
                switch (state[0]) {
                    case 0:
                        animation.update();
                        // The same rise, hold and return as kind 0, without the tutorial override.
                        if (timers[0] > GameEngine.getFps()) {
                            posX += state[3]
                                    * (config.speed / 2.0F);
                            posY += state[4] * config.speed;

                            state[5] = (int) posX;
                            state[6] = (int) posY;
                            if (state[6] < 200) {
                                timers[0] = 0;
                            }
                        } else if (timers[0] <= 0) {
                            posX += state[3]
                                    * (config.speed / 2.0F);
                            posY += -state[4] * config.speed;

                            state[5] = (int) posX;
                            state[6] = (int) posY;
                            if (state[6] > 1000) {
                                GameEngine.moveBullet(1, 0, this);
                                break;
                            }
                        }

                        timers[0]--;
                        break;
                    case 6:
                        if (isOnScreen) {
                            updateParticles();
                            if (pendingEmerge) {
                                dropItem();
                                pendingEmerge = false;
                            }
                            if (allParticlesDone()) {
                                GameEngine.moveBullet(1, 0, this);
                            }
                        } else if (timers[6] <= 0) {
                            dropItem();
                            GameEngine.moveBullet(1, 0, this);
                        } else {
                            if (timers[6] > 0) {
                                timers[6]--;
                            }
                            fadeSprite.setFrame(timers[6]);
                        }
                        break;
                    case 7:
                        posY += config.speed;
                        state[6] = (int) posY;
                        if (state[6] > 1000) {
                            GameEngine.moveBullet(1, 0, this);
                        }
                }
                break;
            case 3:
                switch (state[0]) {
                    case 0:
                        // Kind 3 rises like kind 0, but then attacks instead of returning. A
                        // windup of (getFps() × 2) / 5 frames (12 at 30) is followed by a contact
                        // attack of getFps() × 2 frames; status 5 then leaves along -state[4].
                        if (timers[0] > GameEngine.getFps()) {
                            posX += state[3]
                                    * (config.speed / 2.0F);
                            posY += state[4] * config.speed;

                            state[5] = (int) posX;
                            state[6] = (int) posY;
                            if (state[6] < 200) {
                                timers[0] = 0;
                            }
                        } else if (timers[0] <= 0) {
                            timers[3] = (GameEngine.getFps() << 1) / 5;
                            animation.setAction(1, -1);

                            setState(3);
                        }

                        timers[0]--;
                        break;
                    case 3:
                        animation.update();
                        // Here the decrement comes before the check, so the windup takes exactly
                        // timers[3] updates, one fewer than the check-first order used by the
                        // other kinds.
                        timers[3]--;

                        if (timers[3] <= 0) {
                            SoundPlayer.play("Sound/Enemy3Fire.mp3");

                            timers[4] = GameEngine.getFps() << 1;

                            animation.setAction(2, 0);
                            setState(4);
                        }
                        break;
                    case 4:
                        timers[4]--;

                        if (timers[4] <= 0) {
                            animation.setAction(0, 0);
                            setState(5);
                        }

                        // Damage is applied on every update that the attack box overlaps the
                        // role's hit box, so a longer overlap costs more health.
                        if (HitTest.intersects(animation
                                .getRect(1, state[5],
                                        state[6]), GameEngine
                                .getRole().getHitBox())) {
                            GameEngine.getRole().changeHealth(-config.size);
                        }
                        break;
                    case 5:
                        posX += state[3]
                                * (config.speed / 2.0F);
                        posY += -state[4] * config.speed;

                        state[5] = (int) posX;
                        state[6] = (int) posY;
                        if (state[6] > 1000) {
                            GameEngine.moveBullet(1, 0, this);
                        }
                        break;
                    case 6:
                        if (isOnScreen) {
                            updateParticles();
                            if (pendingEmerge) {
                                dropItem();
                                pendingEmerge = false;
                            }
                            if (allParticlesDone()) {
                                GameEngine.moveBullet(1, 0, this);
                            }
                        } else if (timers[6] <= 0) {
                            dropItem();
                            GameEngine.moveBullet(1, 0, this);
                        } else {
                            if (timers[6] > 0) {
                                timers[6]--;
                            }
                            fadeSprite.setFrame(timers[6]);
                        }
                        break;
                    case 7:
                        posY += config.speed;
                        state[6] = (int) posY;
                        if (state[6] > 1000) {
                            GameEngine.moveBullet(1, 0, this);
                        }
                }
                break;
            case 4:
                // Kind 4 rises, then cycles. Status 0 or 1 picks a target at the role's current x
                // and a y from 450 to 750, and status 2 moves there. Status 3 waits getFps()
                // updates, status 4 fires the three-shot fan, and status 1 then rests getFps() × 2
                // frames before the next aim.
                switch (state[0]) {
                    case 0:
                        animation.update();
                        if (timers[0] > GameEngine.getFps()) {
                            posX += state[3]
                                    * (config.speed / 2.0F);
                            posY += state[4] * config.speed;

                            state[5] = (int) posX;
                            state[6] = (int) posY;
                            if (state[6] < 200) {
                                timers[0] = 0;
                            }
                        } else if (timers[0] <= 0) {
                            state[7] = (GameEngine.getRole()
                                    .getPosition()[0]);
                            state[8] = (RandomUtil.nextInt(450, 750));
                            state[3] = (state[5] > state[7] ? -1
                                    : 1);

                            state[4] = (state[6] > state[8] ? -1
                                    : 1);

                            // The move length comes from the x distance alone: |dx| / speed
                            // frames, so 120 pixels at speed 4 gives 30. A target less than one
                            // step away gives 0, and status 2 snaps to it on its first update.
                            timers[2] = ((int) (Math.abs(state[7]
                                    - state[5]) / config.speed));

                            setState(2);
                        }
                        timers[0]--;
                        break;
                    case 1:
                        animation.update();
                        if (timers[1] <= 0) {
                            state[7] = (GameEngine.getRole()
                                    .getPosition()[0]);
                            state[8] = (RandomUtil.nextInt(450, 750));
                            state[3] = (state[5] > state[7] ? -1
                                    : 1);

                            state[4] = (state[6] > state[8] ? -1
                                    : 1);

                            timers[2] = ((int) (Math.abs(state[7]
                                    - state[5]) / config.speed));

                            setState(2);
                        }

                        timers[1]--;
                        break;
                    case 2:
                        animation.update();
                        // x moves a full step per frame, while y closes the remaining gap divided
                        // by the frames left. A 90-pixel gap over 30 frames moves 3, then 87 / 29
                        // = 3, and so on. The branch only runs while timers[2] is above 0, so the
                        // divisor is positive; any remainder left by integer division is closed by
                        // the snap below.
                        if (timers[2] > 0) {
                            posX += state[3] * config.speed;

                            state[5] = (int) posX;
                            state[6] += (state[8] - state[6])
                                    / timers[2];
                        } else {
                            // Snaps to the target and resyncs posX/posY, which the y steps above
                            // bypassed.
                            state[5] = state[7];
                            state[6] = state[8];
                            posX = state[7];
                            posY = state[8];

                            timers[3] = GameEngine.getFps();

                            animation.setAction(1, -1);
                            setState(3);
                        }
                        timers[2]--;
                        break;
                    case 3:
                        animation.update();
                        if (timers[3] <= 0) {
                            SoundPlayer.play("Sound/Enemy4Fire.mp3");

                            animation.setAction(2, 0);
                            timers[4] = 0;

                            setState(4);
                        }

                        timers[3]--;
                        break;
                    case 4:
                        // Same volley as kind 9's updateWeapon(), but status 1 afterwards rests
                        // getFps() × 2 frames, and the timers[4] increment still runs.
                        if (timers[4] > animation.getFrameCount()) {
                            int timePerFrame = GameEngine.getFps();

                            float speed = timePerFrame >> 2;
                            for (int i = 0; i < 3; i++) {
                                int[] frameData = animation.getRect(i + 1,
                                        state[5],
                                        state[6]);
                                int x = frameData[0] + (frameData[2] >> 1);
                                int y = frameData[1] + (frameData[3] >> 1);

                                Projectile bullet = GameEngine
                                        .obtainItem();
                                bullet.setup(
                                        4,
                                        config.size,
                                        Math.abs(state[5] - x)
                                                / speed,
                                        Math.abs(state[6] - y)
                                                / speed,
                                        x, y, shotOffsets[0][i],
                                        shotOffsets[1][i], config.bullet);

                                GameEngine.moveItem(0, 1, bullet);
                            }

                            animation.setAction(0, -1);
                            timers[1] = (timePerFrame << 1);
                            setState(1);
                        }

                        timers[4]++;
                        break;
                    case 6:
                        if (isOnScreen) {
                            updateParticles();
                            if (pendingEmerge) {
                                dropItem();
                                pendingEmerge = false;
                            }
                            if (allParticlesDone()) {
                                GameEngine.moveBullet(1, 0, this);
                            }
                        } else if (timers[6] <= 0) {
                            dropItem();
                            GameEngine.moveBullet(1, 0, this);
                        } else {
                            if (timers[6] > 0) {
                                timers[6]--;
                            }
                            fadeSprite.setFrame(timers[6]);
                        }
                        break;
                    case 7:
                        animation.update();
                        posY += config.speed;
                        state[6] = (int) posY;
                        if (state[6] > 1000) {
                            GameEngine.moveBullet(1, 0, this);
                        }
                }
                break;
            case 5:
                // Kind 5 aims and moves like kind 4 but attacks by contact. A windup of (getFps()
                // × 2) / 3 frames (20 at 30) leads to status 4, which damages the role on every
                // overlap with rect 1. After more than getFps() × 2 updates it rests getFps()
                // frames in status 1.
                switch (state[0]) {
                    case 0:
                        animation.update();
                        if (timers[0] > GameEngine.getFps()) {
                            posX += state[3]
                                    * (config.speed / 2.0F);
                            posY += state[4] * config.speed;

                            state[5] = (int) posX;
                            state[6] = (int) posY;
                            if (state[6] < 200) {
                                timers[0] = 0;
                            }
                        } else if (timers[0] <= 0) {
                            state[7] = (GameEngine.getRole()
                                    .getPosition()[0]);
                            state[8] = (RandomUtil.nextInt(450, 750));
                            state[3] = (state[5] > state[7] ? -1
                                    : 1);

                            state[4] = (state[6] > state[8] ? -1
                                    : 1);

                            timers[2] = ((int) (Math.abs(state[7]
                                    - state[5]) / config.speed));

                            setState(2);
                        }
                        timers[0]--;
                        break;
                    case 1:
                        animation.update();
                        if (timers[1] <= 0) {
                            state[7] = (GameEngine.getRole()
                                    .getPosition()[0]);
                            state[8] = (RandomUtil.nextInt(450, 750));
                            state[3] = (state[5] > state[7] ? -1
                                    : 1);

                            state[4] = (state[6] > state[8] ? -1
                                    : 1);

                            timers[2] = ((int) (Math.abs(state[7]
                                    - state[5]) / config.speed));

                            setState(2);
                        }

                        timers[1]--;
                        break;
                    case 2:
                        animation.update();
                        if (timers[2] > 0) {
                            posX += state[3] * config.speed;
                            state[5] = (int) posX;

                            state[6] += (state[8] - state[6])
                                    / timers[2];
                        } else {
                            state[5] = state[7];
                            state[6] = state[8];
                            posX = state[7];
                            posY = state[8];

                            timers[3] = (GameEngine.getFps() << 1) / 3;

                            animation.setAction(1, -1);
                            setState(3);
                        }
                        timers[2]--;
                        break;
                    case 3:
                        animation.update();
                        if (timers[3] <= 0) {
                            SoundPlayer.play("Sound/Enemy5Fire.mp3");

                            animation.setAction(2, 0);
                            timers[4] = 0;

                            setState(4);
                        }

                        timers[3]--;
                        break;
                    case 4:
                        // The animation is stepped by hand and holds its last frame once timers[4]
                        // passes the frame count, while the attack itself runs on until
                        // attackFrames.
                        if (timers[4] < animation.getFrameCount()) {
                            animation.setFrame(timers[4]);
                        }
                        if (HitTest.intersects(animation
                                .getRect(1, state[5],
                                        state[6]), GameEngine
                                .getRole().getHitBox())) {
                            GameEngine.getRole().changeHealth(-config.size);
                        }

                        int attackFrames = GameEngine.getFps() << 1;
                        if (timers[4] > attackFrames) {
                            timers[1] = attackFrames / 2;

                            animation.setAction(0, -1);
                            setState(1);
                        }

                        timers[4]++;
                        break;
                    case 6:
                        if (isOnScreen) {
                            updateParticles();
                            if (pendingEmerge) {
                                dropItem();
                                pendingEmerge = false;
                            }
                            if (allParticlesDone()) {
                                GameEngine.moveBullet(1, 0, this);
                            }
                        } else if (timers[6] <= 0) {
                            dropItem();
                            GameEngine.moveBullet(1, 0, this);
                        } else {
                            if (timers[6] > 0) {
                                timers[6]--;
                            }
                            fadeSprite.setFrame(timers[6]);
                        }
                        break;
                    case 7:
                        animation.update();
                        posY += config.speed;
                        state[6] = (int) posY;
                        if (state[6] > 1000) {
                            GameEngine.moveBullet(1, 0, this);
                        }
                }
                break;
            case 6:
                // Kind 6 moves like kinds 4 and 5 but fires a five-shot spread using offsets,
                // passing config.kind as the first setup argument. It then rests only getFps() / 5
                // frames (6 at 30) before aiming again.
                switch (state[0]) {
                    case 0:
                        animation.update();
                        if (timers[0] > GameEngine.getFps()) {
                            posX += state[3]
                                    * (config.speed / 2.0F);
                            posY += state[4] * config.speed;

                            state[5] = (int) posX;
                            state[6] = (int) posY;
                            if (state[6] < 200) {
                                timers[0] = 0;
                            }
                        } else if (timers[0] <= 0) {
                            state[7] = (GameEngine.getRole()
                                    .getPosition()[0]);
                            state[8] = (RandomUtil.nextInt(450, 750));
                            state[3] = (state[5] > state[7] ? -1
                                    : 1);

                            state[4] = (state[6] > state[8] ? -1
                                    : 1);

                            timers[2] = ((int) (Math.abs(state[7]
                                    - state[5]) / config.speed));

                            setState(2);
                        }
                        timers[0]--;
                        break;
                    case 1:
                        animation.update();
                        if (timers[1] <= 0) {
                            state[7] = (GameEngine.getRole()
                                    .getPosition()[0]);
                            state[8] = (RandomUtil.nextInt(450, 750));
                            state[3] = (state[5] > state[7] ? -1
                                    : 1);

                            state[4] = (state[6] > state[8] ? -1
                                    : 1);

                            timers[2] = ((int) (Math.abs(state[7]
                                    - state[5]) / config.speed));

                            setState(2);
                        }

                        timers[1]--;
                        break;
                    case 2:
                        animation.update();
                        if (timers[2] > 0) {
                            posX += state[3] * config.speed;
                            state[5] = (int) posX;

                            state[6] += (state[8] - state[6])
                                    / timers[2];
                        } else {
                            state[5] = state[7];
                            state[6] = state[8];
                            posX = state[7];
                            posY = state[8];

                            timers[3] = (GameEngine.getFps() << 1) / 3;

                            animation.setAction(1, -1);
                            setState(3);
                        }
                        timers[2]--;
                        break;
                    case 3:
                        animation.update();
                        if (timers[3] <= 0) {
                            animation.setAction(2, 0);
                            timers[4] = 0;

                            setState(4);
                        }

                        timers[3]--;
                        break;
                    case 4:
                        animation.setFrame(timers[4]);
                        // Steps one frame per update and fires on the update that shows the last
                        // frame. With 5 frames, indices 0 to 4 are shown and the shots leave when
                        // 4 + 1 reaches 5.
                        if (timers[4] + 1 >= animation.getFrameCount()) {
                            SoundPlayer.play("Sound/Enemy6Fire.mp3");

                            int timePerFrame = GameEngine.getFps();

                            float speed = timePerFrame >> 2;
                            for (int i = 0; i < 5; i++) {
                                int[] frameData = animation.getRect(i + 1,
                                        state[5],
                                        state[6]);
                                int x = frameData[0] + (frameData[2] >> 1);
                                int y = frameData[1] + (frameData[3] >> 1);

                                Projectile bullet = GameEngine
                                        .obtainItem();
                                bullet.setup(
                                        config.kind,
                                        config.size,
                                        Math.abs(state[5] - x)
                                                / speed,
                                        Math.abs(state[6] - y)
                                                / speed,
                                        x, y, offsets[0][i],
                                        offsets[1][i], config.bullet);

                                GameEngine.moveItem(0, 1, bullet);
                            }

                            animation.setAction(0, -1);
                            timers[1] = ((timePerFrame / 5));
                            System.out.println("m_anFrame[STATUS_STANDBY] = "
                                    + timers[1]);

                            setState(1);
                        } else {
                            timers[4]++;
                        }
                        break;
                    case 6:
                        if (isOnScreen) {
                            updateParticles();
                            if (pendingEmerge) {
                                dropItem();
                                pendingEmerge = false;
                            }
                            if (allParticlesDone()) {
                                GameEngine.moveBullet(1, 0, this);
                            }
                        } else if (timers[6] <= 0) {
                            dropItem();
                            GameEngine.moveBullet(1, 0, this);
                        } else {
                            if (timers[6] > 0) {
                                timers[6]--;
                            }
                            fadeSprite.setFrame(timers[6]);
                        }
                        break;
                    case 7:
                        animation.update();
                        posY += config.speed;
                        state[6] = (int) posY;
                        if (state[6] > 1000) {
                            GameEngine.moveBullet(1, 0, this);
                        }
                }
                break;
            case 7:
                // Kind 7 moves only along y. After rising it aims 100 below the role's y (at least
                // 300 on the first aim and at least 400 on later ones) and walks there at full
                // speed. It then winds up for getFps() updates and fires one shot along its
                // facing, state[3].
                switch (state[0]) {
                    case 0:
                        animation.update();
                        if (timers[0] > GameEngine.getFps()) {
                            posY += state[4] * config.speed;

                            state[5] = (int) posX;
                            state[6] = (int) posY;
                            if (state[6] < 200) {
                                timers[0] = 0;
                            }
                        } else if (timers[0] <= 0) {
                            state[8] = (GameEngine.getRole()
                                    .getPosition()[1] + 100);
                            // For example, a role at y 150 gives 250, which is raised to 300.
                            if (state[8] < 300) {
                                state[8] = 300;
                            }
                            state[4] = (state[6] > state[8] ? -1
                                    : 1);

                            timers[2] = ((int) (Math.abs(state[8]
                                    - state[6]) / config.speed));

                            setState(2);
                        }
                        timers[0]--;
                        break;
                    case 1:
                        animation.update();
                        if (timers[1] <= 0) {
                            state[8] = (GameEngine.getRole()
                                    .getPosition()[1] + 100);
                            if (state[8] < 400) {
                                state[8] = 400;
                            }
                            state[4] = (state[6] > state[8] ? -1
                                    : 1);

                            timers[2] = ((int) (Math.abs(state[8]
                                    - state[6]) / config.speed));

                            setState(2);
                        }

                        timers[1]--;
                        break;
                    case 2:
                        animation.update();
                        if (timers[2] > 0) {
                            posY += state[4] * config.speed;
                            state[6] = (int) posY;
                        } else {
                            state[6] = state[8];
                            posY = state[8];

                            timers[3] = GameEngine.getFps();

                            // Facing +1 uses actions 3 to 5 and facing -1 uses actions 0 to 2, in
                            // the same order through the cycle.
                            int frameIndex = 1 == state[3] ? 4 : 1;

                            animation.setAction(frameIndex, -1);
                            setState(3);
                        }
                        timers[2]--;
                        break;
                    case 3:
                        animation.update();
                        if (timers[3] <= 0) {
                            SoundPlayer.play("Sound/Enemy7Fire.mp3");

                            int frameIndex = 1 == state[3] ? 5 : 2;

                            animation.setAction(frameIndex, -1);
                            timers[4] = 0;

                            setState(4);
                        }
                        timers[3]--;
                        break;
                    case 4:
                        if (timers[4] > animation.getFrameCount()) {
                            int[] frameData = animation.getRect(1, state[5],
                                    state[6]);

                            Projectile bullet = GameEngine.obtainItem();
                            // One projectile from the centre of rect 1. After the damage it is
                            // given config.speed × 2 / 5 and config.speed, so speed 5 passes 2.0
                            // and 5.0, with direction state[3] in x and 0 in y.
                            bullet.setup(
                                    config.kind,
                                    config.size,
                                    config.speed * 2.0F / 5.0F,
                                    config.speed,
                                    frameData[0] + (frameData[2] >> 1),
                                    frameData[1] + (frameData[3] >> 1),
                                    state[3], 0,
                                    config.bullet);

                            GameEngine.moveItem(0, 1, bullet);
                            int frameIndex = 1 == state[3] ? 3 : 0;

                            animation.setAction(frameIndex, -1);
                            timers[1] = (GameEngine.getFps() << 1);

                            setState(1);
                        }

                        timers[4]++;
                        break;
                    case 6:
                        if (isOnScreen) {
                            updateParticles();
                            if (pendingEmerge) {
                                dropItem();
                                pendingEmerge = false;
                            }
                            if (allParticlesDone()) {
                                GameEngine.moveBullet(1, 0, this);
                            }
                        } else if (timers[6] <= 0) {
                            dropItem();
                            GameEngine.moveBullet(1, 0, this);
                        } else {
                            if (timers[6] > 0) {
                                timers[6]--;
                            }
                            fadeSprite.setFrame(timers[6]);
                        }
                        break;
                    case 7:
                        posY += config.speed;
                        state[6] = (int) posY;
                        if (state[6] > 1000) {
                            GameEngine.moveBullet(1, 0, this);
                        }
                }
                break;
            case 8:
                // Kind 8 never moves by itself. In status 4 it damages the role on every overlap
                // with rect 1, its death always uses the fade, and status 7 removes it at once.
                switch (state[0]) {
                    case 4:
                        if (HitTest.intersects(animation
                                .getRect(1, state[5],
                                        state[6]), GameEngine
                                .getRole().getHitBox())) {
                            GameEngine.getRole().changeHealth(-config.size);
                        }
                        break;
                    case 6:
                        if (timers[6] <= 0) {
                            dropItem();
                            GameEngine.moveBullet(1, 0, this);
                        } else {
                            if (timers[6] > 0) {
                                timers[6]--;
                            }
                            fadeSprite.setFrame(timers[6]);
                        }
                        break;
                    case 7:
                        GameEngine.moveBullet(1, 0, this);
                }
                break;
            case 9:
                updateWeapon();
                break;
            case 10:
                // Kind 10 rises to y 400 and then moves in timed bounces built by
                // chooseDirection(). Once more than 3000 clock units pass in status 1 it enters
                // status 7 and falls away. In status 6 it scores by level, may split, and restarts
                // spawning when no enemy is left.
                switch (state[0]) {
                    case 0:
                        animation.update();
                        // Entry continues while posY is above 400. The first update at or below it
                        // starts the bouncing and the 3000-unit clock.
                        if (posY > 400.0F) {
                            posX += state[3] * (config.speed / 2.0F);

                            posY += state[4] * config.speed;

                            state[5] = (int) posX;
                            state[6] = (int) posY;
                        } else {
                            lastShotTime = MainActivity.getGameView().getTime();

                            chooseDirection(1);
                        }
                        break;
                    case 1:
                        long currentTime = MainActivity.getGameView().getTime();

                        animation.update();
                        // The break after setState(7) skips the timer decrement; bounces inside
                        // status 1 do not reset lastShotTime.
                        if (currentTime - lastShotTime > 3000L) {
                            lastShotTime = currentTime;

                            setState(7);
                            break;
                        } else if (timers[1] <= 0) {
                            // When the bounce time is up the direction flips again, and
                            // chooseDirection(1) reloads timers[1] before the decrement below.
                            chooseDirection(1);
                        } else {
                            posX += state[3] * (config.speed / 2.0F);

                            posY += state[4] * config.speed;

                            state[5] = (int) posX;
                            state[6] = (int) posY;
                        }

                        timers[1]--;
                        break;
                    case 2:
                        animation.update();
                        if (timers[2] <= 0) {
                            lastShotTime = MainActivity.getGameView().getTime();

                            chooseDirection(1);
                        } else {
                            posX += state[3] * (config.speed / 2.0F);

                            posY += state[4] * config.speed;

                            state[5] = (int) posX;
                            state[6] = (int) posY;
                        }

                        timers[2]--;
                        break;
                    case 3:
                        animation.update();
                        if (timers[3] <= 0) {
                            lastShotTime = MainActivity.getGameView().getTime();

                            chooseDirection(1);
                        } else {
                            posX += state[3] * (config.speed / 2.0F);

                            posY += state[4] * config.speed;

                            state[5] = (int) posX;
                            state[6] = (int) posY;
                        }

                        timers[3]--;
                        break;
                    case 6:
                        if (timers[6] <= 0) {
                            dropItem();

                            int points = 0;
                            // Score falls with split depth, from 400 for level 0 to 100 for level
                            // 3; any other level scores 0.
                            switch (level) {
                                case 0:
                                    points = 400;
                                    break;
                                case 1:
                                    points = 300;
                                    break;
                                case 2:
                                    points = 200;
                                    break;
                                case 3:
                                    points = 100;
                            }

                            MainGameScreen.getInstance()
                                    .addEffect(points, state[5],
                                            state[6], 1);

                            GameEngine.getRole().addBonusDamage(points);

                            int x = state[5];
                            int y = state[6];
                            // split into two smaller copies until the last level
                            if (level < 3) {
                                int nextLevel = level + 1;

                                // Each copy takes the dead enemy's position and the next level's
                                // hit points. Copy 0 then moves -x (pattern 2) and copy 1 moves +x
                                // (pattern 3) before each is handed to GameEngine.
                                Enemy boss0 = GameEngine.obtainBullet(16);
                                boss0.setPosition(x, y);
                                boss0.setLevel(nextLevel);
                                boss0.chooseDirection(2);

                                GameEngine.moveBullet(0, 1, boss0);
                                boss0.getBounds();

                                Enemy boss1 = GameEngine.obtainBullet(16);
                                boss1.setPosition(x, y);
                                boss1.setLevel(nextLevel);
                                boss1.chooseDirection(3);

                                GameEngine.moveBullet(0, 1, boss1);
                                boss1.getBounds();
                            }

                            // Removed before the check below, so this enemy is not counted in the
                            // active list.
                            GameEngine.moveBullet(1, 0, this);

                            // When GameEngine.getActiveBullets() is empty after this removal,
                            // automatic spawning is switched back on and the engine is no longer
                            // suspended.
                            if (GameEngine.getActiveBullets().size() == 0) {

                                GameEngine.getWaveController().setAutoSpawn(
                                        true);
                                GameEngine.setSuspended(false);
                            }
                        } else {
                            if (timers[6] > 0) {
                                timers[6]--;
                            }
                            fadeSprite.setFrame(timers[6]);
                        }
                        break;
                    case 7:
                        animation.update();
                        posY += config.speed;
                        state[6] = (int) posY;
                        if (state[6] > 1000) {
                            GameEngine.moveBullet(1, 0, this);

                            // An enemy that falls away also restarts spawning if it leaves the
                            // active list empty, so escaping does not keep the wave paused.
                            if (GameEngine.getActiveBullets().size() == 0) {

                                GameEngine.getWaveController().setAutoSpawn(
                                        true);
                                GameEngine.setSuspended(false);
                            }
                        }
                }
        }
    }

    /**
     * Moves the enemy to y 400, the height where kind 10 stops entering, and keeps its x.
     */
    public final void resetToStart() {
        posY = 400.0F;
        state[6] = (int) posY;
    }

    /**
     * Clears the x direction. Moves that use state[3] then drift only along y until something sets
     * it again; the aiming of kinds 4 to 6 does.
     */
    public final void stopHorizontal() {
        state[3] = 0;
    }

    /**
     * Sends the enemy to status 7, where most kinds fall until y passes 1000 and kind 8 is removed
     * at once; kind 5 first returns to action 0. setState() ignores the call while the enemy is
     * dying.
     */
    public final void startDive() {
        if (5 == config.kind) {
            animation.setAction(0, -1);
        }
        setState(7);
    }

    /**
     * Forces a death without damage: hit points drop to zero, the fade is used instead of the
     * burst, and hit(0) runs the reward and status 6 path.
     */
    public final void kill() {
        state[1] = 0;
        isOnScreen = false;
        hit(0);
    }

    /**
     * Returns the body box grown by half its size around the same centre, moving each side out by
     * a quarter. A 40 × 20 box at (100, 50) becomes 60 × 30 at (90, 45).
     */
    public final int[] getBounds() {
        int[] bounds = animation.getRect(0, state[5],
                state[6]);
        bounds[0] -= (bounds[2] >> 2);
        bounds[1] -= (bounds[3] >> 2);
        bounds[2] = (bounds[2] * 3 >> 1);
        bounds[3] = (bounds[3] * 3 >> 1);
        return bounds;
    }

    /**
     * Returns the point at the body box's horizontal centre, one box height above its top: a top
     * at y 100 with height 40 gives y 60.
     */
    public int[] getTopCenter() {
        int[] bounds = animation.getRect(0, state[5],
                state[6]);
        return new int[]{bounds[0] + (bounds[2] >> 1),
                bounds[1] - bounds[3]};
    }

    /**
     * Returns a new array holding the integer position, so writes to it do not change state.
     */
    public final int[] getPosition() {
        return new int[]{state[5], state[6]};
    }

    /**
     * Returns config.kind, the behaviour kind, not the index that was passed to setType().
     */
    public final int getType() {
        return config.kind;
    }

    /**
     * Clears isOnScreen, so a later death uses the fade instead of the particle burst.
     */
    public final void stopShielding() {
        isOnScreen = false;
    }
}
