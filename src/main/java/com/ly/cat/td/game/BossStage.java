/*
 * The final-stage boss is a single enemy built from three groups of animated parts: a head/body
 * sprite, two stone loongs and five doors, all placed from rectangles that reset() reads out of
 * the body animation. update() runs three independent timer-driven state machines each frame
 * (loongs, doors, head), and these decide which parts are exposed and when bullets or projectiles
 * spawn. checkBulletHit() must run before hit(), because it records in hitPart which exposed part
 * was struck and hit() and getTopCenter() read that value. When body HP reaches zero, hit() pauses
 * the engine, and draw() shows the completion image; 2500 ms later it updates saved progress and
 * switches to the main menu.
 */
package com.ly.cat.td.game;

import com.obvetor.framework.GlTools;
import com.obvetor.framework.GraphicsGL;
import com.obvetor.framework.Image;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.anim.Animation;
import com.ly.cat.td.anim.AnimationData;
import com.ly.cat.td.screen.MainGameScreen;
import com.ly.cat.td.screen.MainMenuScreen;
import com.ly.cat.td.util.HitTest;
import com.ly.cat.td.util.RandomUtil;
import com.ly.cat.td.util.Settings;
import com.ly.cat.td.util.SoundPlayer;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public final class BossStage extends Enemy {

	private Animation effectSprite;

	private int bodyHp;
	/**
	 * Rectangles here and below are {x, y, width, height}, taken in reset() from the body
	 * animation at (bodyX, bodyY).
	 */
	private int[] bodyRect;
	private int bodyMaxHp = 700;
	private int bodyPartCount;
	private Animation[] bodyParts;
	private float bodyX, bodyY;

	private int loongLeftHp;
	private int loongRightHp;
	private int loongCount;
	private Animation[] loongParts;
	/**
	 * The two loongs share this maximum; both HP values are refilled to it each time the loongs
	 * enter state 2.
	 */
	private int loongMaxHp = 15;
	private int[] loongLeftRect;
	private int[] loongRightRect;

	// ==========状态控制

	private int[] hornFrameIds; // 角的状态
	/**
	 * Time of the last head transition into state 0 or 1; states 2 and 3 measure their intervals
	 * from it.
	 */
	private long lastHeadTime;
	private long headShotInterval = 13000;
	protected int idleDuration = 3000;

	/**
	 * Indexed by loongState: set to the left loong's frame count on entry, then decremented once
	 * per update() while in state 1.
	 */
	private int[] loongLeftFrames;

	/**
	 * Set on entering loong states 0 and 1 only, so loongCooldownB in state 2 also counts the
	 * state 1 opening frames.
	 */
	private long lastStateChange; // 石龙状态
	private long loongCooldownA = 8000;
	private long loongCooldownB = 8000;

	private long lastBulletTime; // 子弹发送状态定时
	private long bulletInterval = 3000;

	private long headRetreatInterval = 7000;

	private long lastDoorTime; // 创建一个时间戳，记录上一次改变状态的时间 //大门状态
	private long doorCloseInterval = 12000;
	private long doorOpenInterval = 5000;

	private int[] doorFrames;

	private int doorCount;
	private Animation[] doorParts;
	/**
	 * Five door rectangles with matching centres; doorCenters is where door bullets spawn and
	 * where the doors are drawn.
	 */
	private int[][] doorRects = new int[5][];
	private int[][] doorCenters = new int[5][2];

	// ===========
	public int hitPart;

	private int stageType;

	/**
	 * Copy of the engine's active bullets, iterated in setState(0) instead of the live vector
	 * while moveBullet runs.
	 */
	private Vector activeObjects = new Vector();

	private AnimationData bulletAnim;

	private EnemyType levelConfig;

	private boolean showComplete;
	private Image completeImage;
	private long completeTime;

	/**
	 * header selects the bar: 0 body, 1 left loong, 2 right loong. The bar sits 7 px above the
	 * part and is scaled to its width.
	 */
	private void drawHpBar(GraphicsGL gl, int header) {
		int[] rect = bodyRect;
		int hp = 0;
		int maxHp = 0;
		switch (header) {
		case 0:
			rect = bodyRect;
			hp = bodyHp;
			maxHp = bodyMaxHp;
			break;
		case 1:
			rect = loongLeftRect;
			hp = loongLeftHp;
			maxHp = loongMaxHp;
			break;
		case 2:
			rect = loongRightRect;
			hp = loongRightHp;
			maxHp = loongMaxHp;
			break;
		}

		// Integer scaling: 350 of 700 HP over a 120 px rect gives 350*120/700 = 60 px.
		int width = hp * rect[2] / maxHp;

		gl.setColor(-1);
		gl.drawRect(rect[0] - 1, rect[1] - 8, rect[2] + 1,
				5);
		gl.drawRect(rect[0] - 2, rect[1] - 9, rect[2] + 3,
				7);

		if (Settings.useGl) {
			gl.setColor(-1);
		}

		gl.setColor(-65536);

		gl.fillRect(rect[0], rect[1] - 7, width, 3);

		if (Settings.useGl) {
			gl.setColor(-1);
		}

	}

	@Override
	public final void init() {
	}

	@Override
	public final void draw(GraphicsGL gl) {

		switch (stageType) {
		case 1: {

			bodyParts[0].draw(gl, (int) bodyX, (int) bodyY);

			for (int i = 0; i < loongParts.length; i++) {
				loongParts[i].draw(gl, loongCenters[i][0],
						loongCenters[i][1]);
			}

			for (int i = 0; i < doorParts.length; i++) {
				doorParts[i].draw(gl, doorCenters[i][0],
						doorCenters[i][1]);
			}

			// A part's bar is drawn only while it is exposed and alive, and only if its max HP
			// exceeds the role's attack range.
			if (bodyMaxHp > GameEngine.getRole()
					.getAttackRange()) {
				if (updateWeapon()) {
					drawHpBar(gl, 0);
				}
			}

			if (loongMaxHp > GameEngine.getRole().getAttackRange()) {

				if (dropItem()) {
					drawHpBar(gl, 1);
				}
			}

			if (loongMaxHp > GameEngine.getRole().getAttackRange()) {

				if (allParticlesDone()) {
					drawHpBar(gl, 2);
				}
			}

			// Set by hit() when body HP reaches zero; completeTime is the moment of death.
			if (showComplete) {
				gl.drawImage(completeImage, 240,
						300, 65552);

				if (MainActivity.getGameView().getTime()
						- completeTime > 2500) {
					int[] status = GameConfig.getValues();
					// Saved progress advances by one only when status[1] is below 4 and status[2]
					// is exactly one less than it; otherwise nothing is saved.
					if (status[1] < 4
							&& (status[2] + 1) == status[1]) {

						status[1]++;
						GameSaver.save("GameInfo",
								GameConfig.instance);

					}
					showComplete = false;

					GameEngine.getInstance()
							.exitBossMode();

					MainActivity.getGameView().getScreen()
							.paused = true;
					MainActivity.getGameView().setScreen(new MainMenuScreen());
				}

			}

		}
			break;
		default:
		}

	}

	@Override
	public final void release() {
		// Releases every part animation and drops all rectangle and centre arrays; only stage type
		// 1 allocated them.
		levelConfig = null;
			switch (stageType) {
			case 1: {
		
		
 	    bulletAnim = null;

			if (bodyParts != null && bodyParts.length > 0) {
				for (int i = 0; i < bodyParts.length; i++) {
					bodyParts[i].release();
					bodyParts[i] = null;
				}
			}

			if (loongParts != null && loongParts.length > 0) {
				for (int i = 0; i < loongParts.length; i++) {
					loongParts[i].release();
					loongParts[i] = null;
				}
			}

			if (doorParts != null && doorParts.length > 0) {
				for (int i = 0; i < doorParts.length; i++) {
				doorParts[i].release();
				doorParts[i] = null;
				}
			}

			if (loongCenters != null && loongCenters.length > 0) {
				for (int i = 0; i < loongCenters.length; i++) {
					loongCenters[i] = null;
				}
				loongCenters = null;
			}

			if (doorCenters != null && doorCenters.length > 0) {
				for (int i = 0; i < doorCenters.length; i++) {
					doorCenters[i] = null;
				}
				doorCenters = null;
			}
			
		
			bodyRect = null;
			loongLeftRect = null;
			loongRightRect = null;
			
			if (doorRects != null && doorRects.length > 0) {
				for (int i = 0; i < doorRects.length; i++) {
					doorRects[i] = null;
				}
				doorRects = null;
			}
			}
			default:
			}

	}

	@Override
	public final void loadResources() {
		System.out.println("boss_load_res");
	}

	/**
	 * Tests the three hittable parts in order: body, left loong, right loong. Each is tested only
	 * while exposed and alive, and the first collision sets hitPart and is returned. Returns null
	 * if none collides.
	 */
	public final int[] checkBulletHit(int actorX, int actorY, int actorW,
							   int actorH, int bulletX, int bulletY) {
		int[] ret = null;

		if (updateWeapon()) {			
			int[] part = bodyRect;
			// Integer maths shrinks each box: width 200 gives 200*-10/200 = -10, so left moves in
			// 10 px and width becomes 200-20 = 180, a 5% margin per side.
			float left = part[0] - part[2] * -10 / 200;
			float top = part[1] - part[3] * -10 / 200;
			float width = part[2] + part[2] * -10 / 100;
			float height = part[3] + part[3] * -10 / 100;

			ret = HitTest.collide(actorX, actorY, actorW, actorH,
					bulletX, bulletY, left, top, width, height, 0.0f, 0.0f);
			if (ret != null) {
				hitPart = 0;
				return ret;
			}
		}

		if (dropItem()) {
			int[] part = loongLeftRect;
			float left = part[0] - part[2] * -10 / 200;
			float top = part[1] - part[3] * -10 / 200;
			float width = part[2] + part[2] * -10 / 100;
			float height = part[3] + part[3] * -10 / 100;

			ret = HitTest.collide(actorX, actorY, actorW, actorH,
					bulletX, bulletY, left, top, width, height, 0.0f, 0.0f);
			if (ret != null) {
				hitPart = 1;
				return ret;
			}
		}

		if (allParticlesDone()) {
			int[] part = loongRightRect;
			float left = part[0] - part[2] * -10 / 200;
			float top = part[1] - part[3] * -10 / 200;
			float width = part[2] + part[2] * -10 / 100;
			float height = part[3] + part[3] * -10 / 100;

			ret = HitTest.collide(actorX, actorY, actorW, actorH,
					bulletX, bulletY, left, top, width, height, 0.0f, 0.0f);
			if (ret != null) {
				hitPart = 2;
				return ret;
			}
		}

		return ret;
	}
	

	@Override
	public final void releaseResources() {
	}

	@Override
	public final void takeDamage(int power) {
		hit(power);
	}

	/**
	 * Enters loong state 0 (closed, looping), 1 (opening, played once) or 2 (open and firing).
	 * Both loongs always move together.
	 */
	private void chooseDirection(int dir) {
		loongState = dir;

		switch (loongState) {
		case 0:
			loongParts[0].setAction(0, -1);
			loongParts[1].setAction(3, -1);
			loongLeftState = 0;
			loongRightState = 0;
			break;

		case 1:
			loongParts[0].setAction(1, 0);
			loongParts[1].setAction(4, 0);
			loongLeftState = 1;
			loongRightState = 1;
			break;

		case 2:
			SoundPlayer
					.play("Sound/OpenStoneLoong.mp3");
			// Reopening refills both loongs, so one killed during the previous open phase comes
			// back.
			loongLeftHp = loongMaxHp;
			loongRightHp = loongMaxHp;
			lastBulletTime = MainActivity.getGameView().getTime();
			loongParts[0].setAction(2,
					-1);
			loongParts[1].setAction(5,
					-1);
			loongLeftState = 2;
			loongRightState = 2;
			break;
		}

		// Starts the state 1 countdown that update() uses to wait out the opening animation before
		// switching to state 2.
		loongLeftFrames[loongState] = loongParts[0].getFrameCount();
	}

	private int loongState = 0; // 石龙状态
	private int loongLeftState;
	private int loongRightState;

	private int[][] loongCenters = new int[2][2];

	

	/**
	 * Door states: 0 closes all doors and moves back live type 8/9 bullets whose state[0] <
	 * state[6]; 1 plays action 1 once; 2 opens three random doors and spawns a bullet at each.
	 */
	private void setState(int state) {

		doorState = state;

		switch (doorState) {
		case 0:
			SoundPlayer
					.play("Sound/CloseDoor.mp3");
			Vector bullets = GameEngine.getActiveBullets();
			activeObjects.clear();

			for (int i = 0; i < bullets.size(); i++) {
				activeObjects.add((Enemy) bullets.elementAt(i));
			}

			for (int i = 0; i < activeObjects.size(); i++) {
				Enemy enemy = (Enemy) activeObjects.elementAt(i);
				int kind = enemy
						.getType();
				if (kind == 8) {
					if (enemy.state[0] < enemy
							.state[6]) {
						GameEngine
								.moveBullet(1, 0,
										enemy);
					}
				} else if (kind == 9) {
					if (enemy.state[0] < enemy
							.state[6]) {
						GameEngine
								.moveBullet(1, 0,
										enemy);
					}
				}
			}

			for (int i = 0; i < doorParts.length; i++) {
				doorParts[i]
						.setAction(0, -1);
			}

			break;

		case 1:
			for (int i = 0; i < doorParts.length; i++) {
				doorParts[i].setAction(1, 0);
			}

			break;
		case 2:

			SoundPlayer
					.play("Sound/OpenDoor.mp3");

			// Builds a random order of the five door indices by rejection: each draw is appended
			// only if it is not already present, until the list is as long as level.
			int[] level = new int[5];
			level[0] = 0;
			level[1] = 1;
			level[2] = 2;
			level[3] = 3;
			level[4] = 4;

			int maxValue = level.length - 1;
			int[] activeLevels = null;

			// shuffle the door indices into a random order without repeats
			while (activeLevels == null || activeLevels.length < level.length) {
				int roll = RandomUtil.nextInt(0, maxValue);
				int num = level[roll];
				boolean exist = false;

				if (activeLevels != null) {
					for (int j = 0; j < activeLevels.length; j++) {
						if (activeLevels[j] == num) {
							exist = true;
							break;
						}
					}
				}

				if (!exist) {
					int value = level[roll];
					if (activeLevels == null) {
						activeLevels = new int[] { value };
					} else {
						int[] prev = activeLevels;
						int[] levels = new int[activeLevels.length + 1];

						for (int j = 0; j < levels.length; j++) {
							if (j < levels.length - 1) {
								levels[j] = prev[j];
							} else {
								levels[j] = value;
							}
						}
						activeLevels = levels;
					}
				}
			}

	
			// The first three shuffled indices give three distinct doors per opening.
			for (int i = 0; i < 3; i++) {
				doorParts[activeLevels[i]]
						.setAction(2, -1);
				Enemy bullet = GameEngine.reuseBullet();

				bullet.setPosition(
						doorCenters[activeLevels[i]][0],
						doorCenters[activeLevels[i]][1]);

				GameEngine.moveBullet(0, 1, bullet);
			}

			break;
		}

		doorFrames[doorState] = doorParts[0].getFrameCount();
	}

	/**
	 * Applies damage to the part chosen by the last checkBulletHit(). A loong at zero HP is forced
	 * back to its closed action, which ends its firing and hit box, while the other loong stays
	 * open.
	 */
	@Override
	public final void hit(int power) {

		switch (hitPart) {
		case 0:
			bodyHp = bodyHp - power;
			if (bodyHp <= 0) {

				GameEngine.getInstance().setPaused(true);
				completeTime = MainActivity.getGameView().getTime();

				showComplete = true;
			}
			break;
		case 1:
			loongLeftHp = loongLeftHp - power;
			if (loongLeftHp <= 0) {
				loongParts[0].setAction(0,
						-1);

				loongLeftState = 0;
			}
			break;
		case 2:
			loongRightHp = loongRightHp - power;
			if (loongRightHp <= 0) {
				loongParts[1]
						.setAction(3, -1);
				loongRightState = 0;
			}
			break;
		}
	}
	

	/**
	 * Head states: 0 retreating (action 1, once), 1 emerging (action 0, once), 2 hidden (looping),
	 * 3 exposed (looping, body hittable). The one-shot states record their frame count for
	 * update() to count down.
	 */
	private void startParticles(int state) {
		headState = state;

		switch (headState) {
		case 0:
			bodyParts[0].setAction(1,
					0);
			break;
		case 1:
			bodyParts[0].setAction(0, 0);
			break;
		case 2:
			bodyParts[0].setAction(2,
					-1);
			break;
		case 3:
			bodyParts[0].setAction(3,
					-1);
			break;
		}

		hornFrameIds[headState] = bodyParts[0].getFrameCount();
	}

	private int headState;

	/**
	 * Advances all three state machines from the game-view clock, updates every part animation,
	 * then resets any active bullet whose y is above 400, the body's y.
	 */
	@Override
	public final void update() {
		long tm;

		switch (stageType) {
		case 1: {
			tm = MainActivity.getGameView().getTime();

	
			switch (loongState) {
			case 0:
				// State 0 waits loongCooldownA (8000 ms) and state 1 waits for its frame
				// countdown. State 2 fires from each open, living loong every bulletInterval. The
				// projectile starts at the centre of the loong's rect 1: the left one moves with
				// direction +1 and the right one with -1.
				if ((tm - lastStateChange) > loongCooldownA) {
					lastStateChange = tm;
					chooseDirection(1);
				}
				break;
			case 1:
				if (loongLeftFrames[loongState] <= 0) {
					chooseDirection(2);
				} else {
					loongLeftFrames[loongState]--;
				}
				break;
			case 2:
				if ((tm - lastBulletTime) > bulletInterval) {
					lastBulletTime = tm;

					if (dropItem())
					{
						int[] xy = loongParts[0]
								.getRect(1, true);
						Projectile generalBullet = GameEngine.obtainItem();
						generalBullet.setup(7,
								1, 10.0F, 0.0F, xy[0] + (xy[2] >> 1), xy[1]
										+ (xy[3] >> 1), 1, 0,
								bulletAnim);
						GameEngine.moveItem(0, 1,
								generalBullet);
					}

					if (allParticlesDone())
					{
						int[] xy = loongParts[1]
								.getRect(1, true);
						Projectile generalBullet = GameEngine.obtainItem();
						generalBullet.setup(7,
								1, 10.0F, 0.0F, xy[0] + (xy[2] >> 1), xy[1]
										+ (xy[3] >> 1), -1, 0,
								bulletAnim);
						GameEngine.moveItem(0, 1,
								generalBullet);
					}
				}

				if ((tm - lastStateChange) > loongCooldownB) {
					lastStateChange = tm;
					chooseDirection(0);
				}
				break;
			}

			// Only states 0 and 2 are timed: closed for 12000 ms, then open for 5000 ms. Each
			// switch resets lastDoorTime.
			switch (doorState) {
			case 0:
				if ((tm - lastDoorTime) > doorCloseInterval) {
					lastDoorTime = tm;
					setState(2);
				}
				break;
			case 2:
				if ((tm - lastDoorTime) > doorOpenInterval) {
					lastDoorTime = tm;
					setState(0);
				}
				break;
			}

			// Cycle is 2 → 1 → 3 → 0 → 2. Timed states count from the last entry into 0 or 1, so
			// the 7000 ms exposure in state 3 includes the emerging frames.
			switch (headState) {
			case 0:
				if (hornFrameIds[headState] <= 0) {
					startParticles(2);
				} else {
					hornFrameIds[headState]--;
				}
				break;
			case 1:
				if (hornFrameIds[headState] <= 0) {
					startParticles(3);
				} else {
					hornFrameIds[headState]--;
				}
				break;
			case 2:
				if ((tm - lastHeadTime) > headShotInterval) {
					lastHeadTime = tm;
					startParticles(1);
				}
				break;
			case 3:
				if ((tm - lastHeadTime) > headRetreatInterval) {
					lastHeadTime = tm;
					startParticles(0);
				}
				break;
			}

			for (int i = 0; i < bodyParts.length; i++) {
				bodyParts[i].update();
			}

			for (int i = 0; i < loongParts.length; i++) {
				loongParts[i].update();
			}

			for (int i = 0; i < doorParts.length; i++) {
				doorParts[i].update();
			}

			Vector bullets = GameEngine.getActiveBullets();
			for (int i = 0; i < bullets.size(); i++) {
				Enemy bullet = (Enemy) bullets.elementAt(i);
				int[] xy = bullet.getPosition();
				if (xy[1] < 400) {
					bullet.resetToStart();
				}
			}
		}
			break;
		default:
		}

	}

	/**
	 * Returns the point one third down the last-hit part's centre line: rect {100, 50, 80, 90}
	 * gives {140, 80}.
	 */
	@Override
	public final int[] getTopCenter() {

		int[] part = bodyRect;

		switch (hitPart) {
		case 0:
			part = bodyRect;
			break;
		case 1:
			part = loongLeftRect;
			break;
		case 2:
			part = loongRightRect;
			break;
		}

		int[] ret = { part[0] + (part[2] >> 1), part[1] + (part[3] / 3) };

		return ret;
	}

	/**
	 * True while the head is exposed (state 3) and the body still has HP; gates body hits and its
	 * HP bar.
	 */
	public final boolean updateWeapon() {
		return headState == 3 && bodyHp > 0;

	}

	/**
	 * True while the loongs are open (state 2) and the left loong is alive; the next method checks
	 * the right loong the same way.
	 */
	public final boolean dropItem() {
		return loongState == 2
				&& loongLeftState == 2 && loongLeftHp > 0;
	}

	public final boolean allParticlesDone() {
		return loongState == 2
				&& loongRightState == 2 && loongRightHp > 0;

	}

	private int doorState;

	/**
	 * Picks this wave's enemy type and a stage type from the level table; only type 1 builds
	 * anything. All part rectangles come from the body animation's rects 0–7 at (240, 400), so the
	 * layout lives in the animation data.
	 */
	@Override
	public final void reset() {
		levelConfig = EnemyType.types[GameEngine
				.getWaveController().pickEnemyType()];

		stageType = ItemDataTable.ITEMS[GameEngine
				.getWaveController().getLevelNumber()].type;

		switch (stageType) {
		case 1: {

			final String[] levels = new String[] { "MainGame/Boss/Boss0" };

			final String[] particles = new String[] {
					"MainGame/Boss/StoneLoong" };

			final String[] bullets = new String[] { "MainGame/Bullet/Bullet7" };

			final String[] doors = new String[] {
					"MainGame/Boss/Door" };

		
			bodyX = 240.0F;
			bodyY = 400.0F;
			bodyHp = bodyMaxHp;

			loongLeftHp = loongRightHp = loongMaxHp;

			bodyPartCount = 1;
			bodyParts = new Animation[bodyPartCount];

			for (int i = 0; i < bodyParts.length; i++) {
				bodyParts[i] = new Animation();
			}

			String[] meta = null;
			AnimationData anu = null;

			meta = DrawUtil.readLines(levels[0] + ".txt");
			anu = new AnimationData(levels[0]
					+ ".anu", meta, false);

			for (int i = 0; i < bodyParts.length; i++) {
				bodyParts[i].setData(anu);
			}

			bodyRect = bodyParts[0]
					.getRect(
							7,
							(int) bodyX,
							(int) bodyY);
			
			loongLeftRect = bodyParts[0]
					.getRect(
							5,
							(int) bodyX,
							(int) bodyY);
			loongRightRect = bodyParts[0]
					.getRect(
							6,
							(int) bodyX,
							(int) bodyY);

			doorRects[0] = bodyParts[0]
					.getRect(0, (int) bodyX,
							(int) bodyY);
			doorRects[1] = bodyParts[0]
					.getRect(1, (int) bodyX,
							(int) bodyY);
			doorRects[2] = bodyParts[0]
					.getRect(2, (int) bodyX,
							(int) bodyY);
			doorRects[3] = bodyParts[0]
					.getRect(3, (int) bodyX,
							(int) bodyY);
			doorRects[4] = bodyParts[0]
					.getRect(4, (int) bodyX,
							(int) bodyY);

			
			
			// Centres use integer halves: rect {100, 40, 61, 30} gives centre (130, 55).
			loongCenters[0][0] = loongLeftRect[0]
					+ loongLeftRect[2] / 2;
			loongCenters[0][1] = loongLeftRect[1]
					+ loongLeftRect[3] / 2;
			loongCenters[1][0] = loongRightRect[0]
					+ loongRightRect[2] / 2;
			loongCenters[1][1] = loongRightRect[1]
					+ loongRightRect[3] / 2;

			for (int i = 0; i < doorCenters.length; i++) {
				doorCenters[i][0] = doorRects[i][0]
						+ doorRects[i][2] / 2;
				doorCenters[i][1] = doorRects[i][1]
						+ doorRects[i][3] / 2;
			}

			bodyParts[0].setAction(3, -1);

			loongCount = 2;
			loongParts = new Animation[loongCount];

			for (int i = 0; i < loongParts.length; i++) {
				loongParts[i] = new Animation();
			}

			meta = DrawUtil.readLines(particles[0]
					+ ".txt");
			anu = new AnimationData(particles[0]
					+ ".anu", meta, false);

			for (int i = 0; i < loongParts.length; i++) {
				loongParts[i].setData(anu);
			}

			loongParts[0].setAction(0, -1);
			loongParts[1].setAction(3, -1);

			meta = DrawUtil.readLines(bullets[0]
					+ ".txt");
			bulletAnim = new AnimationData(bullets[0]
					+ ".anu", meta, false);

			doorCount = 5;
			doorParts = new Animation[doorCount];

			for (int i = 0; i < doorParts.length; i++) {
				doorParts[i] = new Animation();
			}

			meta = DrawUtil.readLines(doors[0]
					+ ".txt");
			anu = new AnimationData(doors[0]
					+ ".anu", meta, false);

			for (int i = 0; i < doorParts.length; i++) {
				doorParts[i].setData(anu);
			}

			for (int i = 0; i < doorParts.length; i++) {
				doorParts[i].setAction(0,
						-1);
			}

			// Countdown arrays are sized by each animation's action count, so state indices must
			// stay below it.
			hornFrameIds = new int[bodyParts[0].getActionCount()];
			doorFrames = new int[doorParts[0].getActionCount()];
			loongLeftFrames = new int[loongParts[0].getActionCount()];

			// All timers start now, so the first loong, door and head transitions wait their full
			// intervals.
			lastStateChange = MainActivity.getGameView().getTime();
			lastDoorTime = MainActivity.getGameView().getTime();
			lastHeadTime = MainActivity.getGameView().getTime();

			// Overrides the action 3 set earlier, so the head starts hidden and loong and door
			// states start at 0.
			startParticles(2);

			chooseDirection(0);

			for (int i = 0; i < doorParts.length; i++) {
				doorParts[i].setAction(0,
						-1);
			}

			this.effectSprite = new Animation(
					MainGameScreen.getDeadAnim(), 240, 400);

			completeImage = GlTools.createImage(
					"Public/Complete.png", GL10.GL_LINEAR);
		}
			break;
		default:
		}
	}
}
