/*
 * Runs the game on OpenGL: a background thread (run) steps the current scene about 60 times a
 * second, hands it the latest touch and key event and requests a render, and onDrawFrame then
 * draws that scene on the GL thread. Scene changes are deferred: setScreen only records the next
 * scene, and the loop swaps scenes on its next pass, skipping input, update and render on that
 * pass. runOnGlThread queues sprites whose resources must be loaded or released on the GL thread,
 * and it blocks the caller until onDrawFrame marks them handled. Game time leaves out paused
 * spans.
 */
package com.ly.cat.td.screen;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetor.framework.GraphicsGL;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.base.Sprite;
import com.ly.cat.td.util.Settings;
import com.ly.cat.td.util.SoundPlayer;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GameGLView extends GLSurfaceView implements
		GLSurfaceView.Renderer, GameHost, Runnable {
	// Screen shake offsets (x row, y row), consumed from the last index down
	private static final int[][] SHAKE_OFFSETS = new int[][] { { -1, 1, -1, 0, 1, -1, 1, 0 },
			{ -1, 0, 1, -1, 1, 0, -1, 1 } };
	/**
	 * Set by the constructor; every host method acts through it, so calls reach the most recently
	 * built view.
	 */
	private static GameGLView instance = null;
	private static long startTime = 0L;
	private static long pauseStart = 0L;
	private static long pausedTotal = 0L;
	/**
	 * Set when the GL surface is recreated after the loop thread already exists.
	 */
	private boolean needsReload = false;
	private boolean finished = false;
	private boolean paused = false;
	/**
	 * Starts true so that the first loop pass installs the splash scene.
	 */
	private boolean sceneSwitchPending = true;
	private boolean drawEnabled = true;
	private int frameRate = 20;
	private int sleepMs = 1;
	private int frameNumber = 0;
	/**
	 * -1 means no shake; a value n shakes the next n+1 drawn frames, using offsets from index n
	 * down to 0.
	 */
	private int shakeIndex = -1;
	private Thread thread = null;
	/**
	 * runOnGlThread inserts at index 0 and onDrawFrame drains from the end, so requests are
	 * handled oldest first.
	 */
	private Vector pendingResources = new Vector();
	private Vibrator vibrator = null;
	private GraphicsGL gl = null;
	private BaseScreen scene = null;
	private BaseScreen nextScene = null;
	private Paint paint = null;
	private KeyEvent lastKeyEvent = null;
	/**
	 * Holds only the newest touch; the UI thread writes it under this view's lock.
	 */
	private MotionEvent lastTouchEvent = null;

	public GameGLView(MainActivity activity) {
		super(activity);
		instance = this;
		gl = new GraphicsGL(activity);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		gl.setFontSize(Settings.fontSize);
		setKeepScreenOn(true);
		vibrator = MainActivity.getVibrator();

		paint = new Paint();
		paint.setTypeface(Typeface.create("Courier", Typeface.NORMAL));
		paint.setFakeBoldText(true);
		// Records the paint's default size before the configured size replaces it.
		Settings.defaultTextSize = (int) paint.getTextSize();
		paint.setTextSize(Settings.fontSize);

		Settings.fontHeight = gl.getFontHeight();
		Settings.halfFontHeight = Settings.fontHeight >> 1;
		setFocusable(true);

		// instance is already this object here; at 16 ms a pass the loop runs near the reported 60
		// frames per second.
		GameGLView.instance.frameRate = 60;
		GameGLView.instance.sleepMs = 16;

		scene = new SplashScene();
		setScreen(scene);
		startTime = System.currentTimeMillis();
		pausedTotal = 0L;
	}

	@Override
	public final long getTime() {
		// Example: start 1000, now 6000, 1500 paused in total gives 3500 ms of game time.
		return System.currentTimeMillis() - pausedTotal - startTime;
	}

	@Override
	public final void setScreen(BaseScreen screen) {
		// The running scene keeps going until the loop's next pass picks this one up.
		instance.nextScene = screen;
		instance.sceneSwitchPending = true;
	}

	@Override
	public final void runOnGlThread(Sprite sprite, int request) {
		// onDrawFrame loads on 16, releases on 256 and only marks other codes handled; 1 means
		// handled.
		sprite.resState = request;
		System.out.println("dynamicRes = " + sprite.getClass().getName());
		// This must not be called on the GL thread, since the wait below would then stop
		// onDrawFrame from ever running. If interrupted, the wait ends before the sprite is
		// handled.
		instance.pendingResources.add(0, sprite);
		instance.requestRender();
		// Block until the GL thread has handled the resource
		try {
			while (1 != sprite.resState)
				Thread.sleep(200L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void setWaiting(boolean paused) {
		instance.paused = paused;
		if (instance.scene != null) {
			if (paused) {
				pauseStart = System.currentTimeMillis();
				instance.scene.onPause();
			} else {
				if (pauseStart < 1L)
					pauseStart = System.currentTimeMillis();
				// Example: paused at 10000 and resumed at 12500 adds 2500. An unset pauseStart is
				// replaced by now, so it adds 0; while scene is null no pause time is counted.
				pausedTotal += System.currentTimeMillis() - pauseStart;
				instance.scene.onResume();
			}
		}
	}

	@Override
	public final void resume() {
		// Only requests a render; it does not clear the paused flag.
		instance.requestRender();
	}

	@Override
	public final BaseScreen getScreen() {
		return instance.scene;
	}

	@Override
	public final AssetManager getAssets2() {
		return instance.getResources().getAssets();
	}

	@Override
	public final Paint getPaint() {
		return instance.paint;
	}

	@Override
	public final int getFrameRate() {
		return instance.frameRate;
	}

	@Override
	public final void exit() {
		// The loop ends after its current pass and then exits the app.
		instance.finished = true;
	}

	@Override
	public final void finish() {
		final Message message = new Message();
		message.what = 2;
		MainActivity.postMessage(message);
	}

	@Override
	public final void onDrawFrame(GL10 gl10) {
		// A pending reload takes the whole frame, so nothing is drawn that frame. Once finished,
		// frames only release images.
		if (needsReload) {
			gl.reLoadImages();
			needsReload = false;
		} else if (!finished) {
			Sprite sprite = null;
			// Each handled sprite gets state 1, which frees the caller blocked in runOnGlThread.
			for (int i = pendingResources.size() - 1; i >= 0; i--) {
				sprite = (Sprite) pendingResources.get(i);
				System.out.println(sprite.getClass().getName());
				switch (sprite.resState) {
				case 16:
					sprite.loadResources();
					break;

				case 256:
					sprite.releaseResources();
				}
				sprite.resState = 1;
				pendingResources.remove(sprite);
			}
			// A non-null sprite means resources were handled this frame, so the scene is not drawn
			// until the next frame; nothing is drawn either while a switch is pending.
			if ((sprite == null) && (!sceneSwitchPending)) {
				if (shakeIndex >= 0) {
					// Offsets are scaled by 3 pixels; e.g. index 7 translates by (0, 3).
					gl.translate(SHAKE_OFFSETS[0][shakeIndex] * 3, SHAKE_OFFSETS[1][shakeIndex] * 3);
					shakeIndex -= 1;
				} else
					gl.translate(0, 0);
				scene.onDraw(gl);
				gl.update();
			}
		} else
			gl.gcImages();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the newest key event is kept; the loop consumes it.
		lastKeyEvent = event;
		return true;
	}

	@Override
	public final boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
		return true;
	}

	@Override
	public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
		lastKeyEvent = event;
		// Not consumed, so the key goes on to onKeyDown and onKeyUp, where the volume keys act.
		return false;
	}

	@Override
	public final boolean onKeyShortcut(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		lastKeyEvent = event;
		// The event is stored above as well, so the scene still sees volume keys.
		if (KeyEvent.ACTION_UP == event.getAction()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				SoundPlayer.adjustVolume(-SoundPlayer.volumeStep);
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				SoundPlayer.adjustVolume(SoundPlayer.volumeStep);
				break;
			default:
				break;
			}
		}
		return true;
	}

	@Override
	public final void onSurfaceChanged(GL10 gl10, int width, int height) {
		Settings.screenWidth = width;
		Settings.screenHeight = height;
		// Size in real pixels, unlike the fixed 480 by 800 passed at creation.
		MainActivity.getInstance().nativeResize(width, height);
	}

	@Override
	public final void onSurfaceCreated(GL10 gl10, EGLConfig eglconfig) {
		MainActivity.getInstance().nativeInitGL(480, 800);
		// A thread that already exists means the GL context was recreated, so images are reloaded
		// on the next frame instead of starting a second loop.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		} else {
			needsReload = true;
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Maps screen pixels to game units: with scaleX 1.5, x 720 becomes 480.
		event.setLocation(event.getX() / Settings.scaleX, event.getY() / Settings.scaleY);
		// The framework reuses the event after dispatch, so the loop gets a copy.
		synchronized (this) {
			lastTouchEvent = MotionEvent.obtain(event);
		}
		return true;
	}

	@Override
	public final void run() {
		try {
			while (!finished) {
				while (paused)
					Thread.sleep(sleepMs);
				final long t = System.currentTimeMillis();
				frameNumber += 1;
				// The old scene is exited only if its paused flag is set; the new one is entered
				// only when it asks for it.
				if (sceneSwitchPending) {
					BaseScreen newScene = nextScene;
					if (scene != null && scene.paused) {
						scene.exit();
						scene = null;
						System.gc();
					}
					scene = newScene;
					if (newScene.enterOnSwitch) {
						newScene.enter();
					}
					sceneSwitchPending = false;
				} else {
					// Read once, so an event replaced meanwhile does not change mid-pass. A non-up
					// event stays stored and is delivered again on every pass until an up arrives
					// or a newer touch replaces it.
					MotionEvent event = lastTouchEvent;
					if (event != null) {
						int action = event.getAction();
						// The event is not delivered on this pass; next pass it goes out as an up
						// and is then cleared.
						if (action == 7) {
							event.setAction(MotionEvent.ACTION_UP);
						} else {
							scene.onTouch(event);
							// A touch that came in meanwhile stays for the next pass.
							synchronized (this) {
								if (action == MotionEvent.ACTION_UP && lastTouchEvent == event) {
									lastTouchEvent = null;
								}
							}
						}
					}
					if (lastKeyEvent != null) {
						int action = lastKeyEvent.getAction();
						// The scene still receives the back key after finish is requested.
						if (KeyEvent.KEYCODE_BACK == lastKeyEvent.getKeyCode()
								&& KeyEvent.ACTION_UP == action) {
							MainActivity.getGameView().finish();
						}
						scene.onKey(lastKeyEvent);
						// Down events stay and are passed to the scene on every pass while the key
						// is held.
						if (KeyEvent.ACTION_UP == action) {
							lastKeyEvent = null;
						}
					}
					scene.update();
					if (drawEnabled) {
						requestRender();
					}
				}
				// Example: with sleepMs 16 and a 5 ms pass it sleeps 11; a pass of 16 ms or more
				// does not sleep.
				final long delay = sleepMs + t
						- System.currentTimeMillis();
				if (delay > 0L)
					Thread.sleep(delay);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// finished is set here unless an exception ended the loop, so the last frame releases
		// images.
		requestRender();
		MainActivity.exitApp();
	}
}
