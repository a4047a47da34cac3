/*
 * Runs the rocket sequence as a state machine driven by setState and a per-frame update. State 0
 * parks at the HUD region centre, 1 and 2 fly to the role's x at height 300, 3 hovers under tilt
 * control, and 4 launches carrying the role. setState records the new state only after its switch,
 * so a branch can read the previous state. loadResources must run first, because it allocates the
 * position and durations arrays.
 */
package com.ly.cat.td.game;

import com.obvetor.framework.GraphicsGL;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.base.Sprite;
import com.ly.cat.td.util.SoundPlayer;
import com.ly.cat.td.anim.Animation;
import com.ly.cat.td.anim.AnimationData;
import com.ly.cat.td.screen.MainGameScreen;

public final class Rocket extends Sprite {
	private int state;
	private Animation animation;
	private boolean showFlame;
	private float posX;
	private int[] position;
	private int[] durations;
	/**
	 * While a tilt is held the speed ramps up: the multiplier is (offset+100)/100, rising from
	 * 0.60 to 1.32.
	 */
	private int[] offsets = { -40, -28, -16, -4, 8, 20, 32 };
	private int lastDir = 0;
	private int index;
	private float speed;

	/**
	 * With speed 8 (30 fps), the first tilt frame moves 4.8 pixels and the seventh and later
	 * frames move 10.56. Reversing direction restarts the ramp, and x is clamped to 30..450.
	 */
	private void updatePosition() {
		if (!GameEngine.getInstance().isPaused()) {
			switch (MainActivity.getTilt()) {
			case 1:
				if (lastDir == 1) {
					index++;
					if (index >= offsets.length) {
						index = offsets.length - 1;
					}
				} else {
					index = 0;
					lastDir = 1;
				}
				posX -= speed * (offsets[index] + 100) / 100.f;
				break;
			case 2:
				if (lastDir == 2) {
					index++;
					if (index >= offsets.length) {
						index = offsets.length - 1;
					}
				} else {
					index = 0;
					lastDir = 2;
				}
				posX += speed * (offsets[index] + 100) / 100.f;
				break;
			}
			posX = (posX < 30) ? 30 : (posX > 450 ? 450 : posX);
			position[0] = (int) posX;
		}
	}

	public void reset() {
		// Only the first four duration slots are cleared; durations[4] is set again whenever state
		// 4 is entered.
		for (int iI = 0; iI < 4; iI++) {
			durations[iI] = position[iI] = 0;
		}
		lastDir = 0;
		index = 0;
		setState(0);
	}

	public void setState(int iState) {
		switch (iState) {
		case 0:
			this.showFlame = true;
			int[] iPos = MainGameScreen.getInstance().getHudRegion();
			position[0] = iPos[0] + (iPos[2] >> 1);
			position[1] = iPos[1] + (iPos[3] >> 1);
			animation.setAction(0, 0);
			break;
		case 1:
			durations[1] = GameEngine.getFps();
			showFlame = false;
			iPos = GameEngine.getRole().getPosition();
			position[2] = iPos[0];
			position[3] = 300;
			position[0] = iPos[0];
			// Starting from y 1200, the rocket closes 1/remaining of the gap each frame and
			// reaches (role x, 300) after one second of frames.
			position[1] = 1200;
			animation.setAction(1, -1);
			SoundPlayer.play("Sound/RocketFly.mp3");
			break;
		case 2:
			GameEngine.getRole().setState(0);
			durations[2] = GameEngine.getFps() * 2;
			showFlame = true;
			iPos = GameEngine.getRole().getPosition();
			position[2] = iPos[0];
			position[3] = 300;
			position[0] = iPos[0];
			// state still holds the previous value here, so a rocket parked at the HUD starts from
			// its current height.
			position[1] = state == 0 ? position[1] : 1200;
			animation.setAction(1, -1);
			SoundPlayer.play("Sound/RocketFly.mp3");
			break;
		case 3:
			showFlame = true;
			posX = position[0];
			durations[3] = GameEngine.getFps();
			animation.setAction(1, -1);
			break;
		case 4:
			posX = position[0];
			GameEngine.getRole().setTarget(0, 0);
			showFlame = false;
			durations[4] = animation.getDuration();
			animation.setAction(2, 0);
			// Automatic wave spawning resumes only outside boss mode and only while the game is
			// neither paused nor suspended.
			if (!GameEngine.isBossMode() && !GameEngine.getInstance().isPaused() && !GameEngine.isSuspended()) {
				GameEngine.getWaveController().setAutoSpawn(true);
			}
			break;
		}
		state = iState;
	}

	public void draw(GraphicsGL g) {
		animation.draw(g, position[0], position[1]);
		// When showFlame is set, the role is drawn on the rocket, centred on the top edge of the
		// rocket's rect.
		if (showFlame) {
			int[] iPos = animation.getRect(0, position[0], position[1]);
			GameEngine.getRole().drawAt(g, iPos[0] + (iPos[2] >> 1),
					iPos[1]);
		}
	}

	public void update() {
		int[] iPoint;
		switch (state) {
		case 3:// 浮动状态
			durations[3]--;
			animation.update();
			updatePosition();
			if (durations[3] < 0) {
				// Hovering lasts at least one second. After that, the launch waits until no wave
				// is running or loading, the role has reached its goal and the ground is below max
				// level.
				if (!GameEngine.getWaveController().isWaveRunning() && !GameEngine.getWaveController().isLoading() && GameEngine.getRole().hasReachedGoal() && !GameEngine.getGround().isMaxLevel()) {
					setState(4);
				}
			}
			break;
		case 4:
			durations[4]--;
			// While frames remain, the animation is scrubbed by elapsed time. On the last frame
			// the role is placed at the rect's top centre and switched to state 1. From then on, y
			// grows by 50 each frame.
			if (durations[4] >= 0) {
				if (durations[4] > 0) {
					updatePosition();
					animation.seek(animation.getDuration() - durations[4]);
					break;
				} else {
					iPoint = animation.getRect(0, position[0], position[1]);
					GameEngine.getRole().setPosition(
							iPoint[0] + (iPoint[2] >> 1), iPoint[1]);
					GameEngine.getRole().setState(1);
					animation.setAction(3, 0);
				}
			}
			position[1] += 50;
			break;
		case 1:
			iPoint = animation.getRect(0, position[0], position[1]);
			// Once the top of the rocket's rect is less than the role's y, the role is switched to
			// state 0 and shown on the rocket.
			if (iPoint[1] < GameEngine.getRole().getPosY()) {
				showFlame = true;
				GameEngine.getRole().setState(0);
			}
			animation.update();
			if (durations[1] > 0) {
				// Each frame moves by the gap divided by the remaining frames, using integer
				// division; for example, 900 pixels over 30 frames moves 30. At zero it snaps to
				// the target and starts hovering.
				position[0] += ((position[2] - position[0]) / durations[1]);
				position[1] += ((position[3] - position[1]) / durations[1]);
			} else {
				position[0] = position[2];
				position[1] = position[3];
				GameEngine.getRole().setState(0);
				setState(3);
			}
			durations[1]--;
			break;
		case 2:
			animation.update();
			if (durations[2] > 0) {
				position[0] += ((position[2] - position[0]) / durations[2]);
				position[1] += ((position[3] - position[1]) / durations[2]);
			} else {
				position[0] = position[2];
				position[1] = position[3];
				setState(3);
			}
			durations[2]--;
			break;
		}
	}

	@Override
	public void loadResources() {
		lastDir = 0;
		index = 0;
		durations = new int[5];
		position = new int[4];
		// At multiplier 1 the rocket crosses 480 pixels in two seconds of frames; getFps must be
		// non-zero.
		speed = 480.f / (GameEngine.getFps() << 1);
		String[] sImgPaths = new String[2];
		sImgPaths[0] = "MainGame/Role/TailFlame.png";
		sImgPaths[1] = "MainGame/Role/Rocket" + GameConfig.getValue(11)
				+ ".png";
		animation = new Animation(new AnimationData("MainGame/Role/Rocket.anu",
				sImgPaths, true), 240, 400);
		reset();
	}

	@Override
	public void releaseResources() {
		durations = null;
		position = null;
		animation.release();
		animation = null;
	}

	public int getState() {
		return state;
	}

	public void explode() {
		// Repeated calls do not restart a launch already under way.
		if (state != 4) {
			setState(4);
		}
	}
}
