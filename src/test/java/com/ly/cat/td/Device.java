/*
 * Plays the phone under Robolectric so tests can start MainActivity, feed it touches, keys, tilt
 * and dialog clicks, and read back what it drew. start() first resets process-wide statics by
 * reflection, so each run begins like a new process. The shadowed holder gives the game a Canvas
 * over one bitmap; each post copies that bitmap under a lock and bumps a frame counter, which the
 * waiting helpers poll. pause() advances the main looper in 10 ms slices while real time passes,
 * so game threads and posted messages both make progress. stop() ends the game and engine threads.
 */
package com.ly.cat.td;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ly.cat.td.game.GameConfig;
import com.ly.cat.td.screen.BaseScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the device's part for the game under Robolectric: a 480x800 surface that really draws,
 * touches, keys, tilt and the main looper turning. Tests and Play drive the game through it.
 */
public final class Device {

	/** What the game draws on the surface; the last frame posted is kept. */
	private static final Bitmap surface = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
	/**
	 * Written only whole, under its own lock, so frame() copies a finished post and not one being
	 * drawn.
	 */
	private static final Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
	/**
	 * Posts since resetProcess. Volatile because the game thread increments it while test code
	 * polls it.
	 */
	private static volatile int frames;

	/** A SurfaceView whose holder hands out a Canvas over a 480x800 bitmap, as a device's does. */
	@Implements(SurfaceView.class)
	public static class SurfaceShadow extends ShadowSurfaceView {
		/**
		 * Each view keeps its own Holder, so start() can find the callbacks the game registered on
		 * it.
		 */
		private final Holder holder = new Holder();

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/**
	 * Only records callbacks and never calls them; start() fires them by hand. Size and format
	 * requests are accepted and ignored.
	 */
	static final class Holder implements SurfaceHolder {
		final List<Callback> callbacks = new ArrayList<Callback>();

		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		public Canvas lockCanvas() {
			// Every lock wraps the same bitmap, so anything the game doesn't redraw stays from
			// earlier frames.
			return new Canvas(surface);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (frame) {
				// Runs on the posting thread; frames is bumped inside the lock, after the copy, so
				// a waiter that sees the new count finds the picture in place.
				new Canvas(frame).drawBitmap(surface, 0, 0, null);
				frames++;
			}
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, 480, 800);
		}

		public Surface getSurface() {
			// No real Surface exists, so callers get null.
			return null;
		}
	}

	public final MainActivity activity;
	private final ActivityController<MainActivity> controller;

	private Device(ActivityController<MainActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/**
	 * Builds MainActivity as Android does (create, start, resume), gives the game view its
	 * surface, which starts the game loop, and waits for the first frame.
	 */
	public static Device start() {
		// Must run before the activity is built, so nothing from an earlier test carries over.
		resetProcess();
		Context context = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Adds the accelerometer before create, so the default sensor tilt() looks up exists.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Tracks last a day: each loop of a looping player under the shadow schedules its events
		// twice, so a short track would flood the main looper with messages.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		// visible() attaches the window, so touch and key dispatch reach the views.
		controller.create().start().resume().visible();
		Device device = new Device(controller);
		// Relies on the game view being a SurfaceView whose holder is this shadow's Holder;
		// otherwise the cast throws.
		Holder holder = (Holder) ((SurfaceView) MainActivity.getGameView()).getHolder();
		// Iterates over a copy, so a callback that adds or removes callbacks doesn't break the
		// loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.callbacks)) {
			callback.surfaceCreated(holder);
			// Reports the 480x800 size of the backing bitmap.
			callback.surfaceChanged(holder, 0, 480, 800);
		}
		// Throws AssertionError if no frame is posted within 5 seconds.
		device.waitFor(() -> frames > 0, 5000);
		return device;
	}

	/** A new process: the statics an app keeps for the life of its process start over. */
	private static void resetProcess() {
		try {
			set(MainActivity.class, "instance", null);
			set(MainActivity.class, "canvasView", null);
			set(com.ly.cat.td.game.TutorialScreen.class, "instance", null);
			set(com.ly.cat.td.screen.GameView.class, "pauseStart", 0L);
			// The constructor is private; a fresh instance replaces the singleton left by the last
			// run.
			Constructor<GameConfig> config = GameConfig.class.getDeclaredConstructor();
			config.setAccessible(true);
			GameConfig.instance = config.newInstance();
		} catch (Exception e) {
			// A renamed or missing field fails the test at once rather than leaving stale state.
			throw new RuntimeException(e);
		}
		// Reset last, so start() waits for this run's first frame.
		frames = 0;
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** A player who has finished the tutorial: save.wx says so (enabled false, completed). */
	public static void tutorialDone() {
		try (java.io.DataOutputStream out = new java.io.DataOutputStream(
				RuntimeEnvironment.getApplication().openFileOutput("save.wx", Context.MODE_PRIVATE))) {
			// Writes three booleans in this order, replacing any earlier file in the app's private
			// storage.
			out.writeBoolean(false);
			out.writeBoolean(false);
			out.writeBoolean(true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A player who has signed in today: SAVE_SIGN keeps today's date. */
	public static void signedToday() {
		java.util.Calendar today = java.util.Calendar.getInstance();
		// Calendar fields 1, 2 and 5 are YEAR, the zero-based MONTH and DAY_OF_MONTH. commit()
		// writes before returning.
		RuntimeEnvironment.getApplication().getSharedPreferences("SAVE_SIGN", 0).edit()
				.putInt("DATE_YEAR", today.get(1)).putInt("DATE_MONTH", today.get(2))
				.putInt("DATE_DAY", today.get(5)).commit();
	}

	/** The app goes to the background, as when the home key is pressed. */
	public void background() {
		controller.pause();
		// The wait lets messages posted by onPause run before the test goes on.
		pause(200);
	}

	public void foreground() {
		controller.resume();
		pause(200);
	}

	/** The activity is rebuilt, as after a configuration change its manifest doesn't list. */
	public MainActivity recreate() {
		controller.recreate();
		pause(200);
		// The old activity field still points at the destroyed instance, so callers should use the
		// one returned.
		return controller.get();
	}

	/** The music track is playing. */
	public static boolean playing(String track) {
		// Reads SoundPlayer's private map directly, without its lock; an unknown track gives
		// false.
		android.media.MediaPlayer player = ((java.util.Map<String, android.media.MediaPlayer>) field(
				com.ly.cat.td.util.SoundPlayer.class, "music")).get(track);
		return player != null && player.isPlaying();
	}

	static Object field(Class<?> type, String name) {
		return field(type, null, name);
	}

	/** Sets a field of an object of the game, as the game itself would. */
	public static void set(Object owner, String name, Object value) {
		try {
			// getDeclaredField looks only at the object's own runtime class, so a field declared
			// in a superclass is not found and throws.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A field of an object of the game, read as the game left it. */
	public static Object field(Object owner, String name) {
		return field(owner.getClass(), owner, name);
	}

	/**
	 * owner is null for static fields.
	 */
	private static Object field(Class<?> type, Object owner, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Ends the app's threads, the game loop and the world's, as the end of its process does. */
	public void stop() {
		if (MainActivity.getGameView() != null) {
			// exit() is called first so the loop can end; the join then waits for its thread.
			MainActivity.getGameView().exit();
			join((Thread) field(MainActivity.getGameView(), "thread"));
		}
		com.ly.cat.td.game.GameEngine engine = com.ly.cat.td.game.GameEngine.getInstance();
		engine.stop();
		// Looks the field up on GameEngine itself, so it is found even if the instance is a
		// subclass.
		join((Thread) field(com.ly.cat.td.game.GameEngine.class, engine, "thread"));
		// Lets messages posted during shutdown run on the main looper.
		pause(100);
	}

	private static void join(Thread thread) {
		try {
			if (thread != null) {
				// Waits at most 5 seconds and returns even if the thread is still alive.
				thread.join(5000);
			}
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set for the caller.
			Thread.currentThread().interrupt();
		}
	}

	/** Lets the game run for ms, turning the main looper meanwhile. */
	public void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Runs at least one slice even for ms 0. pause(200) is about 20 slices of 10 ms on both
		// clocks.
		do {
			// The main looper's clock moves on with the game's, so delayed messages come due.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			sleep(10);
		} while (System.currentTimeMillis() < end);
		// A last idle runs whatever became due during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public interface Condition {
		boolean holds();
	}

	/** Lets the game run until the condition holds; fails after ms. */
	public void waitFor(Condition condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before each wait, and again every 20 ms or so. It throws
		// AssertionError once more than ms has passed.
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			pause(20);
		}
	}

	public void waitForScreen(Class<? extends BaseScreen> type, long ms) {
		waitFor(() -> type.isInstance(screen()), ms);
		// After the screen appears, it runs 300 ms more before returning.
		pause(300);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public BaseScreen screen() {
		// null before the game view exists or after it is gone.
		return MainActivity.getGameView() == null ? null : MainActivity.getGameView().getScreen();
	}

	/** One touch event in the 480x800 game space, delivered as a device delivers it. */
	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Metastate 0. x and y go to the view as they are, which matches the game space because
		// the surface is 480x800.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// Taken before dispatch, so the wait counts only frames after the touch.
		int drawn = frames;
		((SurfaceView) MainActivity.getGameView()).dispatchTouchEvent(event);
		// The loop takes the touch on its next pass; three frames on, that pass has surely finished.
		waitFor(() -> frames >= drawn + 3, 3000);
		pause(20);
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the centre of a rect {x, y, w, h}. */
	public void tap(int[] rect) {
		// For {100, 200, 80, 40} this taps 140, 220; division rounds down.
		tap(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
	}

	/** Presses and releases a key. */
	public void key(int code) {
		key(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		// Holds the key 120 ms between down and up, then lets the game react for 200 ms.
		pause(120);
		key(new KeyEvent(KeyEvent.ACTION_UP, code));
		pause(200);
	}

	/** As the input pipeline delivers a key: first before the IME, then, unless taken, to the window. */
	private void key(KeyEvent event) {
		android.view.View window = activity.getWindow().getDecorView();
		// true from the pre-IME pass means the event was taken there, so the window doesn't see
		// it.
		if (!window.dispatchKeyEventPreIme(event)) {
			window.dispatchKeyEvent(event);
		}
	}

	/** Holds the phone tilted: x beyond 0.3 or below -0.3 tilts, y and z 0 keep it face up. */
	public void tilt(float x) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Sends x with y 0 and z 9, about gravity, as for a phone lying flat.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, 0, 9 }).build());
	}

	/** Presses the positive or negative button of the newest dialog. */
	public boolean dialog(boolean ok) {
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns false when no dialog is showing, so callers can tell whether anything was
		// pressed.
		if (dialog == null || !dialog.isShowing()) {
			return false;
		}
		dialog.getButton(ok ? android.app.AlertDialog.BUTTON_POSITIVE : android.app.AlertDialog.BUTTON_NEGATIVE)
				.performClick();
		pause(200);
		return true;
	}

	/** A copy of the last frame the game drew. */
	public Bitmap frame() {
		synchronized (frame) {
			// An immutable copy, so the caller's bitmap doesn't change as the game keeps posting.
			return frame.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	/** The last frame shows about the colour #rrggbb at x, y (PNG decoding shifts colours a little). */
	public boolean shows(int x, int y, String colour) {
		int pixel = frame().getPixel(x, y);
		int want = android.graphics.Color.parseColor(colour);
		for (int shift = 0; shift < 32; shift += 8) {
			// Checks all four bytes, alpha included, and allows 10 per byte. For #336699, whose
			// alpha is ff, a pixel of 0xff386295 differs by 0, 5, 4 and 4, so it matches.
			if (Math.abs((pixel >>> shift & 0xff) - (want >>> shift & 0xff)) > 10) {
				return false;
			}
		}
		return true;
	}

	public int framesDrawn() {
		return frames;
	}

	public void shot(File file) {
		// file needs a parent directory; a bare name gives a null parent and throws.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The saved progress, as GameSaver keeps it. */
	public static String saved() {
		// An empty string when the game has saved nothing under this key.
		return MainActivity.getPrefs("Save").getString("GameInfo", "");
	}
}
