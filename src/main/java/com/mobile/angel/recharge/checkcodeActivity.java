/*
 * Lets the user pick an operator from a spinner of names with logos and shows the check code at
 * the same index. The operator names and the codes come from two string arrays, and the logos come
 * from the static image array, so all three must list the operators in the same order.
 */
package com.mobile.angel.recharge;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

/** Shows the balance-check code of the operator picked in the spinner. */
public class checkcodeActivity extends Activity {

	/**
	 * Eight logos, indexed in step with the checkcode_operators array by CustomAdapter.
	 */
	static final Integer[] operatorImages = { R.drawable.aircel_rgh, R.drawable.airtel_rgh,
			R.drawable.bsnl_rgh, R.drawable.tatadocomo_rgh, R.drawable.idea_logo,
			R.drawable.reliance_rgh, R.drawable.uninor, R.drawable.vodafon_rgh };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final View title = getWindow().findViewById(android.R.id.title);
		final View titleBar = (View) title.getParent();
		titleBar.setBackgroundResource(R.drawable.gradient_titlebar);
		((TextView) ((ViewGroup) titleBar).getChildAt(0)).setGravity(Gravity.CENTER);

		setContentView(R.layout.checkcode);

		// The selected spinner position indexes this array directly, so it needs at least as many
		// entries as the operator list.
		final String[] codes = getResources().getStringArray(R.array.checkcode_codes);
		final TextView codeText = (TextView) findViewById(R.id.textcode);
		Spinner spinner = (Spinner) findViewById(R.id.spinnercode);
		spinner.setAdapter(new CustomAdapter(this, R.layout.spinner,
				getResources().getStringArray(R.array.checkcode_operators), operatorImages));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				codeText.setText(codes[position]);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
