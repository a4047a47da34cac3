/*
 * Steps through the waves in ItemDataTable.ITEMS for the current level. A wave's data is loaded,
 * enemies are spawned on a timer into GameEngine's active pool, and once the role travels near the
 * wave's end the remaining enemies dive away. The controller then waits for the active list to
 * empty and loads the next wave on a separate thread. update is called each frame from
 * GameEngine's loop. ITEMS ids are cumulative, so a wave's enemy count is its id minus the
 * previous wave's id.
 */
package com.ly.cat.td.game;

import com.ly.cat.td.MainActivity;
import com.ly.cat.td.base.Sprite;
import com.ly.cat.td.util.RandomUtil;
import com.ly.cat.td.util.Settings;
import com.ly.cat.td.screen.MainGameScreen;

import java.util.Vector;

/**
 * 游戏波次管理器
 */
public final class WaveController extends Sprite implements Runnable
{
	/** 当前波次索引 */
	public int				waveIndex;

	/** 当前波次 */
	public volatile ItemDataTable	level;

	/** 当前波次的敌人类型 */
	private EnemyType[]		enemies;

	private int				enemyCount;
	private int				baseCount;

	/** 等级 */
	private int				levelNumber;

	/** 上次生成敌人的时间 */
	private long			lastSpawnTime;

	private volatile boolean	autoSpawn;

	private boolean			paused;

	private boolean			waveRunning;

	/**
	 * Set before the loader thread starts and cleared at the end of run, so update skips wave
	 * checks while the next wave loads; volatile because both threads use it.
	 */
	private volatile boolean	loading;

	/**
	 * 执行当前波次任务
	 */
	private void startWave(int index)
	{
		this.waveIndex = index;

		if (Settings.useGl)
		{
			// With Settings.useGl, onStart runs later through the game view instead of on the
			// calling thread.
			MainActivity.getGameView().runOnGlThread(this, 16);
		}
		else
		{
			loadResources();
		}
	}

	/**
	 * 尝试升级波次任务
	 */
	private boolean tryAdvanceWave()
	{
		if (GameEngine.isSuspended()) return false;

		// 行驶路程是否到达波次所在的终点
		if ((int) GameEngine.getRole().getTravelled() + 30 > level.id
				&& levelNumber + 1 < ItemDataTable.ITEMS.length)
		{
			waveRunning = true;
			autoSpawn = false;

			GameEngine.getRocket().setState(1);

			Vector vecBullets = GameEngine.getActiveBullets();
			int i, nSize = vecBullets.size();
			for (i = 0; i < nSize; i++)
			{
				((Enemy) vecBullets.get(i)).startDive();
			}

			Vector vecItems = GameEngine.getActiveItems();
			for (i = vecItems.size() - 1; i >= 0; i--)
			{
				// 移回空闲缓存
				GameEngine.moveItem(1, 0, (Projectile) vecItems.get(i));
			}

			return true;
		}

		return false;
	}

	/**
	 * 装载当前关卡的波次与敌人数据
	 */
	public final void loadLevel()
	{
		// GameConfig index 2 picks both data files; a value of 3 loads Data/InfoLevel3.data and
		// Data/InfoEnemy3.data.
		int level = GameConfig.getValue(2);
		ItemDataTable.load("Data/InfoLevel" + level + ".data");
		EnemyType.load("Data/InfoEnemy" + level + ".data");

		reset();
	}

	public final void setPaused(boolean val)
	{
		paused = val;
	}

	/**
	 * 波次结束
	 */
	public final void endWave()
	{
		if (Settings.useGl)
		{
			MainActivity.getGameView().runOnGlThread(this, 256);
		}
		else
		{
			releaseResources();
		}
	}

	/**
	 * 设置是否自动生成敌人
	 */
	public final void setAutoSpawn(boolean val)
	{
		this.autoSpawn = val;
	}

	/**
	 * 初始化进度
	 */
	@Override
	public final void loadResources()
	{
		// 将上一个波次数量作为基数
		if (waveIndex - 1 >= 0)
		{
			// Example: a previous id of 100 and a current id of 250 give enemyCount 150. For wave
			// 0, baseCount keeps the 0 set by reset.
			baseCount = ItemDataTable.ITEMS[waveIndex - 1].id;
		}

		level = ItemDataTable.ITEMS[waveIndex];
		enemyCount = level.id - baseCount;

		enemies = null;
		enemies = new EnemyType[level.count];

		for (int j = 0; j < level.levels.length; j++)
		{
			System.out.println("m_gdl.m_aBytEnemyType[" + j + "] = " + level.levels[j]);
		}

		// loadSprites frees every type's sprites first, so only this wave's types stay loaded.
		EnemyType.loadSprites(level.levels);

		// count must not exceed level.levels.length.
		for (int j = 0; j < level.count; j++)
		{
			enemies[j] = EnemyType.types[level.levels[j]];
		}

		if (GameEngine.getGround() != null)
		{
			GameEngine.getGround().refreshGroundHead();
			GameEngine.getGround().levelDown();

			MainGameScreen.getInstance().addEffect(levelNumber + 1, 240, 400, 2);
		}

		// A positive type marks a boss wave, which turns timed spawning off.
		if (level.type > 0)
		{
			autoSpawn = false;
			GameEngine.getInstance().enterBossMode();
		}
		else if (TutorialScreen.getInstance().isEnabled() || GameEngine.isSuspended())
		{
			autoSpawn = false;
		}
		else
		{
			autoSpawn = true;
		}

		System.gc();
	}

	/**
	 * 释放当前波次
	 */
	@Override
	public final void releaseResources()
	{
		level = null;
		enemies = null;
	}

	/**
	 * 重置进度
	 */
	public final void reset()
	{
		levelNumber = GameConfig.getValue(11);
		baseCount = 0;
		enemyCount = 0;

		// Without Settings.useGl the wave loads inside this call, so the autoSpawn false set below
		// overrides whatever loadResources chose.
		startWave(levelNumber);

		autoSpawn = false;
		paused = false;
		waveRunning = false;
	}

	public final void update()
	{
		if (autoSpawn)
		{
			int nSize;
			long ms = MainActivity.getGameView().getTime();

			// At most one enemy spawns per level.value of game-view time, and only while fewer
			// than level.cost are active; with cost 5, spawning stops at five active enemies.
			if (ms - lastSpawnTime > level.value)
			{
				lastSpawnTime = ms;

				nSize = GameEngine.getActiveBullets().size();
				System.out.println("tmp_nSize = " + nSize);
				if (nSize < level.cost)
				{
					GameEngine.moveBullet(0, 1, GameEngine.reuseBullet());
				}
			}
		}

		if (!loading)
		{
			if (waveRunning)
			{
				// 等待当前波次结束
				if (GameEngine.getActiveBullets().size() <= 0)
				{
					// Reached only once the active list is empty, including the enemies told to
					// dive in tryAdvanceWave.
					++levelNumber;

					loading = true;
					waveRunning = false;

					// 准备下一波
					new Thread(this).start();
				}
			}
			else
			{
				tryAdvanceWave();
			}
		}
	}

	public final boolean isPaused()
	{
		return paused;
	}

	public final boolean isWaveRunning()
	{
		return waveRunning;
	}

	public final boolean isLoading()
	{
		return loading;
	}

	/**
	 * @return the levelNumber
	 */
	public final int getLevelNumber()
	{
		return levelNumber;
	}

	public final int getEnemyCount()
	{
		return enemyCount;
	}

	// 按概率随机选择敌人类型
	public final int pickEnemyType()
	{
		// amounts are cumulative thresholds out of 100: with {40, 70, 100}, a roll of 55 picks
		// level.levels[1]. A roll past every threshold returns type 0.
		byte type = 0;
		int nRand = RandomUtil.nextInt(100);
		byte[] aAmount = level.amounts;

		for (int i = 0; i < aAmount.length; i++)
		{
			if (nRand < aAmount[i])
			{
				type = level.levels[i];
				break;
			}
		}

		return type;
	}

	@Override
	public final void run()
	{
		startWave(levelNumber);
		GameEngine.getGround().catchUpLava();
		GameEngine.getGround().updateLavaSpeed(levelNumber);

		// Example: a GameConfig index 11 of 3 gives an offset of 120, passed as raiseLava(-120).
		int nOffset = GameConfig.getValues()[11] * 40;
		GameEngine.getGround().raiseLava(-nOffset);

		loading = false;
	}
}
