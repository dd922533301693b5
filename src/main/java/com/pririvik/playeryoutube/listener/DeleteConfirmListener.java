package com.pririvik.playeryoutube.listener;

/**
 * Called when the user confirms a delete; deleteFiles tells whether the files go too.
 */
public interface DeleteConfirmListener {
	public void onConfirm(boolean deleteFiles);
}
