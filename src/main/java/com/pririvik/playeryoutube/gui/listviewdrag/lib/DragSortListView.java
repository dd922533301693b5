package com.pririvik.playeryoutube.gui.listviewdrag.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The queue list whose rows can be moved (DropListener) or removed (RemoveListener).
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
