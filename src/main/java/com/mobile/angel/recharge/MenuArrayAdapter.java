/*
 * Builds list rows from the gridview_row layout. Each row shows values[position] in the app font,
 * plus the matching icon from the parallel image array when the gate type is empty, or larger text
 * with no icon otherwise. The row at GatewaySettingsActivity's selected index gets a red
 * background.
 */
package com.mobile.angel.recharge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	private final Integer[] valuesimages;
	private final String gate;
	
	
	/**
	 * When gateType is empty, mThumbIdsfinal needs an entry for every value, because getView
	 * indexes it by position.
	 */
	public MenuArrayAdapter(Context context, String[] values, Integer[] mThumbIdsfinal, String gateType) {
		super(context, R.layout.gridview_row, values);
		this.context = context;
		this.values = values;
		this.valuesimages = mThumbIdsfinal;
		this.gate = gateType;
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		String fontName = context.getResources().getString(R.string.current_font);		
		Typeface tf =Typeface.createFromAsset(context.getAssets(), fontName);

		// A new row is inflated on every call, so rows other than the selected one always start
		// with the layout's own background.
		View rowView = inflater.inflate(R.layout.gridview_row, parent, false);
	
		TextView textView = (TextView) rowView.findViewById(R.id.textViewgrid);
		ImageView imageview = (ImageView)rowView.findViewById(R.id.imageViewrecharge);
		textView.setTypeface(tf);
		textView.setText(values[position]);
		
		// rows with a gate type show text only, without an icon
		if (gate.equalsIgnoreCase("")) {
			imageview.setImageResource(valuesimages[position]);	
		} else {
			imageview.setVisibility(View.GONE);
			textView.setTextSize(18);
		}

		if (position == GatewaySettingsActivity.getSelectedIndex()) {
			rowView.setBackgroundColor(Color.RED);
		}
		
		return rowView;
	}
}
