/*
 * Shows the preference screen for the PIN, username and gateway number, styled with the asset font
 * and the same title bar look as the start screen. The gateway number list is filled at creation
 * from the comma-separated "all_gatewaynumbers" preference and is disabled when AppUtils.COMM_MODE
 * is 2 or 3. While the screen is visible it listens for preference changes and sends each changed
 * key through updatePreference, which refreshes the summary text and copies the PIN and gateway
 * number into AppUtils static fields.
 */
package com.mobile.angel.recharge;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

public class SettingsActivity extends PreferenceActivity implements
SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Set in onCreate, which runs before onResume first calls updatePreference.
	 */
	private Typeface tf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final View title = getWindow().findViewById(
				android.R.id.title);
		final View titleBar = (View) title.getParent();

		titleBar.setBackgroundResource(R.drawable.gradient_titlebar);

		((TextView) ((ViewGroup) titleBar).getChildAt(0)).setGravity(Gravity.CENTER);
		addPreferencesFromResource(R.layout.setttings);

		String fontName = getResources().getString(R.string.current_font);
		tf = Typeface.createFromAsset(getApplicationContext().getAssets(), fontName);

		ListView lv = getListView();
		// The later parseColor call replaces this transparent background, and a cache color hint
		// of 0 stops the list from painting a solid color while scrolling.
		lv.setBackgroundColor(0x00000000);
		lv.setCacheColorHint(0);
		lv.setBackgroundColor(Color.parseColor("#2B3856"));
		lv.setPadding(5, 5, 5, 5);
		lv.setDividerHeight(4);

		final String val= PreferenceManager.getDefaultSharedPreferences(this).getString("all_gatewaynumbers", ""); 
		System.out.println("val gtwy nolist pref="+val);
		String[] entries = {};
		// An empty or missing stored value leaves the list with no entries; for example "111,222"
		// gives two entries, each used as both label and value.
		if(val != null && !val.equals("")) {
			entries = val.split(",");
		}
		ListPreference gatewayNumberListPref = (ListPreference) getPreferenceScreen().findPreference("gatewaynumber");
		gatewayNumberListPref.setEntries(entries);
		gatewayNumberListPref.setEntryValues(entries);
		// Shows the chosen number as the summary at once and returns true so the new value is
		// saved.
		gatewayNumberListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary(String.valueOf(newValue));
				preference.setDefaultValue(newValue);
				return true;
			}
		});
		// Only modes 1, 2 and 3 are handled; any other value leaves the list in the enabled state
		// given by the preference layout.
		if(AppUtils.COMM_MODE == 2) {
			gatewayNumberListPref.setEnabled(false);
		} else if(AppUtils.COMM_MODE == 1) {
			gatewayNumberListPref.setEnabled(true);
		} else if(AppUtils.COMM_MODE == 3) {
			gatewayNumberListPref.setEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Listen for preference changes while visible
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// Summaries are refreshed on each resume because values may have changed while the
		// listener was unregistered.
		updatePreference("pin");
		updatePreference("username"); 

		updatePreference("gatewaynumber");
	} 

	@Override
	protected void onPause() {
		super.onPause();
		// Stop listening for preference changes
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this); 
	}

	/**
	 * Called for any changed key; keys other than "pin", "username" and "gatewaynumber" pass
	 * through updatePreference with no effect.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		updatePreference(key);
	}

	private void updatePreference(String key) { 
		if (key.equals("pin")) {
			Preference preference = findPreference(key);
			if (preference instanceof EditTextPreference) {
				EditTextPreference editTextPreference = (EditTextPreference) preference;
				// Input type and masking are set on each PIN update, so the edit field opens
				// numeric and hidden.
				editTextPreference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
				editTextPreference.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance()); 
				if (editTextPreference != null) {
					editTextPreference.getEditText().setTypeface(tf);
					if (!TextUtils.isEmpty(editTextPreference.getText())) {
						// The summary gets one asterisk per PIN character, so a 4-digit PIN shows
						// "****", and the plain PIN is copied to AppUtils.RECHARGE_REQUEST_PIN; an
						// empty PIN only sets the prompt and leaves that field unchanged.
						String maskedPw ="";
						if(editTextPreference.getText() != null) {
							for(int j=0;j<editTextPreference.getText().length();j++) {

								maskedPw = maskedPw+"*";
							}
							editTextPreference.setSummary(maskedPw); 
							AppUtils.RECHARGE_REQUEST_PIN = editTextPreference.getText();


						}
					} else {
						editTextPreference.setSummary("Enter PIN");
					}
				}
			}
		} else if (key.equals("username")) {
			Preference preference = findPreference(key);
			if (preference instanceof EditTextPreference) {
				EditTextPreference editTextPreference = (EditTextPreference) preference;
				if (editTextPreference != null) {
					editTextPreference.getEditText().setTypeface(tf);
					if (!TextUtils.isEmpty(editTextPreference.getText())) {
						// Unlike the PIN, the username is only shown as the summary and is not
						// copied into AppUtils.
						editTextPreference.setSummary(editTextPreference.getText()); 
					} else {
						editTextPreference.setSummary("Enter Mobile No");
					}
				}
			}
		} else if (key.equals("gatewaynumber")) {
			Preference preference = findPreference(key);
			if (preference instanceof ListPreference) {
				ListPreference editTextPreference = (ListPreference) preference;

				// With an empty entry list, or a null or empty chosen value, a fixed default
				// number goes into AppUtils.RECHARGE_REQUEST_MOBILENO and the summary prompts for
				// input; otherwise the chosen value becomes both the summary and the stored
				// number.
				if (editTextPreference != null && editTextPreference.getEntries().length>0) {
					Log.i("Settings:listp:",":"+editTextPreference.getValue());
					if(editTextPreference.getValue() != null) {
						if (!TextUtils.isEmpty(editTextPreference.getValue())) {
							preference.setSummary(editTextPreference.getValue());
							editTextPreference.setSummary(editTextPreference.getValue());
							AppUtils.RECHARGE_REQUEST_MOBILENO = editTextPreference.getValue();
						} else {
							AppUtils.RECHARGE_REQUEST_MOBILENO="9000000000";
							editTextPreference.setSummary("Enter Mobile No");
						}
					} else {
						AppUtils.RECHARGE_REQUEST_MOBILENO="9000000000";
						editTextPreference.setSummary("Enter Mobile No");
					}
				} else {
					AppUtils.RECHARGE_REQUEST_MOBILENO="9000000000";
					editTextPreference.setSummary("Enter Mobile No");
				}
			}
		}
	}
}
