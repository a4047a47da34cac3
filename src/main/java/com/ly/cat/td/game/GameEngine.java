/*
 * Runs the game world on its own thread: init builds the shared scenes, the wave controller and
 * three object pools, then starts a thread whose run loop updates everything at a fixed frame rate
 * until stop clears running, after which run tears the scenes and pools down. render runs on
 * another thread and draws snapshots of the active lists. Each pool is an array of three Vectors,
 * where slot 0 holds idle objects and slot 1 active ones; objects are fetched from slot 0 and
 * shifted between slots with the move methods. All of this state is static and reached through the
 * single instance.
 */
package com.ly.cat.td.game;

import com.obvetor.framework.GraphicsGL;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.base.Sprite;
import com.ly.cat.td.util.Settings;
import com.ly.cat.td.util.SoundPlayer;
import com.ly.cat.td.anim.AnimCache;

import java.util.Vector;

/**
 * 游戏引擎
 */
public final class GameEngine extends Sprite implements Runnable
{
	private static SkillShopScene	skillShop;

	/** 任务控制 */
	private static WaveController	waveController;

	/** 地图（地面） */
	private static GroundScene		ground;

	private static RoleActor		role;

	private static Rocket			rocket;

	private static BossStage		bossStage;

	/** 对象缓存列表：索引 0 为空闲缓存，索引 1 为活动列表 */
	private static Vector[]			bulletLists;

	private static Vector[]			effectLists;
	private static Vector[]			itemLists;
	/**
	 * Created eagerly; the private constructor keeps it the only instance.
	 */
	private static final GameEngine	instance	= new GameEngine();

	private boolean					ready		= true;
	/**
	 * Read on every pass of the engine loop; volatile so a write from another thread ends or
	 * pauses the loop.
	 */
	private volatile boolean		running		= false;
	private volatile boolean		paused		= false;
	private boolean					bossMode	= false;

	private boolean					suspended	= false;

	private Thread					thread;
	private int[]					timers;
	private int						fps			= 20;
	/**
	 * Computed once from the initial fps: 1000 / 20 = 50 ms per frame.
	 */
	private int						frameDelay	= 1000 / fps;

	private GameEngine()
	{

	}

	public final static Enemy obtainBullet(int type)
	{
		final byte RESERVED = 0;
		// Leaves the bullet in the idle list for the caller to move with moveBullet; unlike
		// reuseBullet it sets the type instead of calling reset.
		if (bulletLists[RESERVED].size() <= 0) bulletLists[RESERVED].add(new Enemy());

		Enemy bullet = (Enemy) bulletLists[RESERVED].get(0);
		bullet.setType(type);

		return bullet;
	}

	public final static void moveEffect(int srcIndex, int destIndex, PropItem item)
	{
		boolean isRemoved = false;

		// The remove is retried until it succeeds and only then is the item appended, so the item
		// must already be in the source list when this is called.
		while (true)
		{
			if (isRemoved)
			{
				if (effectLists[destIndex].add(item)) break;
			}
			else
			{
				isRemoved = effectLists[srcIndex].remove(item);
			}
		}
	}

	/**
	 * 不同缓存间移动敌人
	 * 
	 * @param srcIndex
	 *            缓存源的缓存索引
	 * @param destIndex
	 *            缓存目的的缓存索引
	 * @param bullet
	 *            敌人
	 */
	public final static void moveBullet(int srcIndex, int destIndex, Enemy bullet)
	{
		boolean isRemoved = false;

		// Same remove-then-add order as moveEffect.
		while (true)
		{
			if (isRemoved)
			{
				if (bulletLists[destIndex].add(bullet)) break;
			}
			else
			{
				isRemoved = bulletLists[srcIndex].remove(bullet);
			}
		}
	}

	/**
	 * 不同缓存间移动对象
	 * 
	 * @param srcIndex
	 *            缓存源的缓存索引
	 * @param destIndex
	 *            缓存目的的缓存索引
	 * @param item
	 *            对象
	 */
	public final static void moveItem(int srcIndex, int destIndex, Projectile item)
	{
		boolean isRemoved = false;

		// Same pattern; tryAdvanceWave uses it to send active items back to slot 0.
		while (true)
		{
			if (isRemoved)
			{
				if (itemLists[destIndex].add(item)) break;
			}
			else
			{
				isRemoved = itemLists[srcIndex].remove(item);
			}
		}
	}

	public final static void setSuspended(boolean isSuspended)
	{
		instance.suspended = isSuspended;
	}

	public static GameEngine getInstance()
	{
		return instance;
	}

	public static WaveController getWaveController()
	{
		return waveController;
	}

	public static SkillShopScene getSkillShop()
	{
		return skillShop;
	}

	public static GroundScene getGround()
	{
		return ground;
	}

	public static RoleActor getRole()
	{
		return role;
	}

	public static Rocket getRocket()
	{
		return rocket;
	}

	/** 返回活动列表 */
	public final static Vector getActiveBullets()
	{
		// Slot 1 is the list that run updates and render draws.
		return bulletLists[1];
	}

	public final static Vector getActiveEffects()
	{
		return effectLists[1];
	}

	public final static Vector getActiveItems()
	{
		return itemLists[1];
	}

	/** 从空闲缓存取出对象并重置 */
	public final static Enemy reuseBullet()
	{
		final byte LAUNCH = 0;
		// The object stays in the idle list until moved, as WaveController does with moveBullet(0,
		// 1, ...); calling this twice without moving returns the same object.
		if (bulletLists[LAUNCH].size() <= 0) bulletLists[LAUNCH].add(new Enemy());

		Enemy bullet = (Enemy) bulletLists[LAUNCH].get(0);
		bullet.reset();

		return bullet;
	}

	public final static PropItem obtainEffect()
	{
		final byte LAUNCH = 0;
		if (effectLists[LAUNCH].size() <= 0) effectLists[LAUNCH].add(new PropItem());

		PropItem item = (PropItem) effectLists[LAUNCH].get(0);
		item.reset();

		return item;
	}

	public final static Projectile obtainItem()
	{
		final byte LAUNCH = 0;
		if (itemLists[LAUNCH].size() <= 0) itemLists[LAUNCH].add(new Projectile());

		Projectile projectile = (Projectile) itemLists[LAUNCH].get(0);
		projectile.reset();

		return projectile;
	}

	public final static boolean isSuspended()
	{
		return instance.suspended;
	}

	public final static BossStage getBossStage()
	{
		return bossStage;
	}

	public final static boolean isBossMode()
	{
		return instance.bossMode;
	}

	public final static int getFps()
	{
		return instance.fps;
	}

	public final void init()
	{
		timers = new int[3];

		skillShop = new SkillShopScene();

		waveController = new WaveController();
		// Without Settings.useGl the first wave loads inside this call, before ground is assigned
		// below, so that wave's ground refresh and effect are skipped.
		waveController.loadLevel();

		ground = new GroundScene();
		ground.requestLoad();

		role = new RoleActor();
		role.requestLoad();

		rocket = new Rocket();

		// With Settings.useGl, rocket init is posted to the game view instead of being called
		// here.
		if (Settings.useGl)
		{
			MainActivity.getGameView().runOnGlThread(rocket, 16);
		}
		else
		{
			rocket.loadResources();
		}

		ground.resetLava();

		// bossStage survives clearAll and is nulled only by run's teardown, so it is created only
		// when missing.
		if (bossStage == null)
		{
			bossStage = new BossStage();
			bossStage.init();
		}

		final byte TYPES = 3;
		int index;

		// Slot 2 of each pool is only ever emptied, by clearAll and the teardown in run.
		bulletLists = new Vector[TYPES];
		for (index = 0; index < TYPES; index++)
			bulletLists[index] = new Vector();

		effectLists = new Vector[TYPES];
		for (index = 0; index < TYPES; index++)
			effectLists[index] = new Vector();

		itemLists = new Vector[TYPES];
		for (index = 0; index < TYPES; index++)
			itemLists[index] = new Vector();

		// Set before the thread starts so the loop does not exit on its first check.
		running = true;
		thread = new Thread(instance);
		thread.start();

		ready = false;
	}

	public final void render(GraphicsGL graphics)
	{
		ground.drawBackground(graphics);

		if (bossMode) bossStage.draw(graphics);

		// Lists are copied to arrays first because the engine thread changes them during
		// rendering. The draw order sets the layering: background, boss, effects, enemies, role,
		// rocket, projectiles, map foreground layers, then the tutorial on top.
		PropItem[] effects = new PropItem[effectLists[1].size()];
		// toArray fills the presized array when the list still fits and returns a new one if it
		// grew, hence the reassignment; if the list shrank, the slot after the last element is
		// null, hence the null checks.
		effects = (PropItem[]) effectLists[1].toArray(effects);

		for (int i = 0; i < effects.length; i++)
		{
			if (effects[i] != null) effects[i].render(graphics);
		}

		Enemy[] bullets = new Enemy[bulletLists[1].size()];
		bullets = (Enemy[]) bulletLists[1].toArray(bullets);

		for (int i = 0; i < bullets.length; i++)
		{
			if (bullets[i] != null) bullets[i].draw(graphics);
		}

		role.draw(graphics);
		rocket.draw(graphics);

		Projectile[] projectiles = new Projectile[itemLists[1].size()];
		projectiles = (Projectile[]) itemLists[1].toArray(projectiles);

		for (int i = 0; i < projectiles.length; i++)
		{
			if (projectiles[i] != null) projectiles[i].draw(graphics);
		}

		ground.drawParticles(graphics);
		ground.drawMagma(graphics);
		ground.drawFront(graphics);
		ground.drawTip(graphics);

		TutorialScreen.getInstance().render(graphics);
	}

	public final void setPaused(boolean val)
	{
		paused = val;
	}

	public final void stop()
	{
		// Clearing running makes run leave its loop after the current frame and release
		// everything; the other flags return to their defaults.
		paused = false;
		running = false;
		bossMode = false;
		suspended = false;
	}

	@Override
	public final void loadResources()
	{

	}

	@Override
	public final void releaseResources()
	{

	}

	public final void clearAll()
	{
		int index;
		waveController.reset();
		ground.reset();
		role.reset();
		rocket.reset();
		ground.resetLava();

		// Empties all three slots of each pool, releasing each object; walking from the end keeps
		// remove(j) from shifting entries not yet visited.
		for (index = 0; index < 3; index++)
		{
			for (int j = bulletLists[index].size() - 1; j >= 0; j--)
			{
				((Enemy) bulletLists[index].get(j)).release();
				bulletLists[index].remove(j);
			}
		}

		for (index = 0; index < 3; index++)
		{
			for (int j = effectLists[index].size() - 1; j >= 0; j--)
			{
				((PropItem) effectLists[index].get(j)).release();
				effectLists[index].remove(j);
			}
		}

		for (index = 0; index < 3; index++)
		{
			for (int j = itemLists[index].size() - 1; j >= 0; j--)
			{
				((Projectile) itemLists[index].get(j)).releaseResources();
				itemLists[index].remove(j);
			}
		}

		paused = false;
		// Also switches the music back to the main track, even when no boss stage was active.
		exitBossMode();
		System.gc();
	}

	public final boolean isPaused()
	{
		return paused;
	}

	public final void enterBossMode()
	{
		SoundPlayer.stopMusic("Music/MainGame.mp3");
		SoundPlayer.playMusic("Music/BossBack.mp3");

		// Recreated here because run's teardown nulls bossStage.
		if (bossStage == null)
		{
			bossStage = new BossStage();
			bossStage.init();
		}

		bossStage.reset();
		bossMode = true;
	}

	public final void exitBossMode()
	{
		SoundPlayer.playMusic("Music/MainGame.mp3");
		SoundPlayer.stopMusic("Music/BossBack.mp3");

		bossMode = false;
	}

	@Override
	public final void run()
	{
		int index;

		try
		{
			long ms = 0;

			while (running)
			{
				ms = System.currentTimeMillis();

				if (!paused)
				{
					final TutorialScreen tutorial = TutorialScreen.getInstance();

					tutorial.update();

					// The world advances only when the tutorial reports canAdvance false and the
					// wave controller's isPaused returns true; otherwise only the tutorial updates
					// this frame.
					if (!tutorial.canAdvance() && waveController.isPaused())
					{
						waveController.update();
						ground.update();
						rocket.update();

						if (!tutorial.isHeroNeeded()) role.update();

						if (bossMode) bossStage.update();

						Enemy bullet;
						Vector vecBullets = bulletLists[1];

						// Walking from the end keeps indices valid if an update removes the
						// current entry from the active list.
						for (index = vecBullets.size() - 1; index >= 0; index--)
						{
							bullet = (Enemy) vecBullets.get(index);
							bullet.update();
						}

						PropItem propItem;
						Vector vecEffects = effectLists[1];

						for (index = vecEffects.size() - 1; index >= 0; index--)
						{
							propItem = (PropItem) vecEffects.get(index);
							propItem.update();
						}

						Projectile item;
						Vector vecItems = itemLists[1];

						for (index = vecItems.size() - 1; index >= 0; index--)
						{
							item = (Projectile) vecItems.get(index);
							item.update();
						}
					}
				}

				// Sleeps for what is left of the frame: an update taking 12 ms of a 50 ms frame
				// sleeps 38 ms, and an overrun skips the sleep.
				if ((ms = frameDelay + ms - System.currentTimeMillis()) > 0)
				{
					Thread.sleep(ms);
				}
			}

			// After stop, every scene is released and nulled here, so init must run again before
			// render or the static getters are used.
			skillShop.release();
			skillShop = null;

			waveController.endWave();
			waveController = null;

			ground.requestUnload();
			ground = null;

			role.requestRelease();
			role = null;

			// The same Settings.useGl split as in init, posting with 256 instead of calling
			// release directly.
			if (Settings.useGl)
			{
				MainActivity.getGameView().runOnGlThread(rocket, 256);
			}
			else
			{
				rocket.releaseResources();
			}
			rocket = null;

			bossStage.release();
			bossStage = null;

			for (index = 0; index < 3; index++)
			{
				for (int j = bulletLists[index].size() - 1; j >= 0; j--)
				{
					((Enemy) bulletLists[index].get(j)).release();
					bulletLists[index].remove(j);
				}

				bulletLists[index] = null;
			}

			for (index = 0; index < 3; index++)
			{
				for (int j = effectLists[index].size() - 1; j >= 0; j--)
				{
					((PropItem) effectLists[index].get(j)).release();
					effectLists[index].remove(j);
				}

				effectLists[index] = null;
			}

			for (index = 0; index < 3; index++)
			{
				for (int j = itemLists[index].size() - 1; j >= 0; j--)
				{
					((Projectile) itemLists[index].get(j)).releaseResources();
					itemLists[index].remove(j);
				}

				itemLists[index] = null;
			}

			bulletLists = null;
			itemLists = null;
			// Drops all cached animations, including those EnemyType.loadSprites loaded.
			AnimCache.clear();
			System.gc();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
