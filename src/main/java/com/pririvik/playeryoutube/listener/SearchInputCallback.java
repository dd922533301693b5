package com.pririvik.playeryoutube.listener;

/**
 * Hands back the text typed in a search input and the index the input was opened with.
 */
public interface SearchInputCallback {
	public void onInput(String query, int index);
}
