package com.pririvik.playeryoutube.callback;

/**
 * Empty interface, used only as a marker
 *
 */
public interface Marker {
	
}
