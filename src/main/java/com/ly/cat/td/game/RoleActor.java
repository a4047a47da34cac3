/*
 * Drives the player character: it loads and frees its animations, moves it sideways from device
 * tilt, turns screen taps into jumps, resolves hits against props, enemies and the boss, and fills
 * the end-of-run statistics. stats[0] holds a state code that update switches on: 0 standing, 1
 * drifting along y by stepSpeed, 2 jumping toward a tap, 3 playing an attack on whatever the jump
 * hit, 4 returning to y 176, and 5 dying. Jumps and returns are split into a few equal steps
 * counted down in timers, and each step sweeps the role's box against the shared vectors from
 * GameEngine. loadResources, directly or through requestLoad, has to run before draw or update,
 * since it allocates stats and timers and calls reset.
 */
package com.ly.cat.td.game;

import com.obvetor.framework.GraphicsGL;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.anim.Animation;
import com.ly.cat.td.anim.AnimationData;
import com.ly.cat.td.base.Sprite;
import com.ly.cat.td.common.MathUtil;
import com.ly.cat.td.util.Settings;
import com.ly.cat.td.util.SoundPlayer;
import com.ly.cat.td.screen.MainGameScreen;
import com.ly.cat.td.screen.StatisticsScreen;

import java.util.Vector;

public final class RoleActor extends Sprite
{
	private static final int[] GOAL_PERCENTS = { 50, 70, 100, 120, 140, 170 };//终点距离的百分比
	/**
	 * stats[11] and stats[12] hold the end point of the jump or return in progress: fireAtTarget
	 * sets y 1000, while returns set 176.
	 */
	private int[] stats;		//0:状态 1:最大生命值，2:当前生命值，3:攻击力，4:攻击间隔，5:跳的控制，6:时间限制，7:前进的地图长度，8:跑到终点的距离，9:x位置，10:y位置，11:x目标位置，12:y目标位置，
	/**
	 * power is the amount added to travelled per update and decays by decayRate; growth is a bonus
	 * that accumulate raises toward growthCap; posX and posY are the float position that stats[9]
	 * and stats[10] mirror as ints; stepSpeed and speedScale are the vertical and tilt speeds set
	 * in reset.
	 */
	private float power,growth,growthCap,decayRate,travelled,posX,posY,stepSpeed,speedScale;
	private int target_x,target_y;//点击的目标位置
	/**
	 * timers[2] counts remaining jump steps, timers[3] the current attack frame, timers[4]
	 * remaining return steps and timers[5] the current death frame.
	 */
	private int[] timers;
	/**
	 * Game-view time of the last accepted jump, compared with stats[4] in fireAtTarget to enforce
	 * the attack interval.
	 */
	private long lastAttackTime;
	/**
	 * invulnTimer counts down in update while the state is neither 0 nor 5; while it is positive
	 * the shield is drawn and damage and the state-2 contact checks are skipped. frameCounter
	 * counts update calls and paces the low-health heartbeat to once every getFps calls.
	 */
	private int invulnTimer,frameCounter;
	private Animation roleAnim,protectAnim;private int frameIndex = 0;
	/**
	 * Hit array of the chosen target: entries 0 and 1 become the role's position, entry 3 ranks
	 * candidates with smaller winning, and state 3 places its effect at the centre of the
	 * rectangle the four entries describe.
	 */
	private int[] hitBox;
	/**
	 * The prop or enemy picked by the last hit search; the winning branch clears the other, and
	 * state 3 applies the prop or damages the enemy when its animation ends.
	 */
	private PropItem target;
	private Enemy targetEnemy;
	/**
	 * bonusDamage and bonusScore are added to travelled in applyStats; ticksSinceGrowth paces
	 * growth in accumulate.
	 */
	private int bonusDamage,ticksSinceGrowth,stepCount,bonusScore,moveCount;
	/////////////////////////////////////////////////////////////////////////////////////载入资源
	public final void requestLoad() {if (Settings.useGl /**多线程处理*/){MainActivity.getGameView().runOnGlThread(this, 16);}else{loadResources();/**单线程处理*/}}
	/**
	 * skillEffect is built only when null, and setPhase(0) must follow its creation because it
	 * reads its frame count. stats and timers are allocated before reset, which writes them, and
	 * roleAnim must exist first too because reset calls setState, which calls roleAnim.setAction.
	 * The three equipment images are picked by GameConfig values 8, 10 and 9.
	 */
	@Override
	public final void loadResources()
	{
		if (this.skillEffect==null)
		{
			this.skillEffect=new Animation(new AnimationData("MainGame/Skill/Skill"+".anu", DrawUtil.readLines("MainGame/Skill/Skill"+".txt"), false), 240, 400);
			setPhase(0);
		}
		this.protectAnim = new Animation(new AnimationData("MainGame/Role/Protect.anu", DrawUtil.readLines("MainGame/Role/Protect.txt"), false), 240, 400);
		this.protectAnim.setAction(0, -1);
		this.stateKind = 0;
		this.frameIndex = 0;
		this.stats = new int[14];
		this.timers = new int[6];
		int[] values = GameConfig.getValues();//表示角色装备的数组
		String[] paths = new String[] { "MainGame/Role/Weapon" + values[8] + ".png", "MainGame/Role/Shoes" + values[10] + ".png", "MainGame/Role/Body" + values[9] + ".png", "MainGame/Role/Attack.png", "MainGame/Role/Tombstone.png", "MainGame/Role/Dust.png" };
		this.roleAnim = new Animation(new AnimationData("MainGame/Role/RoleBattle.anu", paths, true), 240, 400);
		reset();
	}
	/**
	 * Drops the arrays and targets and releases all three animations; skillEffect is null-checked,
	 * but roleAnim and protectAnim are released without a check, so loadResources must have run
	 * before this.
	 */
	@Override
	/**卸载*/
	public final void releaseResources()
	{
		this.timers = null;
		this.stats = null;
		this.target = null;
		this.targetEnemy = null;
		this.roleAnim.release();
		this.roleAnim = null;
		if (this.skillEffect != null)
		{
			this.skillEffect.release();
			this.skillEffect = null;
		}
		this.protectAnim.release();
		this.protectAnim = null;
	}
	/**
	 * Under GL the release is queued on the GL thread with request code 256, otherwise it runs at
	 * once on the caller's thread.
	 */
	public final void requestRelease(){if(Settings.useGl){MainActivity.getGameView().runOnGlThread(this, 256);}else {releaseResources();}}
	/////////////////////////////////////////////////////////////////////////////////////资源方法
	/**绘制角色，无敌时绘制保护罩*/
	public final void draw(GraphicsGL graphics)
	{
		// Nothing is drawn in state 0; the shield follows the role 30 pixels higher while
		// invulnTimer is positive.
		if (this.stats[0] != 0)
		{
			this.roleAnim.draw(graphics, this.stats[9], this.stats[10]);
			if (this.invulnTimer > 0)
			{
				this.protectAnim.draw(graphics, this.stats[9], this.stats[10] - 30);
				System.out.println("画无敌");
			}
		}
	}
	/**
	 * Draws the current animation frame at any point without checking the state.
	 */
	public final void drawAt(GraphicsGL graphics, int x, int y)
	{
		this.roleAnim.draw(graphics, x, y);
	}
	/////////////////////////////////////////////////////////////////////////////////////角色技能绘制
	private boolean finished = false;
	private int tapCounter=0,id=0;
	private Animation skillEffect;
	/**
	 * 绘制技能特效
	 */
	public final void drawSkill(GraphicsGL graphics)
	{
		// Only selected prop 0 draws anything. Phase 0 plays at the role's position, phase 1 at
		// the fixed point 240,400; each lasts until skillTimer passes skillFrameCount, so a
		// 10-frame action lasts 21 draws. Phase 0 hands over to phase 1 through setPhase, and
		// phase 1 ends by setting finished, which activateSkill waits for.
		switch (MainGameScreen.getInstance().getSelectedProp())
		{
		case 0:
			if (!this.finished)
			{
				switch (this.id)
				{
				case 0:
					skillEffect.draw(graphics, stats[9], stats[10]);
					this.skillTimer += 1;
					if (this.skillTimer > this.skillFrameCount) {setPhase(1);}
					break;
				case 1:
					skillEffect.draw(graphics,240,400);
					this.skillTimer += 1;
					if (this.skillTimer > this.skillFrameCount) {this.finished = true;}
					break;
				}
			}
			break;
		}
	}
	/**
	 * Restarts skillTimer and picks action 0 for phase 0 or action 2 for phase 1, with twice the
	 * action's frame count as its length; only phase 0 clears finished, and any other phase value
	 * changes only id and the timer.
	 */
	public final void setPhase(int phase) {this.id = phase;this.skillTimer = 0;if (this.id == 0){this.skillEffect.setAction(0, 1);this.finished = false;this.tapCounter = 0;this.skillFrameCount = (this.skillEffect.getFrameCount() * 2);}else if (this.id == 1){this.tapCounter = 0;this.skillEffect.setAction(2, 1);this.skillFrameCount = (this.skillEffect.getFrameCount() * 2);}}
	private int skillFrameCount;private int skillTimer;
	/////////////////////////////////////////////////////////////////////////////////////角色技能绘制
	private int[] frameOffsets = new int[] { -40, -28, -16, -4, 8, 20, 32 };//连续倾斜时的速度加成
	/**获取重力感应*/
	public final void updateControl()
	{
		// Skipped entirely while the tutorial is enabled and needs its overlay. Tilt 1 moves left
		// and 2 right; a repeated direction advances frameIndex toward the last offset, while a
		// change of direction restarts at index 0. Any other tilt value leaves stateKind alone, so
		// resuming the same direction keeps the speed reached. Example at 30 fps, speedScale 8:
		// the first step is 4.8 px and the seventh 10.56 px.
		TutorialScreen tutorial = TutorialScreen.getInstance();
		if ((!tutorial.isEnabled()) || (!tutorial.needsOverlay()))
		{
			switch (MainActivity.getTilt())
			{
			case 1:
				if (this.stateKind == 1)
				{
					this.frameIndex += 1;
					if (this.frameIndex >= this.frameOffsets.length)
					{
						this.frameIndex = (this.frameOffsets.length - 1);
					}
				}
				else
				{
					this.frameIndex = 0;this.stateKind = 1;
				}
				//向左移动
				this.posX = this.posX - this.speedScale * (this.frameOffsets[this.frameIndex] + 100) / 100.0F;
				break;
			case 2:
				if (this.stateKind == 2)
				{
					this.frameIndex += 1;
					if (this.frameIndex >= this.frameOffsets.length)
					{
						this.frameIndex = (this.frameOffsets.length - 1);
					}
				}
				else
				{
					this.frameIndex = 0;this.stateKind = 2;
				}
				//向右移动
				this.posX = this.posX + this.speedScale * (this.frameOffsets[this.frameIndex] + 100) / 100.0F;
				break;
			}
			// The clamp runs after both branches so the int copy in stats[9] also stays within
			// 30..450.
			this.posX = (this.posX < 30.0F ? 30.0F : this.posX > 450.0F ? 450.0F : this.posX);//限制角色左右移动范围
			this.stats[9] = ((int)this.posX);
		}
	}
	/**
	 * stateKind holds the direction of the last tilt move for updateControl and is set back to 0
	 * on load and reset.
	 */
	private int stateKind = 0,state_x = 1,state_z = 2,frameNumber = 0;//state_x、state_z、frameNumber未使用
	/**
	 * Once the state is 5 no call changes it, which is why activateSkill writes stats[0] directly
	 * to revive. Codes 0, 1 and 5 also switch the animation; codes 2, 3 and 4 only record the
	 * state.
	 */
	public final void setState(int state)
	{
		if (5 != this.stats[0])
		{
			switch (state)
			{
			case 0:
				this.roleAnim.setAction(0, 0);//播放站立动画
				break;
			case 1:
				this.roleAnim.setAction(1, 0);//播放上跳动画
				break;
			case 5:
				this.roleAnim.setAction(4, 0);//播放死动画
				break;
			default:
				break;
			}
			this.stats[0] = state;
		}
	}
	/**点击屏幕的目标位置*/
	public final void setTarget(int x, int y)
	{
		// fireAtTarget zeroes the point whenever it gets past the interval check, so one tap leads
		// to at most one jump; a tap made during the interval stays pending until the interval has
		// passed.
		this.target_x = x;
		this.target_y = y;
	}
	/**
	 * Called when y passes 900 in state 1 or the jump end is reached in state 2. Example at 30 fps
	 * and power 2.0: the drain is 0.6 and 30 * 0.6 = 18 stays under 50, so power drops to 1.4.
	 */
	private void reducePower()
	{
		// drain is stats[5] percent of power, i.e. 30%.
		float drain = this.power - this.power * (100 - this.stats[5]) / 100.0F;
		// The cap keeps fps*loss at 50 or below. 50 / getFps() is integer division, so at 30 fps the
		// cap is 1.
		float loss = GameEngine.getFps() * drain > 50.0F ? 50 / GameEngine.getFps() : drain;
		this.power -= loss;
	}
	/**
	 * Turns a pending tap into a jump. The tutorial check blocks jumps in phases 12 and 13 and
	 * states 8 and 10, and in phases 5 and 7 unless the tutorial points at the hero. stats[4] is
	 * in the game view's time units, set from (7 - values[10]) * 100 in reset.
	 */
	private void fireAtTarget()
	{
		int i = 0;TutorialScreen tutorial = TutorialScreen.getInstance();//跳向点击的位置
		if (((tutorial.phase != 7) || (tutorial.isPointingAtHero())) && ((tutorial.phase != 5) || (tutorial.isPointingAtHero())) && (tutorial.currentState != 8) && (tutorial.currentState != 10) && (tutorial.phase != 12) && (tutorial.phase != 13))
		{
			long l = MainActivity.getGameView().getTime();
			if (l - this.lastAttackTime >= this.stats[4])//攻击间隔
			{
				int j = this.stats[9];//角色的位置
				int k = this.stats[10];//角色位置的Y坐标
				// Only taps with a larger y than the role's are used; other taps are cleared
				// without restarting the interval.
				if (this.target_y < k + 1)//目标的y不大于角色的y时清零
				{
					this.target_x = 0;this.target_y = 0;
					return;
				}
				// The interval restarts here, before the angle test, so a rejected angle still
				// costs one interval.
				this.lastAttackTime = l;
				// d ends up as the tangent of the ratio |dx| / |dy|, and the landing x below is
				// that value times the vertical distance to y 1000.
				double d = (double) Math.abs(this.target_x - j) / Math.abs(this.target_y - k);//斜率[取绝对值]
				d = Math.tan(d);//正切
				double angle = MathUtil.angle(this.target_y - k, this.target_x - j);//目标相对角色的角度
				int dir;
				if (this.target_x > j)//目标在角色右边
				{
					dir = 1;
				}else
				{
					dir = 0;
				}
				this.target_x = 0;this.target_y = 0;
				// Only angles from 240 to 300 start a jump; 260 to 280 uses the straight
				// animation, others pick the side from dir.
				if ((angle > 300.0D) || (angle < 240.0D)) return;
				this.target = null;
				this.targetEnemy = null;
				if ((angle < 280.0D) && (angle > 260.0D))//原地跳攻击动画
				{
					this.roleAnim.setAction(2, 0);
				}else if (dir != 0)//跳到右边攻击敌人动画
				{
					this.roleAnim.setAction(3, 0);
				}else//跳到左边攻击敌人动画
				{
					this.roleAnim.setAction(1, 0);
				}
				this.stats[12] = 1000;
				// Example: a role at 240,176 with d 0.5 and a tap to the right gives 240 + 0.5 *
				// 824 = 652, which the next line clamps to 480.
				int landingX = (int)(d * Math.abs(this.stats[12] - k) * (dir != 0 ? 1 : -1) + j);//目标x = 角色x ± 正切 * 垂直距离
				landingX = (landingX < 0 ? i : landingX > 480 ? 480 : landingX);//限制在0到480之间
				this.stats[11] = landingX;
				this.timers[2] = 4;//跳跃的步数
				// Steps start at 4 and drop while the fall per step is under 60, never below 1: an
				// 824 px fall keeps 4 steps of 206, while a 150 px fall ends with 2 steps of 75.
				int fall = Math.abs(this.stats[12] - this.stats[10]);//到目标的垂直距离
				while (this.timers[2] > 1)
				{
					if (fall / this.timers[2] < 60)
					{
						this.timers[2] -= 1;
					}
					else
					{
						break;
					}
				}
				setState(2);
			}
		}
	}
	/**
	 * 每帧更新
	 */
	public final void update()
	{
		// States other than 0 and 5 lose decayRate of their power, add the rest to travelled
		// unless the game is suspended or the tutorial is on, play the heartbeat every getFps
		// calls below 2 health, and count down invulnerability.
		if (this.invulnTimer > 0) {this.protectAnim.nextFrame();}
		int i = this.stats[0];
		if ((i != 0) && (i != 5))
		{
			this.power -= this.power * this.decayRate;
			if ((!GameEngine.isSuspended()) && (!TutorialScreen.getInstance().isEnabled())) {this.travelled += this.power;}
			if ((this.stats[2] < 2) && (this.frameCounter % GameEngine.getFps() == 0)){SoundPlayer.play("Sound/RoleHeart.mp3");}
			this.invulnTimer -= 1;
		}
		this.frameCounter += 1;
		switch (i)
		{
		case 0:
			// State 0 still adds power to travelled whenever no wave is running or loading.
			if ((!GameEngine.getWaveController().isWaveRunning() && !GameEngine.getWaveController().isLoading())) {this.travelled += this.power;}
			break;
		case 1:
			// State 1 only acts while no wave runs or loads; the tutorial can hold the movement
			// block, but fireAtTarget still runs after it.
			if ((!GameEngine.getWaveController().isWaveRunning() && !GameEngine.getWaveController().isLoading()))
			{
				updateControl();//获取重力感应
				TutorialScreen tutorial = TutorialScreen.getInstance();
				// break climb leaves the movement block but still reaches fireAtTarget.
				climb:
				if ((!tutorial.isEnabled()) || (!tutorial.isBlockNeeded()))
				{
					// Boss mode holds y still, so there only hits, tilt and taps move the role.
					if (!GameEngine.isBossMode()) {this.posY += this.stepSpeed;}//this.stepSpeed：y轴的步伐
					int[] roleBox = this.roleAnim.getRect(0, this.stats[9], this.stats[10]);//获取角色的碰撞框
					// k is the vertical sweep passed to the hit tests: stepSpeed truncated to int
					// while jump steps remain, else 0; at 30 fps stepSpeed is about 0.89, so k is
					// 0.
					int k = (this.timers[2] > 0)?(int)this.stepSpeed:0;
					Vector effects = GameEngine.getActiveEffects();
					Vector enemies = GameEngine.getActiveBullets();
					// Each candidate returns an array or null, the smallest entry 3 wins and 800
					// marks no hit. Props are ranked apart from the boss and enemies, and either
					// side wins only when strictly smaller than the other, so a tie selects
					// neither.
					if (this.stats[2] > 0)
					{
						int[] propHit = new int[4];
						propHit[3] = 800;
						int[] enemyHit = new int[4];
						enemyHit[3] = 800;
						int m = 0;
						int[] hit;
						while (m < effects.size())
						{
							hit = ((PropItem)effects.get(m)).checkHit(roleBox[0], roleBox[1], roleBox[2], roleBox[3], 0, k);
							if ((hit != null) && (hit[3] < propHit[3]))
							{
								this.target = ((PropItem)effects.get(m));
								propHit = hit;
							}
							m++;
						}
						// The boss counts only in boss mode and when one of its three status calls
						// returns true, evaluated left to right up to the first true one; its hit
						// seeds the enemy loop's best, otherwise the 800 sentinel does.
						if ((GameEngine.isBossMode()) && ((GameEngine.getBossStage().updateWeapon()) || (GameEngine.getBossStage().dropItem()) || (GameEngine.getBossStage().allParticlesDone())) && ((hit = GameEngine.getBossStage().checkBulletHit(roleBox[0], roleBox[1], roleBox[2], roleBox[3], 0, k)) != null) && (hit[3] < enemyHit[3]))
						{
							this.targetEnemy = GameEngine.getBossStage();
						}
						else
						{
							hit = enemyHit;
						}
						m = 0;
						while (m < enemies.size())
						{
							enemyHit = ((Enemy)enemies.get(m)).calcHitBox(roleBox[0], roleBox[1], roleBox[2], roleBox[3], 0, k);
							if ((enemyHit != null) && (enemyHit[3] < hit[3])) {
								this.targetEnemy = ((Enemy)enemies.get(m));
							} else {
								enemyHit = hit;
							}
							m++;
							hit = enemyHit;
						}
						m = 0;
						if ((propHit[3] < 800) && (propHit[3] < hit[3])) {
							this.hitBox = propHit;
							m = 1;
							this.targetEnemy = null;
							this.stats[9] = propHit[0];
							this.stats[10] = propHit[1];
						}
						else if ((hit[3] < 800) && (hit[3] < propHit[3])) {
							this.hitBox = hit;
							m = 1;
							this.target = null;
							this.stats[9] = hit[0];
							this.stats[10] = hit[1];
						}
						// A hit snaps both float and int positions to the hit point and starts the
						// attack at frame 0.
						if (m != 0)
						{
							this.posX = this.stats[9];
							this.posY = this.stats[10];
							this.timers[3] = 0;
							setState(3);
						}
					}
					this.stats[10] = ((int)this.posY);
					// Passing more than 100 below the magma line calls land, unless the tutorial
					// is off and GameConfig value 6 is above 0, in which case prop 1 is selected
					// and the skill shop advances. In tutorial phase 9 the tutorial moves to phase
					// 10 instead and the block continues.
					if (GameEngine.getGround().isLavaActive() && (this.stats[10] > GameEngine.getGround().getMagmaY() + 100.0F))
					{
						if ((!tutorial.isEnabled()) || (tutorial.phase != 9))
						{
							if ((!tutorial.isEnabled()) && (GameConfig.getValue(6) > 0))
							{
								MainGameScreen.getInstance().setSelectedProp(1);
								SkillShopScene skillShop = SkillShopScene.getInstance();
								skillShop.stage += 1;
								// Past 3 the stage is advanced twice in one call.
								if (skillShop.stage > 3) {skillShop.stage += 1;}
								if ((skillShop.stage > 3) && (skillShop.phase == -1))
								{
									skillShop.waiting = false;
									skillShop.setPhase(0);
								}
								break climb;
							}
							land();//跳跃结束
							break climb;
						}
						tutorial.setPhase(10);
					}
					// Past y 900 boss mode sends the role back to y 176 through state 4, using the
					// step rule of fireAtTarget; otherwise power is reduced and the rocket is set
					// to state 2.
					if (this.stats[10] > 900)
					{
						GameEngine.getGround().scrollSpeed = 0;//上下滚动清零
						if (GameEngine.isBossMode())
						{
							this.roleAnim.setFrame(0);
							this.stats[12] = 176;
							this.timers[4] = 4;
							int m = Math.abs(this.stats[12] - this.stats[10]);
							while (this.timers[4] > 1)
							{
								if (m / this.timers[4] < 60) {this.timers[4] -= 1;}
								else {break;}
							}
							setState(4);
						}
						else
						{
							reducePower();
							GameEngine.getRocket().setState(2);
						}
					}
				}
				fireAtTarget();
			}
			break;
		case 2:
			// State 2 moves the role a step (j, m) per update toward stats[11], stats[12]; steps
			// are recomputed from the remaining distance and count, so integer remainders are
			// absorbed later. Example: 824 px in 4 steps gives 206, then 618 / 3, 412 / 2 and 206
			// / 1.
			int[] roleBox = this.roleAnim.getRect(0, this.stats[9], this.stats[10]);//获取碰撞框
			int j = 0;
			int m = 0;
			if (this.timers[2] > 0)
			{
				j = (this.stats[11] - this.stats[9]) / this.timers[2];
				m = (this.stats[12] - this.stats[10]) / this.timers[2];
			}
			Vector items = GameEngine.getActiveItems();
			Vector effects = GameEngine.getActiveEffects();
			Vector enemies = GameEngine.getActiveBullets();
			int n;
			// Without invulnerability every enemy is tested for contact, while the item loop stops
			// at the first hit.
			if (this.invulnTimer <= 0)
			{
				n = 0;
				while (n < enemies.size())
				{
					((Enemy)enemies.elementAt(n)).checkHit(roleBox[0], roleBox[1], roleBox[2], roleBox[3], j, m);
					n++;
				}
			}
			if (this.invulnTimer <= 0) {
				n = 0;
				while (n < items.size()) {
					if (((Projectile)items.get(n)).hitTest(roleBox[0], roleBox[1], roleBox[2], roleBox[3], j, m) != null) {
						break;
					}
					n++;
				}
			}
			// The target search matches state 1 but sweeps by (j, m).
			if (this.stats[2] > 0)
			{
				int[] propHit = new int[4];
				propHit[3] = 800;
				int[] enemyHit = new int[4];
				enemyHit[3] = 800;
				n = 0;
				int[] hit;
				while (n < effects.size()) {
					hit = ((PropItem)effects.get(n)).checkHit(roleBox[0], roleBox[1], roleBox[2], roleBox[3], j, m);
					if ((hit != null) && (hit[3] < propHit[3]))
					{
						this.target = ((PropItem)effects.get(n));
					}
					else
					{
						hit = propHit;
					}
					n++;
					propHit = hit;
				}
				if ((GameEngine.isBossMode()) && ((GameEngine.getBossStage().updateWeapon()) || (GameEngine.getBossStage().dropItem()) || (GameEngine.getBossStage().allParticlesDone())) && ((hit = GameEngine.getBossStage().checkBulletHit(roleBox[0], roleBox[1], roleBox[2], roleBox[3], j, m)) != null) && (hit[3] < enemyHit[3]))
				{
					this.targetEnemy = GameEngine.getBossStage();
				}
				else
				{
					hit = enemyHit;
				}
				n = 0;
				while (n < enemies.size())
				{
					enemyHit = ((Enemy)enemies.get(n)).calcHitBox(roleBox[0], roleBox[1], roleBox[2], roleBox[3], j, m);
					if ((enemyHit != null) && (enemyHit[3] < hit[3])) {
						this.targetEnemy = ((Enemy)enemies.get(n));
					} else {
						enemyHit = hit;
					}
					n++;
					hit = enemyHit;
				}
				n = 0;
				if ((propHit[3] < 800) && (propHit[3] < hit[3])){
					this.hitBox = propHit;n = 1;this.targetEnemy = null;
					this.stats[9] = propHit[0];
					this.stats[10] = propHit[1];
				}
				else if ((hit[3] < 800) && (hit[3] < propHit[3])){
					this.hitBox = hit;n = 1;this.target = null;this.stats[9] = hit[0];this.stats[10] = hit[1];
				}
				// A hit leaves the switch at once, skipping the move and the bottom checks for
				// this update.
				if (n != 0){this.posX = this.stats[9];this.posY = this.stats[10];this.timers[3] = 0;setState(3);break;}
				else
				{
					// Without a hit the role takes one step, or sits exactly on the end point once
					// no steps remain.
					if (this.timers[2] > 0){this.stats[9] += j;this.stats[10] += m;this.posX = this.stats[9];this.posY = this.stats[10];this.timers[2] -= 1;}
					else{this.stats[9] = this.stats[11];this.stats[10] = this.stats[12];this.posX = this.stats[9];this.posY = this.stats[10];}
					// The lava margin here is 50. Tutorial phase 9 moves the tutorial to phase 10;
					// with the tutorial on otherwise the role lands; with it off prop 1 is
					// selected and the skill shop advances. All three branches leave the switch.
					if (GameEngine.getGround().isLavaActive())
					{
						if (this.stats[10] > GameEngine.getGround().getMagmaY() + 50.0F)
						{
							TutorialScreen tutorial = TutorialScreen.getInstance();
							if ((tutorial.isEnabled()) && (tutorial.phase == 9)){tutorial.setPhase(10);}
							else
							{
								if (tutorial.isEnabled())land();
								else
								{
									MainGameScreen.getInstance().setSelectedProp(1);
									SkillShopScene skillShop = SkillShopScene.getInstance();
									skillShop.stage += 1;
									if ((skillShop.stage > 0) && (skillShop.phase == -1))
									{
										skillShop.waiting = false;
										skillShop.setPhase(0);
									}
									break;
								}
							}
							break;
						}
					}
				}
				// Reaching the jump's end y, 1000 after fireAtTarget, sends boss mode back to 176;
				// otherwise power is reduced, the ground levels up at altitude 800 or more, and
				// the rocket goes to state 2.
				if (this.stats[10] >= this.stats[12]){
					GameEngine.getGround().scrollSpeed = 0;//上下滚动清零
					if (GameEngine.isBossMode()) {
						this.roleAnim.setFrame(0);this.stats[12] = 176;this.timers[4] = 4;n = Math.abs(this.stats[12] - this.stats[10]);
						while (this.timers[4] > 1){if (n / this.timers[4] < 60) {this.timers[4] -= 1;}else {break;}}
						setState(4);
					}
					else
					{
						reducePower();//掉下来，能量减少
						if(GameEngine.getGround().altitude >= 800){
							GameEngine.getGround().levelUp();
							//增加岩浆危险度
							System.out.println("掉下去，增加岩浆危险度");
						}
						GameEngine.getRocket().setState(2);
					}
				}
			}
			break;
		case 3:
			// timers[3] walks the attack animation one frame per update; on frame 1 the sound
			// plays and the effect appears at the centre of hitBox. After the last frame the prop
			// is applied, or else the enemy takes stats[3] damage, and the return to y 176 starts
			// with the same step rule as a jump.
			if (this.timers[3] < this.roleAnim.getFrameCount() - 1)
			{
				this.timers[3] += 1;
				if (this.timers[3] == 1)
				{
					SoundPlayer.play("Sound/RoleAttack.mp3");
					MainGameScreen.getInstance().addEffect(0, (this.hitBox[0] + this.hitBox[2]) / 2, (this.hitBox[1] + this.hitBox[3]) / 2,3);
				}
			}
			else
			{
				if (this.target != null) {this.target.apply();}
				else if (this.targetEnemy != null)
				{
					this.targetEnemy.takeDamage(this.stats[3]);
				}
				this.target = null;
				this.targetEnemy = null;
				this.roleAnim.setFrame(0);
				this.stats[12] = 176;
				this.timers[4] = 4;
				i = Math.abs(this.stats[12] - this.stats[10]);
				while (this.timers[4] > 1)
				{
					if (i / this.timers[4] < 60){this.timers[4] -= 1;}
					else{break;}
				}
				setState(4);
			}
			this.roleAnim.setFrame(this.timers[3]);
			break;
		case 4:
			// State 4 still reads tilt and taps, so fireAtTarget can start a new jump mid-return.
			// Unlike state 2, the enemy and item tests here run even while invulnerable.
			updateControl();
			if (this.timers[4] > 0)
			{
				int[] box = this.roleAnim.getRect(0, this.stats[9], this.stats[10]);
				i = (this.stats[12] - this.stats[10]) / this.timers[4];
				Vector enemyList = GameEngine.getActiveBullets();
				Vector itemList = GameEngine.getActiveItems();
				j = 0;
				while (j < enemyList.size())
				{
					((Enemy)enemyList.elementAt(j)).checkHit(box[0], box[1], box[2], box[3], 0, i);
					j++;
				}
				j = 0;
				while (j < itemList.size())
				{
					((Projectile)itemList.get(j)).hitTest(box[0], box[1], box[2], box[3], 0, i);
					j++;
				}
				this.stats[10] += (this.stats[12] - this.stats[10]) / this.timers[4];
				this.posY = this.stats[10];
			}
			else
			{
				this.stats[10] = this.stats[12];
				this.posY = this.stats[10];
				setState(1);
			}
			// On the update after the last step the role snaps to the end point, enters state 1
			// and the counter drops to -1.
			this.timers[4] -= 1;
			fireAtTarget();
			break;
		case 5:
			// The death animation advances one frame per update; once it ends, each further update
			// raises the skill shop stage, and past 3 prop 2 is selected and the shop opens at
			// phase 0 if its phase is -1.
			this.roleAnim.setFrame(this.timers[5]);
			if (this.timers[5] < this.roleAnim.getFrameCount() - 1) {
				this.timers[5] += 1;
			} else {
				SkillShopScene skillShop = SkillShopScene.getInstance();
				skillShop.stage += 1;
				if (skillShop.stage > 3)
				{
					MainGameScreen.getInstance().setSelectedProp(2);
					skillShop = SkillShopScene.getInstance();
					if (skillShop.phase == -1)
					{
						MainGameScreen.getInstance().setSelectedProp(2);
						if (skillShop.phase == -1)
						{
							skillShop.setPhase(0);
						}
					}
				}
			}
			break;
		}
	}
	/**
	 * 开始攻击
	 */
	public final void startAttack()
	{
		// Starts state 3 without a hit search; hitBox, target and targetEnemy keep whatever the
		// last search left.
		this.timers[3] = 0;
		setState(3);
	}
	/**
	 * Accumulates points that applyStats adds to the score; reset does not clear them.
	 */
	public final void addBonusDamage(int i) {
		this.bonusDamage += i;
	}
	/**
	 * Rebuilds all run values from GameConfig and the frame rate. Example at 30 fps with values 8,
	 * 9, 10, 15 and 27 at 0: health 3, damage 1, interval 700, time limit 900 updates, decayRate
	 * 0.002, speedScale 8 and stepSpeed about 0.89.
	 */
	public final void reset()
	{
		this.stateKind = 0;
		this.frameIndex = 0;
		int i = GameEngine.getFps();
		for (int k = 0; k < this.stats.length; k++)
		{
			this.stats[k] = 0;//清零
		}
		int[] values = GameConfig.getValues();
		this.stats[1] = (values[9] + 3 + values[27]);//最大生命值
		this.stats[2] = this.stats[1];//当前生命值
		this.stats[3] = (values[8] + 1 + values[15]);//攻击力
		this.stats[4] = ((7 - values[10]) * 1000 / 10);//攻击间隔
		this.stats[5] = 30;//跳的控制
		this.stats[6] = (i * 30);//时间限制
		this.stats[7] = (i * 2);//地图的长度
		this.travelled = 0.0F;//前进的距离
		this.growth = 0.0F;//激情值
		this.growthCap = values[14];//上限
		this.decayRate = (float)(6 - values[10]) / i / 100.0F;
		float f = 0.0F;//升级后的初始能量值
		switch (values[16])
		{
		case 1:
			f = 15.000001F;
			break;
		case 2:
			f = 20.0F;
			break;
		case 3:
			f = 25.0F;
			break;
		}
		// power starts at (50 + f) / fps, with f from values[16], and grows by 40% per level in
		// values[11]: at 30 fps with f 0 and one level, 1.667 becomes 2.333.
		this.power = (50.0F + f);power /= i;//跳跃能量
		int j = values[11];//能量节点
		for (int m = 0; m < j; m++){this.power += 0.4F * this.power;}//跳跃速度
		float goal = 50.0F;//到终点的跳跃距离
		// goal is 50 times 2.2 per level: 110 for one level and 242 for two, which scaleGoal may
		// then scale.
		for (int n = 0; n < j; n++){goal += 1.2F * goal;}//距终点距离
		this.stats[8] = (int)goal;//终点距离
		this.speedScale = 480.0F / this.stats[7];//speedScale：左右移动的速度
		this.stepSpeed = 800.0F / this.stats[6];//stepSpeed：上下移动的速度
		this.posX = 240.0F;
		this.posY = 176.0F;
		this.stats[9] = ((int)this.posX);
		this.stats[10] = ((int)this.posY);
		this.stats[0] = 0;
		// stats[0] is zeroed first so setState is not blocked by a previous death state and
		// switches the animation to standing.
		setState(0);
	}
	/**
	 * Adds (amount + growth) / fps to power, and every fifth call raises growth by 1 up to
	 * growthCap. Example at 30 fps with amount 10 and growth 0: power rises by 0.333.
	 */
	public final void accumulate(int amount)
	{
		this.moveCount += 1;
		this.stepCount += 1;
		this.ticksSinceGrowth += 1;
		this.power += (amount + this.growth) / GameEngine.getFps();
		if (this.ticksSinceGrowth > 4)
		{
			this.growth += 1.0F;
			if (this.growth > this.growthCap) {
				this.growth = this.growthCap;
			}
			this.ticksSinceGrowth = 0;
		}
	}
	/**
	 * Plays the landing sound only above 1 health, writes the statistics, resumes the wave
	 * controller and switches the main screen to state 2.
	 */
	public final void land()
	{
		//计算得到的分数
		if (this.stats[2] > 1) {
			SoundPlayer.play("Sound/RoleLanding.mp3");
		}
		applyStats();
		GameEngine.getWaveController().setPaused(false);
		MainGameScreen.getInstance().setState(2);
	}
	/**结算用*/
	public final void applyStats()
	{
		// Fills targets 0..4 with distance, best distance kept in values[26], score, best score
		// kept in values[25], and a running total written back into values[3]. The score is
		// travelled plus both bonuses, doubled when values[12] is positive: 120 + 30 + 10 gives
		// 160, or 320 doubled.
		int[] values = GameConfig.getValues();
		StatisticsScreen.targets[0] = ((int)this.travelled);
		int i = values[26];
		if (i < StatisticsScreen.targets[0]) {
			i = StatisticsScreen.targets[0];
			values[26] = i;
		}
		StatisticsScreen.targets[1] = i;
		StatisticsScreen.targets[2] = (StatisticsScreen.targets[0] + this.bonusDamage + this.bonusScore);
		if (values[12] > 0) {
			StatisticsScreen.targets[2] *= 2;
		}
		i = values[25];
		if (i < StatisticsScreen.targets[2]) {
			i = StatisticsScreen.targets[2];
			values[25] = i;
		}
		StatisticsScreen.targets[3] = i;
		StatisticsScreen.targets[4] = (values[3] + StatisticsScreen.targets[2]);
		values[3] = StatisticsScreen.targets[4];
	}
	private int tCount = 0;
	/**
	 * The effect depends on the selected prop: 0 is the screen-clearing skill, 1 resets power and
	 * scatters enemies and items, 2 revives.
	 */
	public final void activateSkill()
	{
		switch (MainGameScreen.getInstance().getSelectedProp())
		{
		case 0:
			// Once drawSkill has finished both phases, eight more calls are counted and the ninth
			// kills every active enemy, resumes the engine, returns to state 1 and rearms phase 0.
			if (this.finished){
				if(tCount < 8){
					tCount++;
				}else{
					setState(1);
					Vector localVector = GameEngine.getActiveBullets();
					// Killing works on an array from toArray, so the loop does not depend on kill
					// leaving the vector unchanged.
					Enemy[] localObject = (Enemy[])localVector.toArray(new Enemy[localVector.size()]);
					for (int i = localObject.length - 1; i >= 0; i--)
					{
						localObject[i].kill();
					}
					SkillShopScene.getInstance().consumeRevive();
					GameEngine.getInstance().setPaused(false);
					setPhase(0);
					tCount = 0;
				}
			}else
			{
				// Before that, taps drive the effect: the second tap of each phase plays its sound
				// and every even tap advances one frame.
				this.tapCounter += 1;
				if (this.id == 0)
				{
					if (this.tapCounter == 2)
					{
						System.out.println("bing~~");
						SoundPlayer.play("Sound/SkillLight.mp3");
					}
				}
				else if (this.tapCounter == 2)
				{
					System.out.println("boom~~");
					SoundPlayer.play("Sound/SkillBoom.mp3");
				}
				if (this.tapCounter % 2 == 0) this.skillEffect.nextFrame();//播放动画
			}
			break;
		case 1:
			//使用火箭，岩浆危险度减少
			GameEngine.getGround().lowerLava();
			System.out.println("使用火箭，减少岩浆危险度");
			// power is restored to the same start value reset computes, from values[16],
			// values[11] and the frame rate.
			float f = 0.0F;
			int i = GameEngine.getFps();
			int[] values = GameConfig.getValues();
			switch (values[16])
			{
			case 1:
				f = 15.000001F;
				break;
			case 2:
				f = 20.0F;
				break;
			case 3:
				f = 25.0F;
				break;
			}
			float startPower = (50.0F + f) / i;
			int j = values[11];
			for (int k = 0; k < j; k++)
			{
				startPower = startPower + 0.4F * startPower;
			}
			this.power = startPower;
			Vector list = GameEngine.getActiveBullets();
			int m = list.size();
			for (int n = 0; n < m; n++)
			{
				((Enemy)list.get(n)).startDive();
			}
			list = GameEngine.getActiveItems();
			// Walking from the end keeps the loop valid even if moveItem removes the item from
			// this list.
			for (int index = list.size() - 1; index >= 0; index--)
			{
				GameEngine.moveItem(1, 0, (Projectile)list.get(index));
			}
			GameEngine.getRocket().setState(1);
			SkillShopScene.getInstance().consumeRevive();
			break;
		case 2:
			//复活
			SkillShopScene.getInstance().consumeRevive();
			this.stats[2] = this.stats[1];
			// stats[0] is written directly because setState ignores every call while the state is
			// 5; the role returns with full health and fps * 2 updates of invulnerability.
			this.stats[0] = 1;
			this.roleAnim.setAction(1, 0);
			this.invulnTimer = (GameEngine.getFps() << 1);
			break;
		default:
			break;
		}
	}
	/**初始化坐标*/
	public final void recenter()
	{
		// Only x is reset to the middle; y and the tilt speed are kept.
		this.posX = 240.0F;
		this.stats[9] = ((int)this.posX);
	}//立刻在中间
	/**按百分比调整终点距离*/
	public final void scaleGoal(int step)
	{
		// Multiplying before dividing keeps integer precision, e.g. 242 at index 1 (70%) gives
		// 169. step must be 0..5.
		this.stats[8] *= GOAL_PERCENTS[step];
		this.stats[8] /= 100;
	}
	/**
	 * Sets both the float and int copies so the next update and draw agree.
	 */
	public final void setPosition(int x, int y)
	{
		this.posX = x;
		this.posY = y;
		this.stats[9] = ((int)this.posX);
		this.stats[10] = ((int)this.posY);
	}
	/**
	 * Compares the float distance with the integer goal from reset and scaleGoal.
	 */
	public final boolean hasReachedGoal(){return this.travelled > this.stats[8];}
	public final int getState() {return this.stats[0];}
	public final float getGrowth() {return this.growth;}
	public final int getMaxHealth() {return this.stats[1];}
	public final int getHealth() {return this.stats[2];}
	public final float getTravelled() {return this.travelled;}
	public final float getPosY() {return this.posY;}
	public final float getPosX() {return this.posX;}
	/**
	 * Returns stats[3], the damage that state 3 passes to takeDamage.
	 */
	public final int getAttackRange() {return this.stats[3];}
	public final int[] getPosition() {return new int[] { this.stats[9], this.stats[10] };}
	public final int[] getHitBox() {return this.roleAnim.getRect(0, this.stats[9], this.stats[10]);}
	public final boolean isLow() {return this.stats[10] < 400;}
	public final float getEnergy() {return this.power;}
	public final void addMoney(int i) {this.bonusScore += i;}
	/**
	 * 改变生命值，正数回血，负数受伤
	 */
	public final void changeHealth(int delta)
	{
		// Healing adds the full delta whenever health is below the maximum. Damage is ignored in
		// states 0 and 5 and while invulnerable; otherwise the hit either kills, playing the death
		// animation from frame 0 and entering state 5, or grants fps * 2 updates of
		// invulnerability. Vibration only happens when Settings.moveOn is set.
		if (5 != this.stats[0])
		{
			if (delta > 0)
			{
				if (this.stats[2] < this.stats[1]) {
					this.stats[2] += delta;
				}
			}
			else if (this.invulnTimer <= 0) {
				switch (this.stats[0])
				{
				case 0:
				case 5:
					break;
				default:
					this.stats[2] += delta;
					this.stepCount -= 1;
					if (this.stats[2] <= 0)
					{
						if (Settings.moveOn) {
							MainActivity.getVibrator().vibrate(100L);
						}
						SoundPlayer.play("Sound/RoleDead.mp3");
						this.roleAnim.setAction(4, 0);
						this.timers[5] = 0;
						setState(5);
					}
					else
					{
						if (Settings.moveOn) {
							MainActivity.getVibrator().vibrate(60L);
						}
						SoundPlayer.play("Sound/RoleInjured.mp3");
						this.invulnTimer = (GameEngine.getFps() << 1);
					}
					break;
				}
			}
		}
	}
}
