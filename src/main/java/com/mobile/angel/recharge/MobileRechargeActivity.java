/*
 * Shows the start screen with three radio choices, styles the title bar and widgets with a font
 * loaded from assets, and shows a dialog when no network is active. On Next, the checked choice
 * picks the next activity and writes a matching code into the shared static AppUtils.COMM_MODE
 * before that activity starts, so later screens read the mode set here. Pressing any key closes
 * the screen, opens the home launcher, resets the mode to 1 and ends the process.
 */
package com.mobile.angel.recharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Start screen where the user picks SMS, GPRS or GTalk. The choice is stored in
 * AppUtils.COMM_MODE as 1, 2 or 3, and SettingsActivity reads it to enable or disable the
 * gateway number list.
 */
public class MobileRechargeActivity extends Activity {

	private Context cont;
	private String imei;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final View title = getWindow().findViewById(
				android.R.id.title);
		// The title view's parent is taken as the title bar, and its first child is cast to
		// TextView to center the title; this depends on the window's default title layout.
		final View titleBar = (View) title.getParent();

		titleBar.setBackgroundResource(R.drawable.gradient_titlebar);

		((TextView) ((ViewGroup) titleBar).getChildAt(0)).setGravity(Gravity.CENTER);

		String fontName = getResources().getString(R.string.current_font);
		// The font asset file name comes from a string resource, so the font can change without
		// code edits.
		final Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), fontName);

		setContentView(R.layout.start);
		// Must be set before checkInternet runs, since its dialog builder uses this context.
		cont = this;



		final Button nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setTypeface(tf);

		final RadioButton gprsRadioButton = (RadioButton) findViewById(R.id.radioButtonGPRS);
		gprsRadioButton.setTypeface(tf);

		final RadioButton smsRadioButton = (RadioButton) findViewById(R.id.radioButtonSMS);
		smsRadioButton.setTypeface(tf);

		final RadioButton gtalkRadioButton = (RadioButton) findViewById(R.id.radioButtonGTALK);
		gtalkRadioButton.setTypeface(tf);

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		System.out.println("imei="+imei);

		checkInternet();

		nextButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent homeScreenIntent;
				// Checks run in the order SMS, GPRS, GTalk; only GPRS (mode 2) goes to
				// LoginActivity, while SMS (1) and GTalk (3) go straight to HomeScreenActivity.
				if (smsRadioButton.isChecked()) {

					homeScreenIntent = new Intent(v.getContext(),
							HomeScreenActivity.class);
					AppUtils.COMM_MODE = 1;
				} else if (gprsRadioButton.isChecked()) {

					homeScreenIntent = new Intent(v.getContext(),
							LoginActivity.class);
					AppUtils.COMM_MODE = 2;
				} else if (gtalkRadioButton.isChecked()) {

					homeScreenIntent = new Intent(v.getContext(),
							HomeScreenActivity.class);
					AppUtils.COMM_MODE  = 3;
				} else {

					homeScreenIntent = null;
				}

				startActivity(homeScreenIntent);
			}
		});
	}
	private void checkInternet() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, and a network neither connected nor
		// connecting also counts as offline; the dialog only informs and the screen stays usable.
		if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
			final AlertDialog internet = new AlertDialog.Builder(cont).create();
			internet.setTitle("Error!");
			internet.setMessage("Intenet connection is not available.");
			internet.setButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {
					internet.dismiss();

				}
			});
			internet.show();

		} 
	}
	/**
	 * Every key code takes this path, not just Back, and the mode goes back to 1 before the
	 * process exits.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		finish();
		Intent i=new Intent();
		i.setAction(Intent.ACTION_MAIN); 
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
		AppUtils.COMM_MODE = 1;
		System.exit(0);
		return super.onKeyDown(keyCode, event);
	}
}
