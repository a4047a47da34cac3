/*
 * Reads a table of enemy type definitions from a binary asset into the shared static types array,
 * then loads animations and images for only the types a wave lists. load must run before
 * loadSprites, which indexes types directly. Each loadSprites call first frees what every type
 * holds, so only the most recent wave's sprites stay loaded. Neither method guards against calls
 * from more than one thread.
 */
package com.ly.cat.td.game;

import android.opengl.GLES20;

import com.obvetor.framework.GlTools;
import com.obvetor.framework.Image;
import com.ly.cat.td.util.AssetLoader;
import com.ly.cat.td.anim.AnimCache;
import com.ly.cat.td.anim.AnimationData;

import java.io.DataInputStream;
import java.io.IOException;

public final class EnemyType
{
	private byte				bulletId;

	public byte					kind;
	public byte					armor;
	public byte					size;

	public byte					fireRate;
	public float				speed;

	private String				spriteKey;
	private String				imageName;

	public AnimationData		body;
	public AnimationData		bullet;
	public Image[]				frames;

	private byte				count;

	public byte[]				ids;

	public byte[]				counts;

	public static EnemyType[]	types;

	private EnemyType()
	{
		// Four slots, filled with the _1 to _4 images by loadSprites and destroyed and nulled
		// there on the next call.
		frames = new Image[4];
	}

	/**
	 * 非线程安全
	 */
	public final static void load(String strPath)
	{
		DataInputStream dis = null;

		try
		{
			if (types != null) types = null;

			EnemyType type;

			dis = AssetLoader.open(strPath);

			// Record layout: an int count, then per type two UTF strings, three bytes, an int
			// speed, bullet id and fire-rate bytes, a count byte n, then n ids followed by n
			// counts.
			int length = dis.readInt();
			types = new EnemyType[length];

			for (int i = 0; i < length; i++)
			{
				type = new EnemyType();
				type.spriteKey = dis.readUTF();
				type.imageName = dis.readUTF();

				type.kind = dis.readByte();
				type.armor = dis.readByte();
				type.size = dis.readByte();

				type.speed = dis.readInt();
				// Turns the raw int into a per-frame step using the engine's fps: a raw 2000 at 20
				// fps gives 2000 * 20 / 1000 = 40, and 800 / 40 = 20. A zero or negative raw value
				// gives speed 0.
				type.speed = type.speed > 0.0f ? 800.0f / (type.speed * GameEngine.getFps() / 1000.0f) : 0.0f;

				type.bulletId = dis.readByte();
				type.fireRate = dis.readByte();

				int n = type.count = dis.readByte();

				// A zero or negative count byte leaves ids and counts null.
				if (n > 0)
				{
					type.ids = new byte[n];
					type.counts = new byte[n];

					for (int j = 0; j < n; j++)
					{
						type.ids[j] = dis.readByte();
					}

					for (int j = 0; j < n; j++)
					{
						type.counts[j] = dis.readByte();
					}
				}

				EnemyType.types[i] = type;

				type = null;
			}
		}
		catch (IOException io)
		{
			io.printStackTrace();
		}
		finally
		{
			if (dis != null)
			{
				try
				{
					dis.close();
				}
				catch (IOException io)
				{
					io.printStackTrace();
				}
			}
		}
	}

	/**
	 * 非线程安全
	 */
	public static void loadSprites(byte[] levels)
	{
		// 释放所有已加载的精灵
		int i;
		// Requires load to have run, since a null types throws here.
		for (i = 0; i < types.length; i++)
		{
			if (types[i].body != null) AnimCache.release(types[i].body);
			if (types[i].bullet != null) AnimCache.release(types[i].bullet);
			if (types[i].frames != null)
			{
				for (int j = 0; j < types[i].frames.length; j++)
				{
					if (types[i].frames[j] != null)
					{
						types[i].frames[j].destroy();
						types[i].frames[j] = null;
					}
				}
			}

			types[i].body = null;
			types[i].bullet = null;
		}

		EnemyType type;

		// 装载敌人身体动画资源和子弹动画资源
		for (i = 0; i < levels.length; i++)
		{
			// Each entry of levels is an index into types, not into a wave's own list.
			type = types[levels[i]];
			type.body = AnimCache.load(type.spriteKey, type.imageName);

			// A bullet id of zero or less means the type gets no bullet animation.
			if (type.bulletId > 0)
			{
				String bulletName = "MainGame/Bullet/Bullet" + type.bulletId;
				type.bullet = AnimCache.load(bulletName, bulletName);
			}

			// Only type indices below 16 get the four frame images.
			if (levels[i] < 16)
			{
				type.frames[0] = GlTools.createImage(type.imageName + "_1.png", GLES20.GL_LINEAR);
				type.frames[1] = GlTools.createImage(type.imageName + "_2.png", GLES20.GL_LINEAR);
				type.frames[2] = GlTools.createImage(type.imageName + "_3.png", GLES20.GL_LINEAR);
				type.frames[3] = GlTools.createImage(type.imageName + "_4.png", GLES20.GL_LINEAR);
			}
		}
	}
}
