package com.pririvik.playeryoutube.callback;

/**
 * Reports a created playlist: its name and type.
 */
public interface ProgressCallback {
    public void onPlaylistCreated(String name, int type);
}
