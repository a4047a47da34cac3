/*
 * Stand-in for the binding to the native GL renderer, which is not rebuilt here. It reads each
 * image's real size from its asset and reports the power-of-two texture size, so layout code gets
 * true sizes in GL mode, and it draws nothing.
 */
package com.obvetor.framework;

import android.graphics.BitmapFactory;
import android.graphics.Paint;

import com.ly.cat.td.MainActivity;

import java.io.InputStream;
import java.util.Vector;

public class GraphicsCG {

	public static GraphicsCG inst = new GraphicsCG();

	private final Vector<ImageInfo> images = new Vector<ImageInfo>();

	public void initGL(int w, int h) {
	}

	public void resize(int width, int height) {
	}

	public ImageInfo nativeLoadBmp(String path, int filter, boolean flag) {
		ImageInfo info = new ImageInfo();
		info.path = path;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			InputStream in = MainActivity.getGameView().getAssets2().open(path);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		info.width = Math.max(options.outWidth, 0);
		info.height = Math.max(options.outHeight, 0);
		info.tex_w = Image.nextPowerOfTwo(info.width);
		info.tex_h = Image.nextPowerOfTwo(info.height);
		images.add(info);
		return info;
	}

	public void deleteImage(Image img) {
		images.remove(img.ref);
	}

	/** Re-uploads every live texture after the GL context was rebuilt. */
	public void reLoadImages() {
	}

	/** Frees every texture. */
	public void gcImages() {
		images.clear();
	}

	public void endFrame() {
	}

	public void drawImage(ImageInfo ref, int srcX, int srcY, int w, int h, int x, int y,
			int anchor, int transform, float rotation, int scale, int color) {
	}

	public void fillRect(int x, int y, int w, int h, boolean fill, int color) {
	}

	public void drawString(String s, int x, int y, int anchor, Paint paint, int color) {
	}
}
