/*
 * LinearLayout that inflates a layout resource on demand, attaching the inflated views as its own
 * children through inflateLayout.
 */
package com.pririvik.playeryoutube.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class InflatingLayout extends LinearLayout {

	public InflatingLayout(Context context) {
		super(context);
	}

	public void inflateLayout(Context context, int resId) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(resId, this, true);
	}
}
