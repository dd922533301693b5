/*
 * Callback that receives the URL string its caller has selected.
 */
package com.pririvik.playeryoutube.callback;

public interface UrlCallback {
	public void onUrlSelected(final String url);
}
