/*
 * Callback that receives a confirmation carrying one on/off boolean flag.
 */
package com.pririvik.playeryoutube.callback;

public interface ToggleCallback {
	public void onConfirm(boolean isOn);
}
