/*
 * Moves a projectile each frame by its direction multipliers. It removes the projectile when it
 * leaves a 480 by 800 area or touches the role, and on contact it takes the projectile's damage
 * off the role's health. stats holds the type at 0, the damage at 1 and the x and y direction
 * multipliers at 4 and 5. setup must run before update or draw, because setup binds the animation
 * data.
 */
package com.ly.cat.td.game;

import com.obvetor.framework.GraphicsGL;
import com.ly.cat.td.base.Sprite;
import com.ly.cat.td.util.HitTest;
import com.ly.cat.td.anim.Animation;
import com.ly.cat.td.anim.AnimationData;

public final class Projectile extends Sprite {
	private Animation anim;
	private int[] stats;
	private float velX, velY;
	private float x, y;

	@Override
	public void loadResources() {
	}

	@Override
	public void releaseResources() {
	}

	public void destroy() {
		stats = null;
		anim.release();
		anim = null;
	}

	/**
	 * Types 4 and 7 choose animation action 0, 1 or 2 for x direction -1, 0 or 1. Type 6 always
	 * uses action 0, and other types set no action.
	 */
	public void setup(int iType, int iValue, float vx, float vy, int x, int y,
			int iDirX, int iDirY, AnimationData aniData) {
		stats[0] = iType;
		stats[1] = iValue;
		this.velX = vx;
		this.velY = vy;
		this.x = x;
		this.y = y;
		stats[4] = iDirX;
		stats[5] = iDirY;
		anim.setData(aniData);
		int iI = 0;
		switch (iType) {
		case 4:
			iI = 0;
			switch (stats[4]) {
			case -1:
				iI = 0;
				break;
			case 0:
				iI = 1;
				break;
			case 1:
				iI = 2;
				break;
			}
			anim.setAction(iI, -1);
			break;
		case 7:
			iI = 0;
			switch (stats[4]) {
			case -1:
				iI = 0;
				break;
			case 0:
				iI = 1;
				break;
			case 1:
				iI = 2;
				break;
			}
			anim.setAction(iI, -1);
			break;
		case 6:
			anim.setAction(0, -1);
			break;
		}
	}

	public void draw(GraphicsGL g) {
		anim.draw(g, (int) x, (int) y);
	}

	public int[] hitTest(int iPlayX, int iPlayY, int iPlayWidth,
			int iPlayHeight, int iPlayAnchor, int fist) {
		int[] iRec = anim.getRect(0, (int) x, (int) y);
		// The per-frame displacement is passed to the collision test. A hit costs the role
		// stats[1] health and hands the projectile to GameEngine.moveItem(1, 0, this).
		int iX = stats[4] * (int) velX;
		int iY = stats[5] * (int) velY;
		int[] iCnt = HitTest.collide(iPlayX, iPlayY, iPlayWidth, iPlayHeight,
				iPlayAnchor, fist, iRec[0], iRec[1], iRec[2], iRec[3], iX, iY);
		if (iCnt != null) {
			GameEngine.getRole().changeHealth(-stats[1]);
			GameEngine.moveItem(1, 0, this);
		}
		return iCnt;
	}

	public void reset() {
		for (int iI = 0; iI < stats.length; iI++) {
			stats[iI] = 0;
		}
	}

	public void update() {
		anim.update();
		x += stats[4] * velX;
		y += stats[5] * velY;
		if (!HitTest.contains((int) x, (int) y, 0, 0, 480, 800)) {
			GameEngine.moveItem(1, 0, this);
		} else {
			if (HitTest.intersects(anim.getRect(0, (int) x, (int) y), GameEngine
					.getRole().getHitBox())) {
				GameEngine.getRole().changeHealth(-stats[1]);
				GameEngine.moveItem(1, 0, this);
			}
		}
	}

	public Projectile() {
		stats = new int[6];
		anim = new Animation();
	}
}
