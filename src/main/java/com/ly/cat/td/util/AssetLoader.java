/*
 * Reaches assets through the game view's asset source as big-endian streams, and sends links to
 * the browser through the activity instance.
 */
package com.ly.cat.td.util;

import android.content.Intent;
import android.net.Uri;

import com.ly.cat.td.MainActivity;

import java.io.DataInputStream;
import java.io.IOException;

public final class AssetLoader {

	private AssetLoader() {
	}

	/** Opens an asset for big-endian binary reading. */
	public static DataInputStream open(String path) throws IOException {
		// The caller owns the returned stream and must close it.
		return new DataInputStream(MainActivity.getGameView().getAssets2().open(path));
	}

	/** Opens the link in a browser. */
	public static void openLink(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK opens the browser in its own task rather than the game's.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MainActivity.getInstance().startActivity(intent);
	}
}
