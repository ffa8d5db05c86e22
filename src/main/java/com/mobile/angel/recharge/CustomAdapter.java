/*
 * Spinner adapter that inflates a new row for every position, in both the closed and the drop-down
 * view, and fills it with the name at that position and the logo image at the same index.
 */
package com.mobile.angel.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/** Spinner adapter whose rows, and drop-down rows, show a provider's name with its logo. */
public class CustomAdapter extends ArrayAdapter<String> {

	private final int layout;
	/**
	 * Parallel to the names passed to the constructor; a position past its end throws when that
	 * row is drawn.
	 */
	private final Integer[] images;

	public CustomAdapter(Context context, int layout, String[] names, Integer[] images) {
		super(context, layout, names);
		this.layout = layout;
		this.images = images;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, parent);
	}

	private View getCustomView(int position, ViewGroup parent) {
		// A new row is inflated on every call, so convertView is never reused; attachToRoot is
		// false because the spinner adds the row itself.
		View row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		((TextView) row.findViewById(R.id.spinnerTarget)).setText(getItem(position));
		((ImageView) row.findViewById(R.id.imageView11)).setImageResource(images[position]);
		return row;
	}
}
