/*
 * Plain data holder with public fields and no behaviour; whoever creates it fills them in.
 */
package com.obvetor.framework;

/**
 * What the renderer keeps of a loaded image: its asset path (null when it can't be reloaded),
 * its size and the power-of-two size of its texture.
 */
public class ImageInfo {
	public String path;
	public int width;
	public int height;
	public int tex_w;
	public int tex_h;
}
