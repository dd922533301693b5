package com.pririvik.playeryoutube.callback;

/**
 * Reports progress as a message together with an integer value.
 */
public interface ProgressCallback {
    public void update(String message, int value);
}
