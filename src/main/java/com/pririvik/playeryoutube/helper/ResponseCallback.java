package com.pririvik.playeryoutube.helper;

/**
 * Receives the body of a successful request, or the error code of a failed one.
 */
public interface ResponseCallback {
	public void onSuccess(String response);

	public void onError(int errorCode);
}
