/*
 * Anchor flags to combine with bitwise OR; with no bit set, the x, y given is the top-left.
 */
package com.obvetor.framework;

/**
 * Anchor bits the drawing calls take, spelled as numbers in the game code.
 */
public interface GraphicsConst {
	int HCENTER = 0x10;
	int RIGHT = 0x100;
	int VCENTER = 0x10000;
	int BOTTOM = 0x100000;
}
