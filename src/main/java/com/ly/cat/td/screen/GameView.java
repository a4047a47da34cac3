/*
 * Runs the game by drawing on a SurfaceView canvas: a background thread steps the current scene 20
 * times a second, hands it the newest touch and key event and then draws the frame itself. Each
 * frame is drawn into a fixed 480 by 800 bitmap that is then scaled onto the surface, with an
 * optional shake offset. Scene changes, input handling and pause timing work as in the OpenGL
 * view, but runOnGlThread does nothing, so no resources are queued here. The loop thread starts on
 * the first surfaceCreated.
 */
package com.ly.cat.td.screen;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obvetor.framework.GlTools;
import com.obvetor.framework.g2d.Graphics;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.base.Sprite;
import com.ly.cat.td.util.Settings;
import com.ly.cat.td.util.SoundPlayer;

import java.util.Vector;

public final class GameView extends SurfaceView implements
		SurfaceHolder.Callback, GameHost, Runnable {
	// Screen shake offsets (x row, y row), consumed from the last index down
	private static final int[][] SHAKE_OFFSETS = new int[][] { { -1, 1, -1, 0, 1, -1, 1, 0 },
			{ -1, 0, 1, -1, 1, 0, -1, 1 } };
	/**
	 * Scenes always draw at this logical size; drawFrame scales the result to the screen.
	 */
	private static final Bitmap frameBuffer = Bitmap.createBitmap(480, 800,
			Bitmap.Config.ARGB_8888);
	private static final Canvas frameCanvas = new Canvas(frameBuffer);
	private static final Matrix frameMatrix = new Matrix();
	/**
	 * Set by the constructor; every host method acts through it.
	 */
	private static GameView instance = null;
	private static long startTime = 0L;
	/**
	 * pauseStart and pausedTotal let getTime leave out paused spans.
	 */
	private static long pauseStart = 0L;
	private static long pausedTotal = 0L;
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
	 * -1 means no shake; a value n shakes the next n+1 frames, from index n down to 0.
	 */
	private int shakeIndex = -1;
	private Thread thread = null;
	private Vector pendingEvents = new Vector();
	private Vibrator vibrator = null;
	private Graphics graphics = null;
	private SurfaceHolder holder = null;
	private BaseScreen scene = null;
	private BaseScreen nextScene = null;
	private Canvas lockedCanvas = null;
	private Paint paint = null;
	private KeyEvent lastKeyEvent = null;
	/**
	 * Holds only the newest touch; the UI thread writes it under this view's lock.
	 */
	private MotionEvent lastTouchEvent = null;
	public static boolean enabled = false;

	public GameView(MainActivity activity) {
		super(activity);
		instance = this;
		setKeepScreenOn(true);
		vibrator = MainActivity.getVibrator();

		paint = new Paint();
		paint.setTypeface(Typeface.create("Courier", Typeface.NORMAL));
		paint.setFakeBoldText(true);
		// Records the paint's default size before the configured size replaces it.
		Settings.defaultTextSize = (int) paint.getTextSize();
		paint.setTextSize(Settings.fontSize);

		graphics = new Graphics(null);
		graphics.setPaint(paint);
		Settings.fontHeight = graphics.getFontHeight();
		Settings.halfFontHeight = Settings.fontHeight >> 1;

		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);

		// 50 ms per frame gives the 20 frames per second reported by getFrameRate().
		GameView.instance.frameRate = 20;
		GameView.instance.sleepMs = 50;

		scene = new SplashScene();
		setScreen(scene);
		startTime = System.currentTimeMillis();
		pausedTotal = 0L;
	}

	private void drawFrame() {
		// lockCanvas gives null while the surface is not ready; that frame is then skipped and the
		// shake does not advance.
		lockedCanvas = holder.lockCanvas();
		if (lockedCanvas != null) {
			graphics.setCanvas(frameCanvas);
			// Clears the bitmap so nothing is left from the previous frame.
			GlTools.fillScreen(graphics, -16777216);
			scene.onDraw(graphics);
			int shakeX = 0;
			int shakeY = 0;
			if (shakeIndex >= 0) {
				shakeX = SHAKE_OFFSETS[0][shakeIndex] * 3;
				shakeY = SHAKE_OFFSETS[1][shakeIndex] * 3;
				shakeIndex -= 1;
			}
			frameMatrix.reset();
			// The translation is applied after scaling, so the shake is in screen pixels: with
			// scale 1.5 a shake of 3 still moves 3 pixels.
			frameMatrix.setScale(Settings.scaleX, Settings.scaleY);
			frameMatrix.postTranslate(shakeX, shakeY);
			lockedCanvas.drawBitmap(GameView.frameBuffer, frameMatrix, paint);
			// Must pair with the lockCanvas above for the frame to appear.
			holder.unlockCanvasAndPost(lockedCanvas);
		}
	}

	@Override
	public final long getTime() {
		// Example: start 1000, now 6000, 1500 paused in total gives 3500 ms.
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
				// Example: paused at 10000 and resumed at 12500 adds 2500; an unset pauseStart
				// adds 0.
				pausedTotal += System.currentTimeMillis() - pauseStart;
				instance.scene.onResume();
			}
		}
	}

	@Override
	public final void resume() {
		// Draws one frame directly on the calling thread; it does not clear the paused flag.
		instance.drawFrame();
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
		// The loop ends after its current pass, then the app exits.
		instance.finished = true;
	}

	@Override
	public final void finish() {
		final Message message = new Message();
		message.what = 2;
		MainActivity.postMessage(message);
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
	public final boolean onTouchEvent(MotionEvent event) {
		// Maps screen pixels to the 480 by 800 bitmap: with scaleY 1.6, y 1280 becomes 800.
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
				if (sceneSwitchPending) {
					BaseScreen newScene = nextScene;
					// The old scene is exited only if its paused flag is set; this pass does no
					// input, update or draw.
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
					// Read once; a non-up event stays and is delivered on every pass until an up
					// arrives or a newer touch replaces it.
					MotionEvent event = lastTouchEvent;
					if (event != null) {
						int action = event.getAction();
						// An action-7 event is not delivered this pass. It is turned into action
						// 1 and delivered on the next pass, then cleared.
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
						if (KeyEvent.KEYCODE_BACK == lastKeyEvent.getKeyCode()
								&& KeyEvent.ACTION_UP == action) {
							// The scene still receives the back key after finish is requested.
							MainActivity.getGameView().finish();
						}
						scene.onKey(lastKeyEvent);
						// Down events stay stored and reach the scene on every pass while the key
						// is held.
						if (KeyEvent.ACTION_UP == action) {
							lastKeyEvent = null;
						}
					}
					scene.update();
					if (drawEnabled) {
						drawFrame();
					}
				}
				// Example: a 20 ms pass with sleepMs 50 sleeps 30; a pass of 50 ms or more does
				// not sleep.
				final long delay = sleepMs + t
						- System.currentTimeMillis();
				if (delay > 0L)
					Thread.sleep(delay);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after exit() or any exception.
		MainActivity.exitApp();
	}

	@Override
	public final void surfaceChanged(SurfaceHolder surfaceHolder,
			int format, int width, int height) {
	}

	@Override
	public final void surfaceCreated(SurfaceHolder surfaceHolder) {
		// Later surface creations reuse the running loop.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}
}
