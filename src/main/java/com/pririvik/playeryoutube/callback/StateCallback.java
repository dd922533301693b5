package com.pririvik.playeryoutube.callback;

/**
 * Lifecycle events of a task: start, finish, error and cancel.
 */
public interface StateCallback {
	public void onStart();
	
	public void onFinish();
	
	public void onError();
	
	public void onCancel();
}
