package com.pririvik.playeryoutube.listener;

/**
 * Called when the user confirms a dialog.
 */
public interface ConfirmListener {
	public void onConfirm();
}
