package com.ly.cat.td.dialog;

/**
 * success is true only from onConfirm. Declining reports false with the same itemIndex.
 */
public interface DialogCallback {
	void onResult(boolean success, int itemIndex);
}
