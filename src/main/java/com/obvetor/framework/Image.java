/*
 * Wraps one picture for either renderer: with Settings.useGl the data lives in an ImageInfo from
 * GraphicsCG, otherwise in a Bitmap decoded from the game view's assets. Sizes are read from
 * whichever holds the data, and destroy releases it along the same split.
 */
package com.obvetor.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ly.cat.td.MainActivity;
import com.ly.cat.td.util.Settings;

import java.io.IOException;
import java.io.InputStream;

public class Image {
	
	
	private static final String SUFFIX_TEX = ".tex"; // 纹理文件后缀
	
	public Bitmap bmp = null;
	
	ImageInfo ref = null;
	
	boolean m_bDestroy = true;
	
	public static Image createImage(String path, int type){
		
		Image image = new Image();
		if(Settings.useGl){
		
			// The GL path fills only ref; bmp stays null, and the canvas Graphics draws from bmp.
			image.ref = GraphicsCG.inst.nativeLoadBmp(path, type, false);
			
			}else{
				InputStream ins=null;
				try {
					ins = MainActivity.getGameView().getAssets2().open(path);
					
					image.bmp=BitmapFactory.decodeStream(ins);
					// If opening or decoding throws, the error is printed and bmp stays null.
					ins.close();
					
					
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			// Marked live even when loading failed.
			image.m_bDestroy=false;
		return image;
	}

	Image(){
		
	}
	
	/**
	 * Smallest power of two not below i, and never less than 2: 300 gives 512, 64 gives 64, 1
	 * gives 2.
	 */
	public static int nextPowerOfTwo(int i){
		int n = 2;
		while(n < i){
			n *= 2;
		}
		
		return n;
	}
	
	public void destroy(){
		if(!m_bDestroy){
		
			if(Settings.useGl){
				
				GraphicsCG.inst.deleteImage(this);
				m_bDestroy=true;
			
			}else{
				
				if(ref!=null&&ref.path==null){
					
					ref=null;
				}

				// In canvas mode the flag stays false, but bmp is nulled, so a second call
				// releases nothing more.
				if(bmp!=null){
					bmp.recycle();
					bmp=null;
				}

			}

		}
	}
	
	public int getHeight(){
		return Settings.useGl?(ref != null ? ref.height : 0):bmp.getHeight();
	}
	
	/**
	 * Texture sizes exist only for images holding an ImageInfo; 0 otherwise.
	 */
	public int getTexHeight(){
		return ref != null ? ref.tex_h : 0;
	}
	
	public int getTexWidth(){
		return ref != null ? ref.tex_w : 0;
	}
	
	public int getWidth(){
		return Settings.useGl?(ref != null ? ref.width : 0):bmp.getWidth();
	}
}
