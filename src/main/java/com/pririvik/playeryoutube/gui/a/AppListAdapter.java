/*
 * Binds a list of AppItem to the platform's two-line rows: text1 gets the app name in the
 * adapter's font and text2 the package name. A row view handed back by the list is reused rather
 * than inflated again.
 */
package com.pririvik.playeryoutube.gui.a;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririvik.playeryoutube.gui.BaseListAdapter;
import com.pririvik.playeryoutube.model.AppItem;
import com.pririvik.playeryoutube.util.FontLoader;

import java.util.ArrayList;

/**
 * Rows of other apps: the name over the package name.
 */
public class AppListAdapter extends BaseListAdapter {
	private Activity activity;
	private ArrayList<AppItem> apps;

	public AppListAdapter(Activity activity, ArrayList<AppItem> apps) {
		super(activity);
		this.activity = activity;
		this.apps = apps;
	}

	/**
	 * Only swaps the list reference; rows redraw once notifyDataSetChanged is called.
	 */
	public void setItems(ArrayList<AppItem> apps) {
		this.apps = apps;
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows, so the list view never asks getView or getItem for one.
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		AppItem app = apps.get(position);
		TextView name = (TextView) view.findViewById(android.R.id.text1);
		// The font is applied on every bind, not just when the row is inflated.
		FontLoader.applyFont(name, getTypeface());
		name.setText(app.getName());
		((TextView) view.findViewById(android.R.id.text2)).setText(app.getPackageName());
		return view;
	}
}
