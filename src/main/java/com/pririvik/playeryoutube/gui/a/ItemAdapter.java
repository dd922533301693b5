package com.pririvik.playeryoutube.gui.a;

import android.widget.BaseAdapter;

/**
 * The type of the detail screens' item (history, playlist) adapters; they declare it but build none.
 */
public abstract class ItemAdapter extends BaseAdapter {
}
