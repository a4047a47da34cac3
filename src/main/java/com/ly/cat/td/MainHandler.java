/*
 * Runs UI work queued through MainActivity.postMessage, chosen by msg.what: 0 and 1 swap the root
 * layout between the bare surface view and the game view and record the choice in renderMode, 2
 * shows a confirmation dialog whose buttons go to MainActivity.onClick, and 3 starts a payment.
 * Other codes are ignored.
 */
package com.ly.cat.td;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.ly.cat.td.util.Settings;
import com.ly.cat.td.game.DialogStrings;

final class MainHandler extends Handler {

	MainHandler(MainActivity activity) {
		this.activity = activity;
	}

	private MainActivity activity;

	@Override
	public final void handleMessage(Message msg) {
		
		switch (msg.what) {

		case 0:
			// Removing in layout skips a layout pass; the addView that follows requests one
			// anyway.
			activity.rootLayout.removeAllViewsInLayout();
			activity.rootLayout.addView(activity.surfaceView);
			activity.renderMode = 0;
			break;

		case 1:
			activity.rootLayout.removeAllViewsInLayout();
			activity.rootLayout
					.addView(Settings.useGl ? MainActivity.glView
							: MainActivity.canvasView);
			activity.renderMode = 1;
			break;
			
		case 2:
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity).setTitle(DialogStrings.dialogTexts[0]);
			alertDialogBuilder.setMessage(DialogStrings.dialogTexts[1]);
			alertDialogBuilder.setPositiveButton(
					DialogStrings.dialogTexts[2], activity);
			alertDialogBuilder.setNegativeButton(
					DialogStrings.dialogTexts[3], activity);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			
			break;
		case 3:
			activity.startPayment();
			break;
		}

	}

}
