/*
 * A collectible prop sprite that bobs in place, falls away once its lifetime runs out, and on
 * pickup applies the effect chosen by its id. reset clears the state and sets the lifetime, and
 * init then sets the id, level and position. update advances the bobbing, the falling or the bomb
 * animation each tick, and apply consumes the prop. The props slots hold 0 the id, 1 the level
 * from GameConfig, 2 the remaining uses and 3 the lifetime ticks. Finished props are passed to
 * GameEngine.moveEffect(1, 0, this).
 */
package com.ly.cat.td.game;

import com.obvetor.framework.GraphicsGL;
import com.ly.cat.td.base.Sprite;
import com.ly.cat.td.util.HitTest;
import com.ly.cat.td.util.RandomUtil;
import com.ly.cat.td.util.SoundPlayer;
import com.ly.cat.td.anim.Animation;
import com.ly.cat.td.screen.MainGameScreen;
import com.ly.cat.td.screen.StatisticsScreen;

import java.util.Vector;

/**
 * 道具条目
 */
public final class PropItem extends Sprite {
	/** 上下浮动的Y偏移 */
	private static final int[] EFFECT_OFFSETS = { 
		0, +1, +2, +3, +4, +5, +4, +3, +2, +1, // 
		0, -1, -2, -3, -4, -5, -4, -3, -2, -1, };
	/** 随机生成的道具编号 */
	private static final int[] EFFECT_STEPS = { 
		+2, +1, 0, +1, +2, };

	/** 属性 */
	private int[] props = new int[8];
	/** 动画 */
	private Animation effect = new Animation();

	/** X坐标 */
	private float posX;
	/** Y坐标 */
	private float posY;
	/** 当前动画所在帧 */
	private int row, frame;

	/**
	 * 渲染
	 * 
	 * @param g
	 *            绘制目标上下文
	 */
	public void render(final GraphicsGL g) {
		// The bob offset is added only when drawing; posY itself does not move while bobbing.
		effect.draw(g, (int) posX, (int) posY + EFFECT_OFFSETS[frame]);
	}

	public void release() {
		props = null;
	}

	/**
	 * 决定道具
	 * 
	 * @param propId
	 *            道具编号
	 * @param x
	 *            起始X坐标
	 * @param y
	 *            起始Y坐标
	 */
	public void init(final int propId, final int x, final int y) {
		this.props[0] = propId;
		// The level is read from GameConfig at propId + 18, so prop 0 reads config slot 18; it
		// later scales the heal and bomb strength.
		props[1] = GameConfig.getValue(propId + 18);
		this.posX = x;
		this.posY = y;
		// A single use: apply decrements slot 2, and both checkHit and the bomb branch of update
		// test it.
		props[2] = 1;
		// 获取道具动画
		effect.setData(MainGameScreen.getPropAnim(propId));
		effect.setAction(0, -1);
	}

	/**
	 * 将两个矩形略微放大后做碰撞检测
	 */
	public int[] checkHit(final int x, final int y, final int width,
			final int height, final int dx, final int dy) {
		int[] result;
		// There is no hit once the prop has fallen below y 880 or has been used up.
		if (!(posY > 880.0F) && props[2] > 0) {
			final int[] rect = effect.getRect(0, (int) posX, (int) posY
					+ EFFECT_OFFSETS[frame]);
			// Both rectangles grow by a tenth of their size on each side, with integer division.
			// For example, a 100x50 box at (200,300) becomes 120x60 at (190,295).
			float left = x - width / 10;
			float top = y - height / 10;
			float w = width / 5 + width;
			float h = height / 5 + height;
			float rectLeft = rect[0] - rect[2] / 10;
			float rectTop = rect[1] - rect[3] / 10;
			float rectWidth = rect[2] + rect[2] / 5;
			int rectHeight = rect[3];
			result = HitTest.collide(left, top, w, h, dx, dy, rectLeft,
					rectTop, rectWidth, rect[3] / 5 + rectHeight, 0.0F, 0.0F);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * 重置状态
	 */
	public void reset() {
		for (int i = 0; i < props.length; i++) {
			props[i] = 0;
		}
		// reset also zeroes slot 2, so init must follow reset for the prop to be collectible. The
		// lifetime is fps << 3, so 30 fps gives 240 ticks.
		props[3] = GameEngine.getFps() << 3;
		row = 0;
		frame = 0;
	}

	@Override
	public void loadResources() {
	}

	@Override
	public void releaseResources() {
	}

	/**
	 * 调整数据
	 */
	public void update() {
		// The lifetime counter falls on every tick, including while the prop is bobbing.
		--props[3];
		// A used bomb (id 3) steps its action one frame per tick. Two frames before the end, it
		// hits every active enemy and the boss parts, then it is passed back.
		if (3 == props[0] && props[2] <= 0) {
			effect.setFrame(row);
			if (row >= effect.getFrameCount() - 2) {
				final Vector enemies = GameEngine.getActiveBullets();
				int hp = GameEngine.getRole().getAttackRange();
				final int level = props[1];
				// The damage is the role's attack range, raised by half at level 1 and doubled
				// above level 1. For example, a range of 40 gives 60 (3*40 >> 1) or 80.
				if (level > 1) {
					hp *= 2;
				} else if (level > 0) {
					hp = hp * 3 >> 1;
				}
				for (int i = enemies.size() - 1; i >= 0; i--) {
					final Enemy enemy = (Enemy) enemies.get(i);
					enemy.stopShielding();
					enemy.hit(hp);
				}
				if (GameEngine.isBossMode()) {
					final BossStage boss = GameEngine.getBossStage();
					// Each boss check that passes gives one hit, with hitPart choosing the target
					// and set back to 0 afterwards.
					if (boss.updateWeapon()) {
						boss.hitPart = 0;
						boss.hit(hp);
					}
					if (boss.dropItem()) {
						boss.hitPart = 1;
						boss.hit(hp);
						boss.hitPart = 0;
					}
					if (boss.allParticlesDone()) {
						boss.hitPart = 2;
						boss.hit(hp);
						boss.hitPart = 0;
					}
				}
				GameEngine.moveEffect(1, 0, this);
			} else {
				++row;
			}
		} else if (props[3] <= 0) {
			posY += 25.0F;
			if (posY > 880.0F) {
				GameEngine.moveEffect(1, 0, this);
			}
		} else {
			// Otherwise it cycles through the 20 bob offsets and wraps to 0.
			if (frame + 1 >= EFFECT_OFFSETS.length) {
				frame = 0;
			} else {
				++frame;
			}
		}
	}

	/**
	 * 应用道具
	 */
	public void apply() {
		// The use is spent before the effect, so checkHit stops matching this prop.
		--props[2];
		String effectMusic = null;
		switch (props[0]) {
		// Id 5 pauses the game and wave spawning, sends every active enemy diving, and passes each
		// active item to moveItem. It then adds a level-0 enemy obtained with type 16.
		case 5: {
			GameEngine.setSuspended(true);
			GameEngine.getWaveController().setAutoSpawn(false);
			final Vector enemies = GameEngine.getActiveBullets();
			for (int i = 0, c = enemies.size(); i < c; i++) {
				final Enemy enemy = (Enemy) enemies.get(i);
				enemy.startDive();
			}
			final Vector items = GameEngine.getActiveItems();
			for (int i = items.size() - 1; i >= 0; i--) {
				final Projectile item = (Projectile) items.get(i);
				GameEngine.moveItem(1, 0, item);
			}
			final Enemy enemy = GameEngine.obtainBullet(16);
			enemy.setLevel(0);
			GameEngine.moveBullet(0, 1, enemy);
			effectMusic = "Sound/PropsHorn.mp3";
		}
			break;
		case 0: {
			// The heal amount depends on the level: 1 at level 0 or below, 2 at level 1, and 3
			// above that.
			int bias = 3;
			if (props[1] > 0) {
				if (props[1] <= 1) {
					bias = 2;
				}
			} else {
				bias = 1;
			}
			GameEngine.getRole().changeHealth(bias);
			effectMusic = "Sound/PropsHp.mp3";
		}
			break;
		case 1:
			effectMusic = "Sound/PropsMoney.mp3";
			GameEngine.getRole().addMoney(50);
			StatisticsScreen.selectedProps.add(0, 0);
			MainGameScreen.getInstance()
					.addEffect(50, (int) posX, (int) posY, 1);
			break;
		case 2:
			effectMusic = "Sound/PropsMoney.mp3";
			GameEngine.getRole().addMoney(100);
			StatisticsScreen.selectedProps.add(0, 1);
			MainGameScreen.getInstance().addEffect(100, (int) posX, (int) posY,
					1);
			break;
		// The bomb only starts its second action and returns early. update later deals the damage
		// and passes the prop back.
		case 3:
			effectMusic = "Sound/PropsBomb.mp3";
			SoundPlayer.play(effectMusic);
			effect.setAction(1, 0);
			return;
		case 4:
			effectMusic = "Sound/PropsLuck.mp3";
			// Each spawned prop takes its id from one of the five EFFECT_STEPS entries, so only
			// ids 0, 1 and 2 appear, with 1 and 2 listed twice. Each lands within 80 pixels
			// horizontally and 25 pixels vertically of this prop.
			final int max = RandomUtil.nextInt(2, 3);
			for (int i = 0; i < max; i++) {
				final int p = EFFECT_STEPS[RandomUtil.nextInt(5)];
				final int baseX = (int) this.posX;
				final int baseY = (int) this.posY;
				final PropItem prop = GameEngine.obtainEffect();
				prop.init(p, RandomUtil.nextInt(baseX - 80, baseX + 80),
						RandomUtil.nextInt(baseY - 25, baseY + 25));
				GameEngine.moveEffect(0, 1, prop);
			}
			break;
		}
		if (effectMusic != null) {
			SoundPlayer.play(effectMusic);
		}
		GameEngine.moveEffect(1, 0, this);
	}
}
