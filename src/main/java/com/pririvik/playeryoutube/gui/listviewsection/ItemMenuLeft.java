package com.pririvik.playeryoutube.gui.listviewsection;

/**
 * A row of the left (drawer) menu.
 */
public class ItemMenuLeft {
}
