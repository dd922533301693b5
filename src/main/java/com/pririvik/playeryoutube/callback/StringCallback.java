/*
 * Callback that receives a single string as the input result.
 */
package com.pririvik.playeryoutube.callback;

public interface StringCallback {
	public void onInput(String result);
}
