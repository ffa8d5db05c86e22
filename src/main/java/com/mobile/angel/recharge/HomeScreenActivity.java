/*
 * Runs the home screen of a recharge client as a grid of tiles, with labels and icons chosen by
 * AppUtils.COMM_MODE: 1 sends requests by SMS, 2 by HTTP GET, and 3 as XMPP chat messages. Some
 * tiles open other activities. Request tiles build a form dialog at run time and store its inputs
 * in the shared fields editText1, editText2 and commonSpinner. The form's OK button calls
 * getCommandString, which turns the static selectedMenuIndex and those inputs into one text
 * command and then clears the inputs. createConfirmDialog shows that command with the PIN masked,
 * and on OK doRequest sends it and, in HTTP mode, parses the reply and shows it. The XMPP
 * connection is opened on a background thread and kept in connection; incoming chat messages reach
 * the UI thread through mHandler, and outside SMS mode onResume fetches a scrolling news line.
 */
package com.mobile.angel.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Most menu state is static: selectedMenuIndex and the arrays survive across instances of this
 * activity, while form widgets and the XMPP connection belong to each instance.
 */
public class HomeScreenActivity extends Activity {

	/**
	 * Tile icons for the SMS menu, matched by index to defaultMenuItemsSMS (20 entries each); the
	 * grid adapter pairs label i with icon i, so a new tile must go in at the same position in
	 * both arrays.
	 */
	static final Integer[] mThumbIds = { R.drawable.recharge, R.drawable.dth,
			R.drawable.specialrecharge, R.drawable.postpaid, R.drawable.gastank,
			R.drawable.lightbulb,R.drawable.balanceinquiry, R.drawable.balanceinquiry,
			R.drawable.paymenttransfer, R.drawable.paymentrevart,R.drawable.lasttentransaction,
			R.drawable.createuser, R.drawable.rechargeinquiry, R.drawable.reportdispute,
			R.drawable.status, R.drawable.setting,R.drawable.settinggatway,
			R.drawable.balcheck, R.drawable.appicon,R.drawable.exit };

	/**
	 * Icons for the HTTP menu, matched by index to defaultMenuItemsGPRS; they differ from
	 * mThumbIds only at positions 15 and 16 (Change PIN and Statement instead of the two settings
	 * tiles).
	 */
	static final Integer[] mThumbIds2 = { R.drawable.recharge, R.drawable.dth,
			R.drawable.specialrecharge, R.drawable.postpaid, R.drawable.gastank,
			R.drawable.lightbulb, R.drawable.balanceinquiry, R.drawable.balanceinquiry,
			R.drawable.paymenttransfer, R.drawable.paymentrevart,R.drawable.lasttentransaction,
			R.drawable.createuser, R.drawable.rechargeinquiry, R.drawable.reportdispute,
			R.drawable.status, R.drawable.changepin,R.drawable.stdaily,
			R.drawable.balcheck, R.drawable.appicon,R.drawable.exit };
	
	/**
	 * Icons for the XMPP menu, 19 entries matched to defaultMenuItemsGTALK; with one tile fewer,
	 * positions from 16 on differ from the other menus, which is why the click handler picks those
	 * tiles by label and not by position.
	 */
	static final Integer[] mThumbIds3 = { R.drawable.recharge, R.drawable.dth,
		R.drawable.specialrecharge, R.drawable.postpaid, R.drawable.gastank,
		R.drawable.lightbulb, R.drawable.balanceinquiry, R.drawable.balanceinquiry,
		R.drawable.paymenttransfer, R.drawable.paymentrevart,R.drawable.lasttentransaction,
		R.drawable.createuser, R.drawable.rechargeinquiry, R.drawable.reportdispute,
		R.drawable.status, R.drawable.gtalk,
		R.drawable.balcheck, R.drawable.appicon,R.drawable.exit };
	
	/**
	 * Set in onCreate to one of the three icon arrays to match menuItems.
	 */
	static Integer[] mThumbIdsfinal = new Integer[] {};

	/**
	 * Position decides meaning: getDialog and getCommandString switch on positions 0 to 15, while
	 * the tap handler picks the remaining tiles by their text, ignoring case, so renaming a label
	 * such as "Exit" also needs the matching comparison in onCreate changed.
	 */
	static final String[] defaultMenuItemsSMS = new String[] { "Recharge","DTH", 
			"Special Recharge", "Postpaid", "GAS", 
			"Elecricity", "Main Balance", "Child Balance", "Payment Transfer",
			"Revert Payment", "Last Transaction", "Create User","Search Status", 
			"Complaint","Complaint Status","Settings","Gateway Settings", 
			"Check Code","About Us","Exit" };

	/**
	 * Same first fifteen positions as the SMS menu; position 15 (Change PIN) goes through
	 * getDialog, and Statement is picked by label.
	 */
	static final String[] defaultMenuItemsGPRS = new String[] { "Recharge","DTH", 
		"Special Recharge", "Postpaid", "GAS", 
		"Elecricity", "Main Balance", "Child Balance", "Payment Transfer",
		"Revert Payment", "Last Transaction", "Create User","Search Status", 
		"Complaint","Complaint Status","Change PIN","Statement", 
		"Check Code","About Us","Exit" };
	
	/**
	 * Positions 0 to 14 match the other menus; GTalk Setting takes position 15, so the menu has 19
	 * entries in all.
	 */
	static final String[] defaultMenuItemsGTALK = new String[] { "Recharge","DTH",
		"Special Recharge", "Postpaid", "GAS", 
		"Elecricity", "Main Balance", "Child Balance", "Payment Transfer",
		"Revert Payment", "Last Transaction", "Create User","Search Status",
		"Complaint","Complaint Status","GTalk Setting",
		"Check Code","About Us","Exit" };
	
	/**
	 * Filled in onCreate; the tap handler and getMyDialog index it with selectedMenuIndex, so it
	 * must match the icon array that is on screen.
	 */
	static String[] menuItems = new String[] {};

	/**
	 * SMS command words indexed by menu position 0 to 14 (15 entries), so only positions up to 14
	 * may read it; the first six are empty because recharge commands start with the provider short
	 * code instead.
	 */
	static final String[] SMScommands = new String[] { "", "", "", "", 
		"", "", "CB", "CHKBAL", "ADD","ADD", "CR",
		"RADD", "status","com","comstatus" };
	
	/**
	 * HTTP command words indexed by menu position 0 to 15, position 15 being the PIN change; the
	 * XMPP tiles in getTransactionInfoDialog also read positions 13 and 14 from this array.
	 */
	static final String[] GPRScommands = new String[] { "Rr", "DTH", "Stv",
			"PP", "BP", "BP", "Bal", "CHKBAL", "TFR","RET",
			"Last25", "Reg", "Status","com","comstatus","Chgpin" };
	
	/**
	 * Created with the activity on the UI thread, so runnables posted by the Smack listener thread
	 * run where dialogs may be shown.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Full operator names; in HTTP mode the name itself goes into the command, in SMS mode the
	 * short code at the same index does. The three mobile arrays have 12 entries each, and the
	 * spinner position indexes all of them.
	 */
	static final String[] mobileProviderArray = new String[] { "AIRCEL",
		"AIRTEL", "BSNL", "DOCOMO", "IDEA", "MTS", "RELIANCE", "UNINOR",
		"VIDEOCON", "VODAFONE", "LOOP", "MTNL" };

	/**
	 * Short codes for SMS recharge commands, same order as mobileProviderArray.
	 */
	static final String[] mobileProviderArrayShortCode = new String[] { "AC",
		"RA", "RB", "RD", "RI", "RM", "RR", "RU", "RK", "RV", "LP", "MN" };
	
	/**
	 * Spinner logos, same order as mobileProviderArray.
	 */
	static final Integer[] mobileProviderArrayImages = new Integer[] { R.drawable.aircel_rgh, R.drawable.airtel_rgh, 
			R.drawable.bsnl_rgh, R.drawable.tatadocomo_rgh, R.drawable.idea_logo, R.drawable.mts_india, 
			R.drawable.reliance_rgh, R.drawable.uninor, R.drawable.videocon_logo, R.drawable.vodafon_rgh,
			R.drawable.loop_logo, R.drawable.mtnl_logo };
	
	/**
	 * Special-recharge providers; this array, its short codes and its images each hold 4 entries
	 * in matching order.
	 */
	static final String[] stvProviders = new String[] { "BSNL", "DOCOMO",
		"UNINOR", "VIDEOCON" };

	static final String[] stvProvidersShortCode = new String[] { "TB", "TD",
		"TU", "TK" };
	
	static final Integer[] stvProvidersImages = new Integer[] { R.drawable.bsnl_rgh, R.drawable.tatadocomo_rgh, 
		R.drawable.uninor, R.drawable.videocon_logo };

	/**
	 * Providers for the DTH form; names, short codes and images each hold 6 entries in matching
	 * order.
	 */
	static final String[] dthProviders = new String[] { "AirtelDTH",
		"RelianceBigTV", "DishTV", "SunDirect", "TataSky", "VideoconD2H" };

	static final String[] dthProvidersShortCode = new String[] { "DA", "DR",
		"DD", "DS", "DT", "DV" };
	
	static final Integer[] dthProvidersImages = new Integer[] { R.drawable.airtel_dth, R.drawable.bigtv_dth, R.drawable.dishtv_dth, 
			R.drawable.sun_dth, R.drawable.tatasky_dth, R.drawable.videocon_dth }; 
	
	/**
	 * Postpaid providers; names, short codes and images each hold 7 entries in matching order.
	 */
	static final String[] ppProviderArray = new String[] { "AIRCEL", "AIRTEL", "BSNL", "DOCOMO",
		"IDEA", "RELIANCE", "VODAFONE" };

	static final String[] ppProviderArrayShortCode = new String[] { "PC", "PA",
		"PB", "PD", "PI", "PR", "PV" };
	
	static final Integer[] ppProviderArrayImages = new Integer[] { R.drawable.aircel_rgh, R.drawable.airtel_rgh, 
			R.drawable.bsnl_rgh, R.drawable.tatadocomo_rgh, R.drawable.idea_logo, R.drawable.reliance_rgh,
			R.drawable.vodafon_rgh };

	/**
	 * The gas form has a single provider, so its spinner position is always 0.
	 */
	static final String[] gasProviderArray = new String[] { "GSPC" };

	static final String[] gasProviderArrayShortCode = new String[] { "GG" };
	
	static final Integer[] gasProviderArrayImages = new Integer[] { R.drawable.gspclogo };

	/**
	 * Electricity providers; names, short codes and images each hold 4 entries in matching order.
	 */
	static final String[] eleProviderArray = new String[] { "DAKSHINGUJRATVIJ",
		"MADHYAGUJRATVIJ", "PASCHIMGUJRATVIJ", "UTTARGUJRATVIJ" };

	static final String[] eleProviderArrayShortCode = new String[] { "EDG", "EMG",
		"EPG", "EUG" };
	
	static final Integer[] eleProviderArrayImages = new Integer[] { R.drawable.dakshingujvij, 
			R.drawable.madhyagujvij, R.drawable.paschimgujvij, R.drawable.uttargujvij };

	/**
	 * -1 means no tile chosen yet. Set by a tile tap and by the two buttons in
	 * getTransactionInfoDialog; getMyDialog indexes menuItems with it, so it must hold a valid
	 * position before any form dialog is built.
	 */
	private static int selectedMenuIndex = -1;

	/**
	 * Contact-picker icon of the current form, replaced each time getImgView runs.
	 */
	private ImageView imgView;

	/**
	 * Inputs of the form built most recently; getCommandString reads them and reset clears them,
	 * and a new form replaces both references.
	 */
	private EditText editText1, editText2;
	/**
	 * Set only by getSpinner, so after a form without a spinner it still refers to the previous
	 * form's spinner; getCommandString reads its position only in the provider branches.
	 */
	private Spinner commonSpinner;
	/**
	 * Typeface loaded from assets in onCreate and applied to dialog buttons and run-time views.
	 */
	private Typeface tf;
	/**
	 * Current form dialog; the form's OK and Cancel listeners dismiss through this field rather
	 * than a local reference.
	 */
	private Dialog myDialog;
	private Context cont;
	/**
	 * XMPP connection, written from background threads by the login runnables and read on the UI
	 * thread by doRequest and onDestroy.
	 */
	private XMPPConnection connection;
	/**
	 * Rebuilt by FetchFromContact on each opening; nameList holds the "name\nnumber" strings shown
	 * in the picker.
	 */
	private List<ContactBean> list = new ArrayList<ContactBean>();
	private List<String> nameList = new ArrayList<String>();
	/**
	 * Working values of the contact picker; cnumber keeps the last picked row, fetchednumber is
	 * cleared after each pick.
	 */
	String fetchednumber = "", cnumber = "";
	/**
	 * Adapter of the open contact picker, kept in a field so the search box listener can reach its
	 * filter.
	 */
	ArrayAdapter<String> adapter;
	/**
	 * Scrolling news line at the top of the grid.
	 */
	private TextView textcircular;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homegrid);
		cont = this;
		
		// Finds the platform title bar through the parent of android.R.id.title to tint it and
		// center its text; this depends on the window having the default title bar, since a
		// missing title view makes getParent throw.
		View title = getWindow().findViewById(android.R.id.title);
		View titleBar = (View) title.getParent();
		titleBar.setBackgroundResource(R.drawable.gradient_titlebar);
		TextView txt = (TextView) ((ViewGroup) titleBar).getChildAt(0);
		txt.setGravity(Gravity.CENTER);
		
		GridView gv = (GridView) findViewById(R.id.gridView1);
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

	    // Read here because the XMPP login runnable below captures these values.
	    String usernm = sharedPrefs.getString("gtalkuser", "");
	    String passwo = sharedPrefs.getString("gtalkpass", "");
	    
	    // Marquee setup: the view must be selected for the marquee to scroll, and a repeat limit
	    // of -1 makes it scroll without end.
	    textcircular = (TextView) findViewById(R.id.textcircular);
		textcircular.setSelected(true);
		textcircular.setSingleLine(true);
		textcircular.setEllipsize(TruncateAt.MARQUEE);
		textcircular.setMarqueeRepeatLimit(-1);
		textcircular.setHorizontallyScrolling(true);
		textcircular.setFocusableInTouchMode(true);
		
		if (AppUtils.COMM_MODE == 2) {
			menuItems = defaultMenuItemsGPRS;
			mThumbIdsfinal = mThumbIds2;
			// Round trip through AppUtils.arrayToString and a split on commas; the resulting array
			// is what the tap handler and getMyDialog index.
			String tmpMenu = AppUtils.arrayToString(menuItems);
			menuItems = tmpMenu.split(",");
		} else if(AppUtils.COMM_MODE == 1){
			menuItems = defaultMenuItemsSMS;
			mThumbIdsfinal = mThumbIds;
			String tmpMenu = AppUtils.arrayToString(menuItems);
			menuItems = tmpMenu.split(",");
			
			// The saved gateway list is one comma-separated string; an empty or missing value
			// leaves entries empty.
			String val = sharedPrefs.getString("all_gatewaynumbers", "");
			System.out.println("val gtwy nolist pref="+val);
			String[] entries = new String[0];
			if(val != null && !val.equals("")){
				entries = val.split(",");
			}
			
			// The saved gatewaynumber is used only when it appears in the saved list, otherwise a
			// fixed default number is used; for example, list "111,222" with saved "222" gives
			// 222, while saved "333" gives the default.
			if(entries.length <= 0){
				AppUtils.RECHARGE_REQUEST_MOBILENO = "9000000001";
			} else {
				List<String> stringList = new ArrayList<String>(Arrays.asList(entries));
				// The default here is used only for the membership test, so with no saved
				// gatewaynumber the check falls through to the fixed default unless the list
				// contains that value.
				String num = sharedPrefs.getString("gatewaynumber", "1122");
				if(stringList.contains(num)){
					AppUtils.RECHARGE_REQUEST_MOBILENO = sharedPrefs.getString("gatewaynumber", "9000000001");
				} else {
					AppUtils.RECHARGE_REQUEST_MOBILENO = "9000000001";
				}
			}
			
			
			// SMS commands never append the PIN, but createConfirmDialog masks it and
			// DownloadWebPageTask checks its length, so it is loaded in every mode.
			AppUtils.RECHARGE_REQUEST_PIN = sharedPrefs
					.getString("pin", "");
			
		} else if(AppUtils.COMM_MODE == 3){
			// Closes any connection this instance already holds before a new login is started.
			if (connection != null) {
				System.out.println("connection not null resume");
				if (connection.isConnected()) {
					System.out.println("connection is connected resume");
					connection.disconnect();
				}
			}
			menuItems = defaultMenuItemsGTALK;
			mThumbIdsfinal = mThumbIds3;
			String tmpMenu = AppUtils.arrayToString(menuItems);
			menuItems = tmpMenu.split(",");
			
			AppUtils.RECHARGE_REQUEST_PIN = sharedPrefs
					.getString("pin", "");
			 // Logs in automatically only when the stored user name is longer than 10 characters
			 // and the password longer than 2, the same limits getDialog applies before request
			 // tiles.
			 if (usernm.length() > 10 && passwo.length() > 2) {
				 String host = "talk.google.com";
			        String port = "5222";
			        String service = "gmail.com";
			        // connect and log in on a background thread, away from the UI thread
			        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			        	public void run() {
			        try {
	                    // A failed connect calls setConnection(null), so the login step below
	                    // finds no connection and is skipped.
	                    ConnectionConfiguration connConfig = new ConnectionConfiguration(host, Integer.parseInt(port), service);
	                    connection = new XMPPConnection(connConfig);
	                    if (connection != null) {
	                        connection.connect();
	                        Log.i("XMPPClient", "[SettingsDialog] Connected to " + connection.getHost());
	                    }
	                } catch (XMPPException ex) {
	                	Log.e("XMPPClient", "[SettingsDialog] Failed to connect to " + connection.getHost());
	                    Log.e("XMPPClient", ex.toString());
                        setConnection(null);
	                }
	                // After login, an available presence is sent and setConnection registers the
	                // chat listener; the same object is passed back, so the field keeps its value
	                // and only the listener is added.
	                try {
	                    if (connection != null) {
	                        connection.login(usernm, passwo);
	                        Log.i("XMPPClient", "Logged in as " + connection.getUser());
	                        Presence presence = new Presence(Presence.Type.available);
	                        connection.sendPacket(presence);
	                        setConnection(connection);
	                    }
	                } catch (XMPPException ex) {
	                    Log.e("XMPPClient", "[SettingsDialog] Failed to log in as " + usernm);
	                    Log.e("XMPPClient", ex.toString());
                        setConnection(null);
	                }
			        	}
			        });
			 }
		} 
		
		Log.i("GTNO", "::"+AppUtils.RECHARGE_REQUEST_MOBILENO);

		// The font file name comes from a string resource, so changing the font needs no code
		// change.
		String fontName = getResources().getString(R.string.current_font);
		tf = Typeface.createFromAsset(getApplicationContext().getAssets(),fontName);

		// The grid shows menuItems with mThumbIdsfinal by position, so both arrays must have the
		// same length.
		MenuArrayAdapter maa = new MenuArrayAdapter(getApplicationContext(),menuItems,mThumbIdsfinal,"");
		gv.setAdapter(maa);
		maa.notifyDataSetChanged();
		
		
		
			// Stores the position first because getDialog, getCommandString and getMyDialog all
			// read the static index; tiles that send no request are picked by label, and every
			// other tile goes to getDialog.
			gv.setOnItemClickListener(new OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selectedMenuIndex = position;
					String selectedMenu = menuItems[position];
					
					if(selectedMenu.equalsIgnoreCase("Exit")){
						exitMethod();
					} else if(selectedMenu.equalsIgnoreCase("About Us")){
						aboutusMethod();
					} else if(selectedMenu.equalsIgnoreCase("GTalk Setting")){
						gtalkMethod();
					} else if(selectedMenu.equalsIgnoreCase("Settings")){
						Intent settingsIntent = new Intent(HomeScreenActivity.this, SettingsActivity.class);
						startActivity(settingsIntent);
					} else if(selectedMenu.equalsIgnoreCase("Statement")){
						Intent gatewayIntent = new Intent(HomeScreenActivity.this, FragmentStatement.class);
						startActivity(gatewayIntent);
					} else if(selectedMenu.equalsIgnoreCase("Gateway Settings")){
						Intent gatewayIntent = new Intent(HomeScreenActivity.this, GatewaySettingsActivity.class);
						startActivity(gatewayIntent);
					}
					else if(selectedMenu.equalsIgnoreCase("Check Code")){
						Intent settingsIntent = new Intent(HomeScreenActivity.this, checkcodeActivity.class);
						startActivity(settingsIntent);
					} else {
						getDialog();
					} 
				}
			});
		
	}
	
	/**
	 * Closes this instance's XMPP connection when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (connection != null) {
			System.out.println("connection not null resume");
			if (connection.isConnected()) {
				System.out.println("connection is connected resume");
				connection.disconnect();
			}
		}
	}

	/**
	 * Outside SMS mode, shows the ticker and starts a new news fetch each time the activity
	 * returns to the foreground; in SMS mode the ticker keeps the visibility set by the layout.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(AppUtils.COMM_MODE != 1){
			textcircular.setVisibility(View.VISIBLE);
			textcircular.setSelected(true);
			textcircular.setSingleLine(true);
			textcircular.setEllipsize(TruncateAt.MARQUEE);
			textcircular.setMarqueeRepeatLimit(-1);
			textcircular.setHorizontallyScrolling(true);
			textcircular.setFocusableInTouchMode(true);
			
			// The argument is ignored; DownloadWebPageTask builds its own URL.
			DownloadWebPageTask task = new DownloadWebPageTask();
			task.execute(new String[] { "" });
		}
	}
	
	/**
	 * Full-screen dialog for editing the XMPP sender, password and recipient, prefilled from
	 * preferences; Save checks the input, stores it and logs in again in the background.
	 */
	protected void gtalkMethod() {
		final Dialog viewDialog112 = new Dialog(this);
		viewDialog112.getWindow().setFlags(2, 2);
		viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater112 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView112 = inflater112.inflate(R.layout.gtalk, null);
				viewDialog112.setContentView(dialogView112);
				viewDialog112.setCancelable(false);
				viewDialog112.getWindow().setLayout(-1, -1);
				viewDialog112.show();
		
				final EditText gtalkuserid = (EditText) dialogView112.findViewById(R.id.gtalkuserid);
				final EditText gtalkpassword = (EditText) dialogView112.findViewById(R.id.gtalkpassword);
				final EditText gtalkrecipientuserid = (EditText) dialogView112.findViewById(R.id.gtalkrecipientuserid);
				Button btngtalksave = (Button) dialogView112.findViewById(R.id.btngtalksave);
				Button btngtalkcancel = (Button) dialogView112.findViewById(R.id.btngtalkcancel);
				
				final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

			    String usernm = sharedPrefs.getString("gtalkuser", "");
			    String passwo = sharedPrefs.getString("gtalkpass", "");
			    // Without a saved recipient, a fixed default recipient address is shown.
			    String recusnm = sharedPrefs.getString("gtalkrecipient", "recipient.desk@gmail.com");
			    
			    gtalkuserid.setText(usernm);
			    gtalkpassword.setText(passwo);
			    gtalkrecipientuserid.setText(recusnm);
			    
				btngtalkcancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						viewDialog112.dismiss();
					}
				});  
				btngtalksave.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Drops the current connection before logging in with the edited
						// credentials.
						if (connection != null) {
							System.out.println("connection not null");
							if (connection.isConnected()) {
								System.out.println("connection is connected");
								connection.disconnect();
							}
						}
						String host = "talk.google.com";
				        String port = "5222";
				        String service = "gmail.com";
				        String user = gtalkuserid.getText().toString().trim();
				        String pass = gtalkpassword.getText().toString().trim();
				        String recuser = gtalkrecipientuserid.getText().toString().trim();
				        // Checks run in order: user name non-empty and containing the gmail.com
				        // domain, password non-empty, recipient containing the gmail.com domain;
				        // the first failure shows a toast and the dialog stays open.
				        if(user.length() > 0 && user.contains("@gmail.com")) {
				        	if(pass.length() > 0){
				        		if(recuser.length() > 0 && recuser.contains("@gmail.com")){
				        			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(HomeScreenActivity.this);
				        		    SharedPreferences.Editor editor = sharedPrefs.edit();
				        		    // The values are committed before connecting, so they are kept
				        		    // even when login fails.
				        		    editor.putString("gtalkuser", user);
				    		        editor.putString("gtalkpass", pass);
				    		        editor.putString("gtalkrecipient", recuser);
				    		        editor.commit();
									// connect and log in on a background thread, away from the UI thread
									AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
										public void run() {
				        			try {
					                    // Same connect-then-login sequence as in onCreate, using
					                    // the values just typed rather than the stored ones.
					                    ConnectionConfiguration connConfig = new ConnectionConfiguration(host, Integer.parseInt(port), service);
					                    connection = new XMPPConnection(connConfig);
					                    if (connection != null) {
					                        connection.connect();
					                        Log.i("XMPPClient", "[SettingsDialog] Connected to " + connection.getHost());
					                    }
					                } catch (XMPPException ex) {
					                	Log.e("XMPPClient", "[SettingsDialog] Failed to connect to " + connection.getHost());
					                    Log.e("XMPPClient", ex.toString());
				                        setConnection(null);
					                }
					                try {
					                    if (connection != null) {
					                        connection.login(user, pass);
					                        Log.i("XMPPClient", "Logged in as " + connection.getUser());
					                        Presence presence = new Presence(Presence.Type.available);
					                        connection.sendPacket(presence);
					                        setConnection(connection);
					                    }
					                } catch (XMPPException ex) {
					                    Log.e("XMPPClient", "[SettingsDialog] Failed to log in as " + user);
					                    Log.e("XMPPClient", ex.toString());
				                        setConnection(null);
					                }
										}
									});
					                // Dismissed as soon as the login is scheduled, before its
					                // result is known; failures only reach the log.
					                viewDialog112.dismiss();
				        		} else {
				        			Toast.makeText(HomeScreenActivity.this, "Please enter valid Recipient UserId.", Toast.LENGTH_LONG).show();
				        		}
				        	} else {
				        		Toast.makeText(HomeScreenActivity.this, "Please enter valid Password.", Toast.LENGTH_LONG).show();
				        	}
				        } else {
				        	Toast.makeText(HomeScreenActivity.this, "Please enter valid UserId.", Toast.LENGTH_LONG).show();
				        }
					}
				});
		}
	
	/**
	 * Stores the connection and, when it is non-null, registers a listener for chat-type messages
	 * on it.
	 */
	public void setConnection(XMPPConnection newConnection) {
		connection = newConnection;
        if (connection != null) {
            // Add a packet listener to get messages sent to us
            PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
            connection.addPacketListener(new PacketListener() {
                public void processPacket(Packet packet) {
                    // processPacket runs on a Smack thread, so the message is copied into final
                    // locals and the dialog is built in a runnable posted to mHandler.
                    Message message = (Message) packet;
                    if (message.getBody() != null) {
                        // The bare address drops the resource part of the sender, so
                        // "user@host/res" becomes "user@host".
                        String fromName = StringUtils.parseBareAddress(message.getFrom());
                        Log.i("XMPPClient", "Got text [" + message.getBody() + "] from [" + fromName + "]");
                        final String messages = message.getBody();
                        mHandler.post(new Runnable() {
                            public void run() { 
                            	
                		// Uses cont, the activity, because a dialog needs a window token.
                		Dialog dialog12g = new Dialog(cont);
                		dialog12g.getWindow();
                		dialog12g.requestWindowFeature(Window.FEATURE_NO_TITLE);
                		dialog12g.setContentView(R.layout.gtalkdialog);

                		TextView texttitle = (TextView) dialog12g.findViewById(R.id.textViewtitle1g);
                		texttitle.setText(""+fromName);
                		
                		final CheckBox checkBox1g = (CheckBox) dialog12g.findViewById(R.id.checkBox1g);
                		
        				TextView textmsg = (TextView) dialog12g.findViewById(R.id.textViewmsg1g);
        				textmsg.setText(""+messages);
        				
        				// Only the OK button closes the dialog, so the save-to-inbox choice is
        				// always applied.
        				dialog12g.setCancelable(false);
        				Button buttonOK = (Button) dialog12g.findViewById(R.id.BTN_OK1g);
        				buttonOK.setText("OK");
        				buttonOK.setTypeface(tf);
        				buttonOK.setOnClickListener(new View.OnClickListener() {

        					@Override
        					public void onClick(View v) {
        						// Optionally store the chat message in the SMS inbox
        						if(checkBox1g.isChecked())
        						{
        							// The inbox row gets only the sender address and the body;
        							// other columns are left to the provider.
        							ContentValues my_values = new ContentValues();
        				            my_values.put("address", fromName);
        				            my_values.put("body", messages);
        				            cont.getContentResolver().insert(Uri.parse("content://sms/inbox"), my_values);
        						}
        						dialog12g.dismiss();
        					}
        				});
        				dialog12g.show();
                            }
                            
                        });
                    }
                    
                    
                }
            }, filter);
        }
		
	}
	
	/**
	 * Shows the about layout full screen; links in its text become clickable, and tapping the text
	 * view itself opens a fixed web page and closes the dialog.
	 */
	protected void aboutusMethod() {
		final Dialog viewDialog112 = new Dialog(this);
		viewDialog112.getWindow().setFlags(2, 2);
		viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater112 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView112 = inflater112.inflate(R.layout.aboutus, null);
		viewDialog112.setContentView(dialogView112);
    	viewDialog112.getWindow().setLayout(-1, -1);
		viewDialog112.show();
				
				TextView texturlmrs = (TextView) dialogView112.findViewById(R.id.texturlmrs);
				texturlmrs.setMovementMethod(LinkMovementMethod.getInstance());
				Linkify.addLinks(texturlmrs, Linkify.ALL);
				texturlmrs.setOnClickListener(new OnClickListener() {
			          public void onClick(View v) {
			        	  Intent requrl = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/"));
			              startActivity(requrl);
			              viewDialog112.dismiss();
			          }
			        });
	}
	
	/**
	 * Exit/Home dialog that reuses the generic two-button layout, relabelling OK as Exit and
	 * Cancel as Home.
	 */
	protected void exitMethod() {
		final Dialog dialog1 = new Dialog(this);
		dialog1.getWindow();
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setContentView(R.layout.customdialog);

		TextView texttitle = (TextView) dialog1.findViewById(R.id.textViewtitle1);
		texttitle.setText("Exit/Home");
		TextView textmsg = (TextView) dialog1.findViewById(R.id.textViewmsg1);
		textmsg.setText("Select any option.\n\nPress Exit - If want to exit from application.\nPress Home - If want to go home page."); 
		
		Button buttonOK = (Button) dialog1.findViewById(R.id.BTN_OK1);
		buttonOK.setText("Exit");
		buttonOK.setTypeface(tf);
		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exit finishes the activity, brings up the home screen, resets the mode to SMS
				// and ends the process, so all static state starts fresh on the next launch.
				dialog1.dismiss();
				finish();
				Intent i = new Intent();
		        i.setAction(Intent.ACTION_MAIN);
		        i.addCategory(Intent.CATEGORY_HOME);
		        startActivity(i);
		        AppUtils.COMM_MODE = 1;
		        System.exit(0);
			}
		});

		Button buttonCancel = (Button) dialog1.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setText("Home");
		buttonCancel.setTypeface(tf);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog1.dismiss();
				// Home resets the mode to SMS and opens MobileRechargeActivity without finishing
				// this activity.
				AppUtils.COMM_MODE = 1;
				Intent inten1 = new Intent(HomeScreenActivity.this, MobileRechargeActivity.class);
				startActivity(inten1);
			}
		});
		dialog1.show();
	}
	
	@Override
	public void onBackPressed() {
	    // Back navigation is disabled on this screen.
	}

	/**
	 * Entry point for tiles that send requests; checks XMPP settings when needed, then opens the
	 * form or confirm dialog for the position.
	 */
	private void getDialog() {
		System.out.println("selectedMenuIndex="+selectedMenuIndex+"\nAppUtils.COMM_MODE="+AppUtils.COMM_MODE);
		// In XMPP mode every request tile (positions 0 to 14) needs a recipient and user name
		// longer than 10 characters and a password longer than 2; the first check that fails shows
		// an info dialog and stops.
		if (AppUtils.COMM_MODE == 3 && selectedMenuIndex <= 14) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

			String recusnm = sharedPrefs.getString("gtalkrecipient", "recipient.desk@gmail.com");
			String usernm = sharedPrefs.getString("gtalkuser", "");
		    String passwo = sharedPrefs.getString("gtalkpass", "");
			if(recusnm.length() <= 10) {
				getInfoDialog("Recipient UserId is not valid.\nPlease go to => GTalk Setting and Enter valid Recipient UserId.");
				return;
			} else if(usernm.length() <= 10) {
				getInfoDialog("Sender UserId is not valid.\nPlease go to => GTalk Setting and Enter valid Sender UserId.");
				return;
			} else if(passwo.length() <= 2) {
				getInfoDialog("Sender Password is not valid.\nPlease go to => GTalk Setting and Enter valid Sender Password.");
				return;
			}
		}
		// Positions 6 and 10 need no input and go straight to the confirm dialog; 7 and 12 share
		// the one-number form, and 8 and 9 the payment form. Position 15 gets here only in HTTP
		// mode (Change PIN), since in the other menus it is matched by label first.
		switch (selectedMenuIndex) {

		case 0:
			getMobileDialog();
			break;

		case 1:
			getDTHDialog();
			break;

		case 2:
			getSTVDialog();
			break;

		case 3:
			getPPDialog();
			break;

		case 4:
			getGASDialog();
			break;

		case 5:
			getELEDialog();
			break;

		case 6:
			createConfirmDialog(getCommandString());
			break;
			
		case 7:
			getChildBalance();
			break;	
			
		case 8:
			getPaymentDialog();
			break;
			
		case 9:
			getPaymentDialog();
			break;
			
		case 10:
			createConfirmDialog(getCommandString());
			break;
			
		case 11:
			getCreateUserDialog();
			break;
			
		case 12:
			getChildBalance();
			break;	
			
		case 13:
			getComplaint();
			break;
			
		case 14:
			// HTTP mode asks for a recharge id, the other modes for a complaint id; the command
			// layout is the same.
			if(AppUtils.COMM_MODE == 2){
				getComStatusGPRS();
			} else {
				getComStatusSMS();
			}
			break;
			
		case 15:
			getchangepin();
			break;
		}
	}

	/**
	 * Builds the request text from selectedMenuIndex and the current form; missing widgets leave
	 * the spinner position at 0 and the values empty.
	 */
	private String getCommandString() {

		String command = "";
		int spinindex = 0;
		String value1 = "";
		String value2 = "";

		if (commonSpinner != null) {
			spinindex = commonSpinner.getSelectedItemPosition();
		}
		if (editText1 != null) {
			value1 = editText1.getText().toString();
		}
		if (editText2 != null) {
			value2 = editText2.getText().toString();
		}

		Log.i("getCommandString()","Selected Menu :: " + selectedMenuIndex);
		// SMS and XMPP share the SMS command words and never add the PIN; HTTP mode uses
		// GPRScommands and adds the stored PIN to all but the PIN change.
		if (AppUtils.COMM_MODE == 1 || AppUtils.COMM_MODE == 3) {

			if (selectedMenuIndex == 6 || selectedMenuIndex == 10) {
				// Commands without arguments, such as "CB" for position 6.
				command = SMScommands[selectedMenuIndex];
			} else if (selectedMenuIndex == 7 || selectedMenuIndex == 12) {
				// One number as argument, for example "CHKBAL 9876543210".
				command = SMScommands[selectedMenuIndex] + " " + value1;
			}
			 else if (selectedMenuIndex == 8) {
				// Transfer: number then amount, for example "ADD 9876543210 100".
				command = SMScommands[selectedMenuIndex] + " " + value1 + " "
						+ value2;
			} else if (selectedMenuIndex == 11) {
				// The user name comes first: getCreateUserDialog puts it in editText2 and the
				// mobile number in editText1, giving for example "RADD shop1 9876543210".
				command = SMScommands[selectedMenuIndex] + " " + value2 + " "
						+ value1;
			}else if (selectedMenuIndex == 13) {
				// Empty remarks become "NA", so the command always carries a remarks field.
				if(value2.trim().length() <= 0){
					value2 = "NA";
				}
				command = SMScommands[selectedMenuIndex] + " " + value1 + " "
						+ value2;
			} else if (selectedMenuIndex == 14) {
				command = SMScommands[selectedMenuIndex] + " " + value1 + "";
			} else if (selectedMenuIndex == 9) {
				// Revert reuses the ADD word with a minus before the amount, for example "ADD
				// 9876543210 -100".
				command = SMScommands[selectedMenuIndex] + " " + value1 + " -"
						+ value2;
			} else if (selectedMenuIndex == 0) {
				// SMScommands[0] is empty, so the command starts with the provider short code at
				// the spinner position; spinner at 0 with number 9876543210 and amount 50 gives
				// "AC 9876543210 50".
				command = SMScommands[selectedMenuIndex]
						+ mobileProviderArrayShortCode[spinindex] + " " + value1
						+ " " + value2;
			} else if (selectedMenuIndex == 1) {
				command = SMScommands[selectedMenuIndex]
						+ dthProvidersShortCode[spinindex] + " " + value1 + " "
						+ value2;
			} else if (selectedMenuIndex == 2) {
				command = SMScommands[selectedMenuIndex]
						+ stvProvidersShortCode[spinindex] + " " + value1 + " "
						+ value2;
			} else if (selectedMenuIndex == 3) {
				command = SMScommands[selectedMenuIndex]
						+ ppProviderArrayShortCode[spinindex] + " " + value1
						+ " " + value2;
			} else if (selectedMenuIndex == 4) {
				command = SMScommands[selectedMenuIndex]
						+ gasProviderArrayShortCode[spinindex] + " " + value1
						+ " " + value2;
			} else if (selectedMenuIndex == 5) {
				command = SMScommands[selectedMenuIndex]
						+ eleProviderArrayShortCode[spinindex] + " " + value1
						+ " " + value2;
			}

		} else {

			if (selectedMenuIndex == 6 || selectedMenuIndex == 10) {
				// For example "Bal 1234" with stored PIN 1234; the PIN is the last field in HTTP
				// commands.
				command = GPRScommands[selectedMenuIndex] + " "+ AppUtils.RECHARGE_REQUEST_PIN;
			} else if (selectedMenuIndex == 7 || selectedMenuIndex == 12) {
				command = GPRScommands[selectedMenuIndex] + " " + value1
						+ " " + AppUtils.RECHARGE_REQUEST_PIN;
			} else if (selectedMenuIndex == 8 || selectedMenuIndex == 9) {
				// Transfer and revert share this layout and differ only in the word, for example
				// "TFR 9876543210 100 1234".
				command = GPRScommands[selectedMenuIndex] + " " + value1 + " "
						+ value2 + " " + AppUtils.RECHARGE_REQUEST_PIN;
			}  else if (selectedMenuIndex == 11) {
				command = GPRScommands[selectedMenuIndex] + " " + value2
						+ " " + value1 + " " + AppUtils.RECHARGE_REQUEST_PIN;
			}else if (selectedMenuIndex == 14) {
				command = GPRScommands[selectedMenuIndex] + " " + value1 + " "
						+ AppUtils.RECHARGE_REQUEST_PIN;
			}else if (selectedMenuIndex == 13) {
				if(value2.trim().length() <= 0){
					value2 = "NA";
				}
				// Spaces in the remarks become underscores, so the remarks stay one
				// space-separated field; "not received" is sent as "not_received".
				command = GPRScommands[selectedMenuIndex] + " " + value1 + " "
						+ value2.replaceAll(" ", "_") + " " + AppUtils.RECHARGE_REQUEST_PIN;
			} else if (selectedMenuIndex == 15) {
				// PIN change sends the old and new PIN from the form and does not add the stored
				// PIN.
				command = GPRScommands[selectedMenuIndex] + " " + value1 + " "
						+ value2;
			} else if (selectedMenuIndex == 0) {
				// HTTP recharges carry the full provider name instead of the short code, for
				// example "Rr <provider name> 9876543210 50 1234".
				command = GPRScommands[selectedMenuIndex]
						+ " " + mobileProviderArray[spinindex] + " "+ value1
						+ " " + value2 + " " + AppUtils.RECHARGE_REQUEST_PIN;
			} else if (selectedMenuIndex == 1) {
				command = GPRScommands[selectedMenuIndex]
						+ " " + dthProviders[spinindex] + " " + value1
						+ " " + value2 + " " + AppUtils.RECHARGE_REQUEST_PIN;
			} else if (selectedMenuIndex == 2) {
				command = GPRScommands[selectedMenuIndex]
						+ " " + stvProviders[spinindex] + " " + value1
						+ " " + value2 + " " + AppUtils.RECHARGE_REQUEST_PIN;
			} else if (selectedMenuIndex == 3) {
				command = GPRScommands[selectedMenuIndex]
						+ " " + ppProviderArray[spinindex] + " " + value1
						+ " " + value2 + " " + AppUtils.RECHARGE_REQUEST_PIN;
			} else if (selectedMenuIndex == 4) {
				command = GPRScommands[selectedMenuIndex]
						+ " " + gasProviderArray[spinindex] + " " + value1
						+ " " + value2 + " " + AppUtils.RECHARGE_REQUEST_PIN;
			} else if (selectedMenuIndex == 5) {
				command = GPRScommands[selectedMenuIndex]
						+ " " + eleProviderArray[spinindex] + " " + value1
						+ " " + value2 + " " + AppUtils.RECHARGE_REQUEST_PIN;
			}
		}
		// Clears the inputs after reading them, so a second call for the same form returns a
		// command with empty values; call it once per submission.
		reset();
		return command;
	}

	private void reset() {
		if (commonSpinner != null) {
			commonSpinner.setSelection(0);
		}
		if (editText1 != null) {
			editText1.setText("");
		}
		if (editText2 != null) {
			editText2.setText("");
		}
	}

	/**
	 * Shows the command for confirmation; OK sends the unmasked message to the gateway number
	 * through doRequest and reports any exception with a toast.
	 */
	private void createConfirmDialog(final String message) {

		final Dialog dialog2 = new Dialog(this);
		dialog2.getWindow();
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);

		TextView texttitle = (TextView) dialog2.findViewById(R.id.textViewtitle1);
		texttitle.setText("Confirm Details");

		// Hide the PIN in the text shown to the user
		String maskedPw = "";
		// Builds one star per PIN character, so with PIN "1234", "Bal 1234" is shown as "Bal
		// ****".
		for (int j = 0; j < AppUtils.RECHARGE_REQUEST_PIN.length(); j++) {
			maskedPw = maskedPw + "*";
		}

		// Replaces every occurrence of a space followed by the PIN; SMS commands contain no PIN,
		// so they are shown unchanged.
		String msg = message.replace(" " + AppUtils.RECHARGE_REQUEST_PIN,
				" " + maskedPw);
		TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText(msg);

		// Not cancelable, so only OK or Cancel closes it and the send happens only on OK.
		dialog2.setCancelable(false);
		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setTypeface(tf);
		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					doRequest(AppUtils.RECHARGE_REQUEST_MOBILENO, message);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"Error in sending request.",
							Toast.LENGTH_LONG).show();
				}

				dialog2.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setTypeface(tf);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		dialog2.show();
	}

	/**
	 * Message dialog on the generic two-button layout; both buttons just close it, and the text
	 * scrolls for long server replies.
	 */
	private void getInfoDialog(String message) {

		final Dialog dialog2 = new Dialog(this);
		dialog2.getWindow();
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);

		TextView texttitle = (TextView) dialog2.findViewById(R.id.textViewtitle1);
		texttitle.setText("Info");

		TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText(message);
		textmsg.setMovementMethod(new ScrollingMovementMethod());
		dialog2.setCancelable(false);
		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setTypeface(tf);
		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setTypeface(tf);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		dialog2.show();
	}

	/**
	 * Mobile recharge form: provider spinner in row 1, number with contact picker in row 2, amount
	 * in row 3, all added into rows of the mydialog layout.
	 */
	private void getMobileDialog() {

		myDialog = getMyDialog();

		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		tableRow1.addView(getTextView("Provider "));
		tableRow1.addView(getSpinner(mobileProviderArray,mobileProviderArrayImages));

		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Built with the range 0 to 10 for the mobile number; the amount field below uses 0 to 8.
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,10) });
		imgView = getImgView();

		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		tableRow2.addView(getTextView("Mobile No "));
		tableRow2.addView(editText1);
		tableRow2.addView(imgView);
		// The phone-book icon opens the contact picker, which writes the chosen number into
		// editText1.
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FetchFromContact();
			}
		});

		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,8) });

		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3);
		tableRow3.addView(getTextView("Amount "));
		tableRow3.addView(editText2);
		myDialog.show();
	}

	/**
	 * Postpaid form, laid out like the mobile form but with the postpaid provider list.
	 */
	private void getPPDialog() {

		myDialog = getMyDialog();

		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		tableRow1.addView(getTextView("Provider "));
		tableRow1.addView(getSpinner(ppProviderArray,ppProviderArrayImages));

		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,10) });
		imgView = getImgView();

		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		tableRow2.addView(getTextView("Mobile No "));
		tableRow2.addView(editText1);
		tableRow2.addView(imgView);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FetchFromContact();
			}
		});

		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,8) });

		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3);
		tableRow3.addView(getTextView("Amount "));
		tableRow3.addView(editText2);
		myDialog.show();
	}

	/**
	 * Gas form; the number field takes the range 0 to 16 because it may hold an account number
	 * rather than a mobile number.
	 */
	private void getGASDialog() {

		myDialog = getMyDialog();

		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		tableRow1.addView(getTextView("Provider "));
		tableRow1.addView(getSpinner(gasProviderArray,gasProviderArrayImages));

		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,16) });
		imgView = getImgView();

		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		tableRow2.addView(getTextView("Mob/Acc No "));
		tableRow2.addView(editText1);
		tableRow2.addView(imgView);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FetchFromContact();
			}
		});

		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,8) });

		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3);
		tableRow3.addView(getTextView("Amount "));
		tableRow3.addView(editText2);
		myDialog.show();
	}

	/**
	 * Electricity form, laid out like the gas form with the electricity provider list.
	 */
	private void getELEDialog() {

		myDialog = getMyDialog();

		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		tableRow1.addView(getTextView("Provider "));
		tableRow1.addView(getSpinner(eleProviderArray,eleProviderArrayImages));

		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,16) });
		imgView = getImgView();

		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		tableRow2.addView(getTextView("Mob/Acc No "));
		tableRow2.addView(editText1);
		tableRow2.addView(imgView);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FetchFromContact();
			}
		});

		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,8) });

		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3);
		tableRow3.addView(getTextView("Amount "));
		tableRow3.addView(editText2);
		myDialog.show();
	}

	/**
	 * DTH form; the serial number field has no contact picker, since it is not a phone number.
	 */
	private void getDTHDialog() {

		myDialog = getMyDialog();

		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		tableRow1.addView(getTextView("Provider "));
		tableRow1.addView(getSpinner(dthProviders,dthProvidersImages));

		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,16) });

		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		tableRow2.addView(getTextView("Sr. No "));
		tableRow2.addView(editText1);

		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,8) });

		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3);
		tableRow3.addView(getTextView("Amount "));
		tableRow3.addView(editText2);
		myDialog.show();
	}

	/**
	 * User creation form; the name is stored in editText2 and shown first, which getCommandString
	 * relies on to put the name before the number.
	 */
	private void getCreateUserDialog() {
		myDialog = getMyDialog();
		
		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_TEXT);
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		tableRow1.addView(getTextView("User Name "));
		tableRow1.addView(editText2);

		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,10) });
		imgView = getImgView();

		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		tableRow2.addView(getTextView("Mobile No "));
		tableRow2.addView(editText1);
		tableRow2.addView(imgView);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FetchFromContact();
			}
		});

		myDialog.show();
	}

	/**
	 * Special-recharge form, laid out like the mobile form with the special-recharge provider
	 * list.
	 */
	private void getSTVDialog() {

		myDialog = getMyDialog();

		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		tableRow1.addView(getTextView("Provider "));
		tableRow1.addView(getSpinner(stvProviders,stvProvidersImages));

		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,10) });
		imgView = getImgView();

		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		tableRow2.addView(getTextView("Mobile No "));
		tableRow2.addView(editText1);
		tableRow2.addView(imgView);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FetchFromContact();
			}
		});

		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,8) });

		TableRow tableRow3 = (TableRow) myDialog.findViewById(R.id.tableRow3);
		tableRow3.addView(getTextView("Amount "));
		tableRow3.addView(editText2);
		myDialog.show();
	}

	/**
	 * One-number form used for child balance (7) and search status (12).
	 */
	private void getChildBalance() {

		myDialog = getMyDialog();

		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,16) });
		imgView = getImgView();
		tableRow1.addView(getTextView("Mobile No "));
		tableRow1.addView(editText1);
		tableRow1.addView(imgView);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FetchFromContact();
			}
		});
		myDialog.show();
	}
	
	/**
	 * Complaint form: recharge id and a three-line remarks field, neither with a length filter.
	 */
	private void getComplaint() {

		myDialog = getMyDialog();

		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		tableRow1.addView(getTextView("Recharge Id "));
		tableRow1.addView(editText1);
		
		editText2 = getEditText2();
		editText2.setLines(3);
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		tableRow2.addView(getTextView("Remarks "));
		tableRow2.addView(editText2);
		
		myDialog.show();
	}
	
	/**
	 * SMS and XMPP variant, labelled "Complaint Id".
	 */
	private void getComStatusSMS() {
		myDialog = getMyDialog();

		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		tableRow1.addView(getTextView("Complaint Id "));
		tableRow1.addView(editText1);
		myDialog.show();
	}
	
	/**
	 * HTTP variant, labelled "Recharge Id"; both fill editText1 only.
	 */
	private void getComStatusGPRS() {
		myDialog = getMyDialog();

		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		tableRow1.addView(getTextView("Recharge Id "));
		tableRow1.addView(editText1);
		myDialog.show();
	}
	
	/**
	 * Old and new PIN as plain text fields; getMyDialog's OK button checks them before a command
	 * is built.
	 */
	private void getchangepin() {
		myDialog = getMyDialog();
		
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_TEXT);
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		tableRow1.addView(getTextView("Old Pin "));
		tableRow1.addView(editText1);

		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_TEXT);
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		tableRow2.addView(getTextView("New Pin "));
		tableRow2.addView(editText2);
		
		myDialog.show();
	}

	/**
	 * Opens a full-screen contact picker with a search box; picking a row writes the cleaned
	 * number into the current editText1.
	 */
	public String FetchFromContact() {
		
		final Dialog viewDialog1123 = new Dialog(this);
		viewDialog1123.getWindow().setFlags(2, 2);
		viewDialog1123.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater1123 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView1123 = inflater1123.inflate(R.layout.contactsearch, null);
				viewDialog1123.setContentView(dialogView1123);
		    	viewDialog1123.getWindow().setLayout(-1, -1);
				viewDialog1123.show();
				final ListView listView = (ListView) dialogView1123.findViewById(R.id.ListView01);

				// Both lists are cleared on each opening, so the picker always reflects the
				// contacts at that moment.
				list.clear();
				nameList.clear();
				ContentResolver cr = getContentResolver();
				// Queries every phone-number row, so a contact with several numbers appears once
				// per number.
				Cursor cursor = cr.query(CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));
					String phone = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
					ContactBean contact = new ContactBean();
					contact.setName(name);
					contact.setPhoneNo(phone);
					list.add(contact);
					nameList.add(name + "\n" + phone);
				}
				cursor.close();
				if (nameList != null && nameList.size() != 0) {
					// Sorts only the display strings, by name then number; list keeps query order
					// and is not read by the picker.
					Collections.sort(nameList);
				}
				adapter = new ArrayAdapter<String>(HomeScreenActivity.this, R.layout.contactrow, nameList);
				listView.setAdapter(adapter);
				listView.setTextFilterEnabled(true);

				listView.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row text is "name\nnumber"; cutting from the newline keeps the
						// number part, and trimming removes the newline.
						cnumber = ((TextView) view).getText().toString();
						cnumber = cnumber.substring(cnumber.indexOf("\n"));
						fetchednumber = cnumber;
						fetchednumber = fetchednumber.trim();
						// Non-digits are stripped, so "+91 98765-43210" becomes "919876543210".
						fetchednumber=removeNonDigits(fetchednumber);
						viewDialog1123.dismiss();
						// Keep only the last 10 digits of the number
						if(fetchednumber.length() > 10){
							// The 12-digit "919876543210" becomes "9876543210".
							fetchednumber = fetchednumber.substring(fetchednumber.length()-10);
						}
						// Writes into whichever editText1 the current form holds.
						editText1.setText(fetchednumber, BufferType.EDITABLE);
						fetchednumber="";
					}
				});

				EditText inputSearch = (EditText) dialogView1123.findViewById(R.id.EditText01);
				inputSearch.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence cs, int arg1, int arg2,
							int arg3) {
						// ArrayAdapter's filter keeps rows whose text, or a word in it, starts
						// with the typed text.
						HomeScreenActivity.this.adapter.getFilter().filter(cs);
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {
					}
				});
		// Returns at once with the previous pick or an empty string; the new pick arrives later
		// through the row listener.
		return cnumber;
	}

	/**
	 * Keeps only digits, so "(987) 65" becomes "98765"; an empty string stays empty.
	 */
	public String removeNonDigits(String value) {
		value = value.replaceAll("[^\\d]", "");
		return value;
	}

	/**
	 * Payment form used for transfer (8) and revert (9): number with contact picker, then amount.
	 */
	private void getPaymentDialog() {

		myDialog = getMyDialog();

		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,10) });
		imgView = getImgView();

		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		tableRow1.addView(getTextView("Mobile No "));
		tableRow1.addView(editText1);
		tableRow1.addView(imgView);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FetchFromContact();
			}
		});

		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,8) });

		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		tableRow2.addView(getTextView("Amount "));
		tableRow2.addView(editText2);
		myDialog.show();
	}

	/**
	 * Shared shell of every form dialog: title from the current tile, OK builds and confirms the
	 * command, Cancel closes; callers add their rows and call show.
	 */
	private Dialog getMyDialog() {
		Dialog dialog = new Dialog(this);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.mydialog);

		TextView text = (TextView) dialog.findViewById(R.id.textViewtitle);
		// Indexes menuItems with the static position, so selectedMenuIndex must be set before any
		// form is built.
		text.setText(menuItems[selectedMenuIndex]);

		dialog.setCancelable(false);
		Button buttonOK = (Button) dialog.findViewById(R.id.BTN_OK);
		buttonOK.setTypeface(tf);
		buttonOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// For the PIN change the old PIN must match the stored PIN, ignoring case, and the
				// new PIN must not be empty; an error marks the field and keeps the dialog open.
				if (selectedMenuIndex == 15) {
					
					String oldpin = editText1.getText().toString().trim();
					if (!oldpin.equalsIgnoreCase(AppUtils.RECHARGE_REQUEST_PIN)) {
						editText1.setError("Please Enter Correct Pin");
						return;
					}
					if(TextUtils.isEmpty(editText2.getText().toString().trim())){
						editText2.setError("Please Enter Pin");
						return;
					}
				}
				// The command is built before the form is dismissed, while its inputs are still in
				// place; the confirm dialog then takes over.
				createConfirmDialog(getCommandString());
				myDialog.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog.findViewById(R.id.BTN_CANCEL);
		buttonCancel.setTypeface(tf);
		buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the myDialog field, which callers set to this dialog as soon as
				// getMyDialog returns.
				myDialog.dismiss();
			}
		});
		return dialog;
	}

	private EditText getEditText1() {
		editText1 = new EditText(this);
		editText1.setMaxLines(1);
		editText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		editText1.setTypeface(tf);
		return editText1;
	}

	private EditText getEditText2() {
		editText2 = new EditText(this);
		editText2.setMaxLines(1);
		editText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		editText2.setTypeface(tf);
		return editText2;
	}

	/**
	 * Row label in 16sp with the app typeface.
	 */
	private TextView getTextView(String string) {
		TextView textView = new TextView(this);
		textView.setText(string);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setTypeface(tf);
		return textView;
	}

	/**
	 * Phone-book icon; callers attach the contact-picker listener.
	 */
	private ImageView getImgView() {
		imgView = new ImageView(this);
		imgView.setImageResource(R.drawable.phbook);
		return imgView;
	}

	/**
	 * Builds a spinner that shows names with logos through CustomAdapter, and stores it in
	 * commonSpinner so getCommandString can read the chosen position.
	 */
	private Spinner getSpinner(String[] values, Integer[] arrayimages) {
		
		commonSpinner = new Spinner(this);
		CustomAdapter adapter = new CustomAdapter(this, R.layout.spinner, values, arrayimages);
		commonSpinner.setAdapter(adapter);
				
		return commonSpinner;
	}

	/**
	 * Returns a new array without the entries equal to deleteMe, keeping order; {"A","B","A"}
	 * without "A" gives {"B"}. deleteMe must be non-null, while null entries in input are kept.
	 */
	public static String[] removeElements(String[] input, String deleteMe) {
		List<String> result = new LinkedList<String>();
		for (String item : input) {
			if (!deleteMe.equals(item)) {
				result.add(item);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Sends the message by the current mode: SMS to the given number, an HTTP GET whose reply is
	 * parsed on the UI thread, or an XMPP chat message to the stored recipient.
	 */
	private void doRequest(final String mobileNumber, final String message) throws Exception {
		
		Log.i("doRequest","mobile number :: "+mobileNumber);
		if (AppUtils.COMM_MODE == 1) {
			
			Log.i("doRequest","Mode :: SMS");
			Log.i("doRequest","MobileNo :: "+mobileNumber);
			sendSMS(mobileNumber,message);
			
		} else if(AppUtils.COMM_MODE == 2){
			Log.i("doRequest","Mode :: GPRS");
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		    // The server preference defaults to true, which selects the first URL.
		    boolean serverpos = sharedPrefs.getBoolean(AppUtils.SERVER_PREFERENCE,true);
		    String URL = "";
		    URL = AppUtils.RECHARGE_REQUEST_URL1;
		    
			if(serverpos){
				URL = AppUtils.RECHARGE_REQUEST_URL1;
			}else{
				URL = AppUtils.RECHARGE_REQUEST_URL2;
			}
			
			String parameter = AppUtils.RECHARGE_REQUEST_URL_PARAMETERS;
			// Fills the placeholders of the parameter template; the message is URL-encoded and the
			// number is inserted as is.
			parameter = parameter.replaceAll("<message>", URLEncoder.encode(message));
			parameter = parameter.replaceAll("<mobile_number>",mobileNumber);
			
			Log.i("HTTP", mobileNumber);

			// the request goes out on a background thread; its reply is shown on the UI thread
			new CustomHttpClient.GetTask() {
				@Override
				protected void onPostExecute(String res) {
				try {
				// Rethrows the error recorded by the task, so a failed request ends in the toast
				// below.
				if (error != null) {
					throw error;
				}
			// Last-transactions reply: "||" separates records and "*" separates fields, so
			// "x*9876543210*op*50*T1*R9||…" becomes records with fields name, number, operator,
			// amount, transaction id and optional recharge id, date and sender.
			if (selectedMenuIndex == 10
					&& AppUtils.COMM_MODE == 2) {
				System.out.println("res="+res);
				String spli = "#";
				res = res.replace("||", spli);
				System.out.println("res="+res);
				
				List<String> detaillist = new ArrayList<String>();
				List<String> rechidlist = new ArrayList<String>();

				if (res != null) {
					if(res.indexOf("#") >= 0){
					String[] trnxArr = res.split("#");
					System.out.println("trnxArr.length="+trnxArr.length);
					// The loop stops before the last element of the split, so the text after the
					// final separator is not shown as a record.
					for (int i = 0; i < trnxArr.length-1; i++) {
						StringBuilder sb = new StringBuilder();
						sb.append("( "+(i + 1)+" )\n");
						String spli1 = ",";
						trnxArr[i]  = trnxArr[i].replace("*",spli1);
						System.out.println("trnxArr[i]="+trnxArr[i]);
						String[] txnItemsArr = trnxArr[i].split("\\,");
						System.out.println("txnItemsArr.length="+txnItemsArr.length);
						sb.append(txnItemsArr[0]);
						sb.append("\nMobile No : "+txnItemsArr[1]);
						sb.append("\nOperator : "+txnItemsArr[2]);
						sb.append("\nAmount : "+txnItemsArr[3]);
						sb.append("\nTransaction ID : "+txnItemsArr[4]);
						// A missing recharge id is stored as "-", keeping rechidlist aligned by
						// position with detaillist so a tapped row finds its own id.
						if(txnItemsArr.length > 5){
							sb.append("\nRecharge ID : "+txnItemsArr[5]);
							rechidlist.add(txnItemsArr[5].trim());
						} else {
							rechidlist.add("-");
						}
						if(txnItemsArr.length > 6){
							sb.append("\nDate : "+txnItemsArr[6]);
						}
						if(txnItemsArr.length > 7){
							sb.append("\nBy : "+txnItemsArr[7]);
						}
						detaillist.add(sb.toString());
					}
				}
				}
				getTransactionInfoDialog(rechidlist,detaillist);

			} else if (selectedMenuIndex == 15
					&& AppUtils.COMM_MODE == 2) {
				
				// On a PIN change reply containing "New PIN of MobileNo", the text from the first
				// "is" is kept and every "i" and "s" removed; "… is 4321" becomes "4321", which is
				// saved as the new PIN.
				if(res != null && !res.equalsIgnoreCase("")) {
					if(res.contains("New PIN of MobileNo")) {
						String newpin = res.substring(res.indexOf("is"), res.length());
						newpin = newpin.trim().replace("is", "").replace("i", "").replace("s", "").trim();
						// A result of one character or less is not saved, and the old PIN stays in
						// use.
						if(newpin.length() > 1){
							SharedPreferences sharedPrefs1 = PreferenceManager.getDefaultSharedPreferences(HomeScreenActivity.this);
							SharedPreferences.Editor editor = sharedPrefs1.edit();
				            editor.putString("pin", newpin);
				            editor.commit();
				            AppUtils.RECHARGE_REQUEST_PIN = newpin;
						}
					}
				}
				// The server's "</br>" breaks become separator lines before the reply is shown.
				String spli = "\n------------------------\n";
				res = res.replace("</br>", spli);
				getInfoDialog(res);
				
			}
			else {
				String spli = "\n------------------------\n";
				res = res.replace("</br>", spli);
				getInfoDialog(res);
			}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"Error in sending request.",
							Toast.LENGTH_LONG).show();
				}
				}
			}.execute(URL + parameter);
		} else if(AppUtils.COMM_MODE == 3) {
			// XMPP mode needs a recipient longer than 11 characters and a user name and password
			// longer than 2, and a live connection; sending errors are reported in an info dialog.
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			String recusnm = sharedPrefs.getString("gtalkrecipient", "recipient.desk@gmail.com");
			if(recusnm.length() > 11) {
				String usernm = sharedPrefs.getString("gtalkuser", "");
			    String passwo = sharedPrefs.getString("gtalkpass", "");
			    if(usernm.length() > 2 && passwo.length() > 2 ) {
			    	 if (connection != null) {
			    		 try {
					            Message msg = new Message(recusnm, Message.Type.chat);
					            msg.setBody(message);
					            connection.sendPacket(msg);
					            Toast.makeText(HomeScreenActivity.this, "Request successfully sent.", Toast.LENGTH_SHORT).show();
					        } catch (Exception e) {
					            e.printStackTrace();
					            getInfoDialog("Please enter valid UserName or Password.");
					        } 
			    	 }
			    	 else {
			    		getInfoDialog("You are not Login in GTalk."); 
			    	 }
			    } else {
			    	getInfoDialog("Please enter valid UserName or Password.");
			    }
			} else {
				getInfoDialog("Please enter valid Recipient UserId.");
			}
		}
	}

	/**
	 * Shows the parsed transactions in a list; tapping one opens its details with buttons that
	 * send a complaint or a complaint-status request for its recharge id.
	 */
	private void getTransactionInfoDialog(final List<String> rchgid, final List<String> detaillist) {

		final Dialog dialog2 = new Dialog(cont);
		dialog2.getWindow();
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.complistdialog);
		dialog2.getWindow().setLayout(-1, -2);
		
   		ListView listmsg = (ListView) dialog2.findViewById(R.id.lvtransaction123);
   		
   		// The adapter shows detaillist, so a row's position also indexes rchgid.
   		TansAdapter adapter = new TansAdapter(this,detaillist);
        listmsg.setAdapter(adapter);
        adapter.notifyDataSetChanged();
		
		listmsg.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
						final String rechidValue = rchgid.get(position).trim();
						String transdetials = detaillist.get(position);
						
						final Dialog dialog1 = new Dialog(HomeScreenActivity.this);
						dialog1.getWindow();
						dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog1.setContentView(R.layout.customdialog);
						dialog1.getWindow().setLayout(-1, -2);
						TextView texttitle = (TextView) dialog1.findViewById(R.id.textViewtitle1);
						texttitle.setText("Detail Info");

						TextView textmsg = (TextView) dialog1.findViewById(R.id.textViewmsg1);
						textmsg.setText(""+transdetials);

						Button buttonOK = (Button) dialog1.findViewById(R.id.BTN_OK1);
						buttonOK.setText("Complaint");
						buttonOK.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog1.dismiss();
								dialog2.dismiss();
								if(rechidValue.equalsIgnoreCase("-")) {
									Toast.makeText(cont, "Sorry!!!\nYou dont have Recharge ID.", Toast.LENGTH_LONG).show();
								} else {
									// Sets the static index to 13 so doRequest treats the reply as
									// a plain message; the command uses HTTP words because this
									// list exists only in HTTP mode, for example "com R9 NA 1234".
									selectedMenuIndex = 13;
									String comp = GPRScommands[selectedMenuIndex] + " " + rechidValue + " " + "NA " + AppUtils.RECHARGE_REQUEST_PIN;
									try {
										doRequest(AppUtils.RECHARGE_REQUEST_MOBILENO, comp);
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(getApplicationContext(),
												"Error in sending request.",
												Toast.LENGTH_LONG).show();
									}
								}
							}
						});

						Button buttonCancel = (Button) dialog1.findViewById(R.id.BTN_CANCEL1);
						buttonCancel.setText("Comp. Status");
						buttonCancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog1.dismiss();
								dialog2.dismiss();
								if(rechidValue.equalsIgnoreCase("-")) {
									Toast.makeText(cont, "Sorry!!!\nYou dont have Recharge ID.", Toast.LENGTH_LONG).show();
								} else {
									// Same path for complaint status, for example "comstatus R9
									// 1234"; neither button passes through the confirm dialog.
									selectedMenuIndex = 14;
									String compst = GPRScommands[selectedMenuIndex] + " " + rechidValue + " " + AppUtils.RECHARGE_REQUEST_PIN;
									try {
										doRequest(AppUtils.RECHARGE_REQUEST_MOBILENO, compst);
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(getApplicationContext(),
												"Error in sending request.",
												Toast.LENGTH_LONG).show();
									}
								}
							}
						});
						dialog1.show();
			}
		});
		
		// Not cancelable, so the list stays until one of its buttons or a row action closes it.
		dialog2.setCancelable(false);
		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK123);
		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL123);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		dialog2.show();
	}
	
	/**
	 * Sends one text message with no sent or delivery intents, so the app gets no report of
	 * whether it went out.
	 */
	private void sendSMS(String mobileNumber, String message) {
		Log.i("SMS", "mobileNumber>" + mobileNumber + " : message>" + message);
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(mobileNumber, null, message, null, null);
	}
	
	// Fetches the news ticker text from the server
	private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
		/**
		 * Runs on a background thread; with a PIN of 2 characters or fewer no request is made and
		 * the ticker is cleared.
		 */
		@Override
		protected String doInBackground(String... urls) {

			String response = "";
			
			int length = AppUtils.RECHARGE_REQUEST_PIN.length();
			if(length <= 2) {
				response = "";
			} else {
				try {
				// Requests the news as "NEWS <PIN>" through the same URL template and server
				// choice that doRequest uses.
				String messg = "NEWS " + AppUtils.RECHARGE_REQUEST_PIN;
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(HomeScreenActivity.this);
			    boolean serverpos = sharedPrefs.getBoolean(AppUtils.SERVER_PREFERENCE,true);
			    String URL = "";
			    URL = AppUtils.RECHARGE_REQUEST_URL1;
			    
				if(serverpos){
					URL = AppUtils.RECHARGE_REQUEST_URL1;
				}else{
					URL = AppUtils.RECHARGE_REQUEST_URL2;
				}
				
				String parameter = AppUtils.RECHARGE_REQUEST_URL_PARAMETERS;
				parameter = parameter.replaceAll("<message>", URLEncoder.encode(messg));
				parameter = parameter.replaceAll("<mobile_number>",AppUtils.RECHARGE_REQUEST_MOBILENO);
				
				Log.i("HTTP", AppUtils.RECHARGE_REQUEST_MOBILENO);

				// Synchronous GET, allowed here because doInBackground is off the UI thread; any
				// exception gives an empty result.
				response = CustomHttpClient.executeHttpGet(URL + parameter);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("error to news");
					response = "";
				}
			}
			return response;
		}
		@Override
		protected void onPostExecute(String result) {

			// Runs on the UI thread and sets the marquee properties again so scrolling resumes
			// after the text changes.
			textcircular.setSelected(true);
			textcircular.setSingleLine(true);
			textcircular.setEllipsize(TruncateAt.MARQUEE);
			textcircular.setMarqueeRepeatLimit(-1);
			textcircular.setHorizontallyScrolling(true);
			textcircular.setFocusableInTouchMode(true);

			if(result != null && !result.equalsIgnoreCase("")){
				// The text is repeated four times with wide gaps so the marquee has a long line to
				// scroll.
				textcircular.setText(result + "          "+ result + "          "+ result + "          " + result);
			} else {
				textcircular.setText("");
			}
		}
	}
	
	/**
	 * List adapter for transaction details; getItem returns the position, not the text.
	 */
	public class TansAdapter extends BaseAdapter {

		private List<String> translst;
		private Context context;
		private LayoutInflater inflater;

		public TansAdapter(Context homeScreenActivity,List<String> translst) {
			
			this.context = homeScreenActivity;
			this.translst = translst;
			this.inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return translst.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Inflates a row only when there is no recycled view, and keeps its text view in a
			// holder stored in the view tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.translist, parent, false);
				holder = new ViewHolder();
				holder.row00 = (TextView) convertView.findViewById(R.id.txtrow1);
				
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.row00.setText(""+translst.get(position));
			return convertView;
		}
		
		/**
		 * Shared by every getView call and set before each use, so it only passes the holder
		 * within a single call.
		 */
		private ViewHolder holder;

		public class ViewHolder { 
			public TextView row00;
		}
	}
}
