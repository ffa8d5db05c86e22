/*
 * Lets a user log in with a mobile number and a numeric PIN against one of two servers. The fields
 * and the server choice are prefilled from default shared preferences. On OK, after blank checks,
 * it saves the server choice, puts the number and PIN into AppUtils, fills the request parameter
 * template and sends it to the chosen base URL through CustomHttpClient.GetTask. A reply
 * containing "True" stores the user type when present, opens HomeScreenActivity and saves the
 * credentials; any other reply shows an error toast.
 */
package com.mobile.angel.recharge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

public class LoginActivity extends Activity {
	 EditText un,pw;
	 private RadioButton radioButtonServer1,radioButtonServer2;
	 Button ok;

	  @Override
	  public void onCreate(Bundle savedInstanceState) {

		  super.onCreate(savedInstanceState);
		  
		  final View title = getWindow().findViewById(android.R.id.title);
		  final View titleBar = (View) title.getParent();
		  titleBar.setBackgroundResource(R.drawable.gradient_titlebar);
		  ((TextView)((ViewGroup)titleBar).getChildAt(0)).setGravity(Gravity.CENTER);

		  setContentView(R.layout.login);
		  
		  SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
		  //load font..
		  String fontName = getResources().getString(R.string.current_font);		
		  Typeface tf =Typeface.createFromAsset(getApplicationContext().getAssets(), fontName);
	  
		  String userName = sharedPrefs.getString(AppUtils.USER_NAME_EDIT_TEXT_PREFERENCE, "");
		  String pin = sharedPrefs.getString(AppUtils.PIN_EDIT_TEXT_PREFERENCE, "");
		  Log.i("Login",":userName>"+userName);
		  un = (EditText) findViewById(R.id.et_un);
	      pw = (EditText) findViewById(R.id.et_pw);
	      // Numeric keyboard, with the typed characters masked.
	      pw.setInputType(InputType.TYPE_CLASS_NUMBER);
	      pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
	      
	      un.setText(userName);
	      pw.setText(pin);
	      
	      //server preference
	      boolean serverpos = sharedPrefs.getBoolean(AppUtils.SERVER_PREFERENCE, true);
	      radioButtonServer1 = (RadioButton)findViewById(R.id.radioButtonServer1);
	      radioButtonServer2 = (RadioButton)findViewById(R.id.radioButtonServer2);
	      // A missing key defaults to true, so a first run selects server 1; true means server 1
	      // and false means server 2.
	      if (serverpos) {
	    	  radioButtonServer1.setChecked(true);
	    	  radioButtonServer2.setChecked(false);
	      } else {
	    	  radioButtonServer1.setChecked(false);
	    	  radioButtonServer2.setChecked(true);	    	  
	      }
	      
	      
	      
	      
	      ok = (Button) findViewById(R.id.btn_login);
	      
	      un.setTypeface(tf);
	      pw.setTypeface(tf);
	      ok.setTypeface(tf);
	      ((TextView)findViewById(R.id.tv_pw)).setTypeface(tf);
	      ((TextView)findViewById(R.id.tv_un)).setTypeface(tf);
	      
	      
	      ok.setOnClickListener(new View.OnClickListener() {
	          
	          public void onClick(View v) { 	      
			      String userName = un.getText().toString();
			      String pass = pw.getText().toString();
	    	      // Checks run in order, so only the first blank field is reported.
	    	      if (userName == null || (userName).equals("")) {
			        	Toast.makeText(getApplicationContext(),"Mobile Number field is blank.", Toast.LENGTH_LONG).show();
	    	      } else if (pass == null || (pass).equals("")) {
	           		Toast.makeText(getApplicationContext(),"Password field is blank.", Toast.LENGTH_LONG).show();	    	    	  
	    	      } else {
	    	    	  // Login the users here
	    	    		
		    		  String reqURL = AppUtils.RECHARGE_REQUEST_URL1;
		    		  // Server 1 stays the target if neither radio button is checked; the choice
		    		  // is saved so the next launch shows it.
		    		  if (radioButtonServer1.isChecked()) {
				    		SharedPreferences sharedPrefs1 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
							SharedPreferences.Editor editor1 = sharedPrefs1.edit();
							editor1.putBoolean(AppUtils.SERVER_PREFERENCE,true);
							editor1.commit();
							reqURL = AppUtils.RECHARGE_REQUEST_URL1;
		    		  } else if (radioButtonServer2.isChecked()) {
				    		SharedPreferences sharedPrefs1 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
							SharedPreferences.Editor editor1 = sharedPrefs1.edit();
							editor1.putBoolean(AppUtils.SERVER_PREFERENCE,false);
							editor1.commit();
		    			reqURL = AppUtils.RECHARGE_REQUEST_URL2;
		    		  } 	
	    	    	  
	    	    	  // Set before the reply arrives, so these statics hold the entered values
	    	    	  // even when the login fails.
	    	    	  AppUtils.RECHARGE_REQUEST_MOBILENO = userName;
	    	    	  AppUtils.RECHARGE_REQUEST_PIN = pass;
	    	    	  // Only the message is URL-encoded; the number goes in as typed. For number
	    	    	  // 98 and PIN 1234 the query becomes Mob=98&message=Auth+1234&source=GPRSAPP.
	    	    	  String message = "Auth "+pass;
						String parameters = AppUtils.RECHARGE_REQUEST_URL_PARAMETERS;
								parameters = parameters.replaceAll("<message>",URLEncoder.encode(message));
								parameters = parameters.replaceAll("<mobile_number>",userName);
								Log.i("login", ":" + reqURL);
								
								// the login request goes out on a background thread; its reply is handled on the UI thread
								new CustomHttpClient.GetTask() {
									@Override
									protected void onPostExecute(String res) {
									try {
									// A failure recorded by the task is rethrown so the catch
									// below logs it and shows it as a toast.
									if (error != null) {
										throw error;
									}
								// Whitespace is stripped before parsing, so a reply such as "True,
								// X ,Y" becomes "True,X,Y".
								res=res.replaceAll("\\s+", "");
								Log.i("Response :: ",res); 
								// Success means the text "True" appears anywhere in the reply,
								// matched case-sensitively.
								if (res != null && !res.equals("") && res.indexOf("True") != -1) {
									// comma-separated reply; the second field holds the user type
									String[] arr = res.split(",");
									// Only a three-field reply updates the stored user type, so
									// "True,X,Y" stores "X"; other successful replies keep the
									// previous value and still log in.
									if (arr.length == 3) {
										
										String strusrtp = arr[1].trim();
										SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
										SharedPreferences.Editor editor = sharedPrefs.edit();
										editor.putString(AppUtils.USERGPRS_TYPE_PREFERENCE,strusrtp);
										editor.commit();
									}
									// The view passed to onClick supplies the context for the
									// intent.
									Intent homeScreenIntent = new Intent(v.getContext(),HomeScreenActivity.class);
									startActivity(homeScreenIntent);
									Toast.makeText(getApplicationContext(), res, Toast.LENGTH_LONG).show();
							    	// Credentials are saved only after success, so the next
							    	// prefill shows the last accepted login.
							    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
							    	SharedPreferences.Editor editor = sharedPrefs.edit();
							    	editor.putString(AppUtils.USER_NAME_EDIT_TEXT_PREFERENCE,userName);
							    	editor.putString(AppUtils.PIN_EDIT_TEXT_PREFERENCE,pass);
							        editor.commit();
								} else {
									Toast.makeText(getApplicationContext(),
									"Sorry!! Incorrect Mobile Number or Password", Toast.LENGTH_LONG).show();
								}
								
					  } catch (Exception e) {
									e.printStackTrace();
									Log.i("LoginActivity","Exception :: " + e.toString());
									Toast.makeText(getApplicationContext(),e.toString(), Toast.LENGTH_LONG).show();							
					  }
									}
								}.execute(reqURL+parameters);
	    	      }
	          }
	      });
	    }
	 
	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {

		  // The back key resets COMM_MODE to 1, opens MobileRechargeActivity and returns true, so
		  // the default back handling does not run.
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
			  AppUtils.COMM_MODE = 1;
				Intent inten1 = new Intent(this, MobileRechargeActivity.class);
				startActivity(inten1);
		  } else {
			  return super.onKeyDown(keyCode, event);
		  }

		  return true;
	  }
	 
	}
