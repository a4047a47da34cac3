/*
 * Hosts the game: on creation it records screen size, scale factors and font sizes in Settings,
 * picks the OpenGL or canvas game view from the device's GL support, and adds that view to its
 * layout. Static accessors give the rest of the program the live activity, its context, vibrator,
 * surface view and game view, and work only after onCreate has run. Other threads reach the UI
 * through postMessage, whose messages MainHandler turns into view swaps that set renderMode, the
 * value onPause and onResume read to decide what to pause. Accelerometer readings become a tilt
 * state, and purchases go through SdkBridge with per-item values from ConfirmDialog's tables.
 */
package com.ly.cat.td;

import billing.sdk.api.GameCallback;
import billing.sdk.api.SdkBridge;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.obvetor.framework.GlTools;
import com.obvetor.framework.ICG;
import com.ly.cat.td.core.RenderController;
import com.ly.cat.td.util.Settings;
import com.ly.cat.td.dialog.ConfirmDialog;
import com.ly.cat.td.dialog.DialogCallback;
import com.ly.cat.td.screen.GameGLView;
import com.ly.cat.td.screen.GameHost;
import com.ly.cat.td.screen.GameView;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class MainActivity extends ICG implements GameCallback,
		DialogInterface.OnClickListener, SensorEventListener {

	/**
	 * Set to the newest activity in onCreate; every static accessor below goes through it, so
	 * calling them before the first onCreate fails.
	 */
	private static MainActivity instance = null;

	RelativeLayout rootLayout = null;
	/**
	 * Static so the view and its game loop outlive a recreated activity; only one of canvasView
	 * and glView is ever created, chosen by Settings.useGl.
	 */
	static GameView canvasView = null;
	static GameGLView glView = null;

	SurfaceView surfaceView = null;

	private SensorManager sensorManager = null;
	private Sensor accelerometer = null;
	private Vibrator vibrator = null;
	/**
	 * 0 when level, 1 when x acceleration is above 0.3, 2 when it is below -0.3; set in
	 * onSensorChanged.
	 */
	private static int tiltState;
	private static int lastX = 0;
	private static int lastY = 0;
	private static int lastZ = 0;
	public static int currentDate = 0;
	public static int limitDate = 20130710;

	private static Context appContext = null;

	/**
	 * Created on the thread that builds the activity, so work sent through postMessage from any
	 * thread runs on that thread.
	 */
	private Handler handler = new MainHandler(this);

	public static ConfirmDialog channelConfig = null;
	public static DialogCallback soundManager = null;
	/**
	 * Index into ConfirmDialog's per-item arrays, read by startPayment and playSound.
	 */
	public static int channel = 0;

	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	public static SharedPreferences getPrefs(String p_name) {
		return MainActivity.getInstance().getSharedPreferences(p_name, 0);
	}

	public static MainActivity getInstance() {
		return instance;
	}

	public static void postMessage(Message msg) {
		instance.handler.sendMessage(msg);
	}

	public static GameHost getGameView() {
		return Settings.useGl ? glView : canvasView;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static Vibrator getVibrator() {
		return instance.vibrator;
	}

	public static SurfaceView getSurfaceView() {
		return instance.surfaceView;
	}

	public static void exitApp() {
		instance.finish();
		Process.killProcess(Process.myPid());
		System.gc();
	}

	public static int getTilt() {
		return tiltState;
	}

	@Override
	public void startGame() {
		channelConfig.setState(2);
	}

	@Override
	public void playSound() {
		soundManager.onResult(true, channel);
	}

	@Override
	public void restartGame() {
		channelConfig.setState(2);
	}

	/**
	 * The order id is the item name with the current milliseconds appended, so repeated purchases
	 * of one item get distinct ids; item 5 keeps the bare name. Example: name "A" at 123456 ms
	 * gives "A123456".
	 */
	public final void startPayment() {
		String channel_id = ConfirmDialog.itemNames[channel];
		if (5 != channel) {
			channel_id = ConfirmDialog.itemNames[channel]
					+ System.currentTimeMillis();
		}
		SdkBridge.pay(
				channel_id,
				instance,
				this,
				ConfirmDialog.configRows[1][channel],
				ConfirmDialog.purchasePrompts[channel],
				ConfirmDialog.thankYouTexts[channel]
				);
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The positive button first runs the active game view's exit, then falls into the negative
	 * case so the dialog closes either way; other buttons do nothing.
	 */
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			if (Settings.useGl) {
				glView.exit();
			} else {
				canvasView.exit();
			}
			// falls through to close the dialog
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.cancel();
			break;
		default:
			break;
		}
	}

	/**
	 * 1 while the game view is on screen, 0 while MainHandler has put the bare surface view in its
	 * place; onPause and onResume pause or resume whichever is active.
	 */
	int renderMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every creation takes over, a rebuilt activity too (after a configuration change the
		// manifest doesn't list): the static accessors point at it and the running game view moves
		// into its layout.
		instance = this;

		// Any nonzero required GLES version selects the OpenGL view; this flag then decides which
		// view every later key and pause dispatch uses.
		Settings.useGl = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
				.getDeviceConfigurationInfo().reqGlEsVersion > 0;

		appContext = instance.getApplicationContext();

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Settings.screenWidth = dm.widthPixels;
		Settings.screenHeight = dm.heightPixels;

		int orientation = getRequestedOrientation();

		// Scaled against a 480 by 800 design size: a 720 by 1280 screen gives scaleX 1.5 and
		// scaleY 1.6.
		Settings.scaleX = Settings.screenWidth / 480f;
		Settings.scaleY = Settings.screenHeight / 800f;

		Settings.resFolder = "res480800";
		// Example: 720 by 1280 gives "res7201280", while the folder stays the 480 by 800 set for
		// every screen.
		Settings.resKey = "res" + Settings.screenWidth + Settings.screenHeight;

		// Only the requested orientation decides font sizes, not the measured screen: 0 and
		// unspecified give 480, 1 gives 800.
		int layoutHeight = 0;
		switch (orientation) {
		case 0: // 横屏
			layoutHeight = 480;
			break;
		case 1: // 竖屏
			layoutHeight = 800;
			break;
		default:
			layoutHeight = 480;
			break;
		}

		// Only the portrait value passes 780, giving fonts 24 and 8 (difference 16, sum 32);
		// otherwise 18 and 6 (difference 12, sum 24).
		if (layoutHeight > 780) {
			Settings.fontLarge = 24;
			Settings.fontSmall = 8;
			GlTools.m_nTextScrollStep = -3;
		} else {
			Settings.fontLarge = 18;
			Settings.fontSmall = 6;
			GlTools.m_nTextScrollStep = -2;
		}

		Settings.fontDiff = Settings.fontLarge - Settings.fontSmall;
		Settings.fontSum = Settings.fontLarge + Settings.fontSmall;

		setContentView(R.layout.main);

		// A fresh surface view is made on every creation; its surface callbacks go to
		// RenderController, and MainHandler message 0 puts it on screen.
		surfaceView = new SurfaceView(instance);
		surfaceView.getHolder().addCallback(RenderController.getCallback());
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		rootLayout = (RelativeLayout) findViewById(R.id.screen_main);

		System.out.println("DeviceConfig.SUPPORT_GL==="
				+ Settings.useGl);

		// The game view and its loop are made once for the process.
		if (getGameView() == null) {
			if (Settings.useGl) {
				glView = new GameGLView(this);
			} else {
				canvasView = new GameView(this);
			}
		}

		// Adding works again after recreation because onDestroy removed the view from the old
		// layout; a view that still has a parent cannot be added.
		rootLayout.addView(Settings.useGl ? glView : canvasView);

		// Starts with the game view shown, so pause and resume act on it until MainHandler
		// switches views.
		renderMode = 1;
		
		SdkBridge.init( this );
		
		// The date as yyyyMMdd read as an int, so dates compare as plain numbers; if parsing fails
		// currentDate keeps its previous value.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String str = formatter.format(new Date(System.currentTimeMillis()));
		System.out.println("str===" + str);
		try {
			currentDate = Integer.parseInt(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Time===" + currentDate);

		if (currentDate >= limitDate) {
			System.out.println("===现在时间为" + currentDate);
		}
	}

	@Override
	protected void onDestroy() {
		// The game view outlives this activity: a rebuilt one adds it to its own layout.
		rootLayout.removeAllViews();
		SdkBridge.release( this );
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		(Settings.useGl ? glView : canvasView).onKeyDown(keyCode,
				event);
		// Returning true marks every key as handled, so the activity's default handling, such as
		// Back finishing it, never runs; the game view alone decides.
		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		(Settings.useGl ? glView : canvasView).onKeyLongPress(keyCode, event);
		return true;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
		(Settings.useGl ? glView : canvasView).onKeyMultiple(keyCode,
				count, event);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		(Settings.useGl ? glView : canvasView).onKeyUp(keyCode, event);
		return true;
	}

	@Override
	protected void onPause() {
		// Pauses whatever renderMode says is on screen; any other value pauses nothing.
		switch (renderMode) {
		case 0:
			RenderController.setPaused(true);
			break;
		case 1:
			getGameView().setWaiting(true);
			break;
		default:
			break;
		}
		// The accelerometer is registered only between onResume and onPause.
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		sensorManager.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_GAME);
		switch (renderMode) {
		case 0:
			RenderController.setPaused(false);
			break;
		case 1:
			getGameView().setWaiting(false);
			break;
		default:
			break;
		}
		super.onResume();
	}

	public void onSensorChanged(SensorEvent event) {
		float curX = event.values[0];
		// y and z are truncated to ints while x keeps its fraction. Tilt changes only when y and z
		// are both at least 0; otherwise the previous state stays. Example: x 0.5, y 2.7, z 9.6
		// gives 1; x 0.2 with the same y and z gives 0.
		int curY = (int) event.values[1];
		int curZ = (int) event.values[2];

		if (curX != lastX || curY != lastY || curZ != lastZ) {
			if (curY >= 0 && curZ >= 0) {
				if (curX > 0.3) {
					tiltState = 1;
				} else if (curX < -0.3) {
					tiltState = 2;
				} else {
					tiltState = 0;
				}
			}
		}
	}
}
