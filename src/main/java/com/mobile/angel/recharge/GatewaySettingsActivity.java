/*
 * Maintains a list of gateway numbers kept in the default shared preferences as one
 * comma-separated string. The string is split into gatewayNos and shown through MenuArrayAdapter;
 * a tap stores the position in the static selectedItemIndex, which the adapter reads to paint that
 * row red when it builds rows. The options menu adds, updates or removes an entry through dialogs.
 * Each change rejoins the whole array with AppUtils.arrayToString and commits it, then calls
 * resetListView, which re-reads the preference, so the write must come first.
 */
package com.mobile.angel.recharge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class GatewaySettingsActivity extends ListActivity {

	/**
	 * Static, so it outlives this activity instance and the adapter can read it through
	 * getSelectedIndex; -1 means no selection, which is why Back, the back key and resetListView
	 * set it back to -1.
	 */
	private static int selectedItemIndex = -1;
	/**
	 * Empty icon array; the adapter indexes it only for an empty gate type, and this screen always
	 * passes "gateway".
	 */
	Integer[] mThumbIdsfinal2 = {};
	/**
	 * Mirrors the stored preference; replaced by getAllGatewayNumbers on create and after each
	 * change.
	 */
	private String[] gatewayNos = {};
	private MenuArrayAdapter menuArrayAdapter;
	private Typeface tf;

	/**
	 * Distinct ids that onOptionsItemSelected switches on.
	 */
	private final int ID_MENU_ADD    = Menu.FIRST;	// = 0x00000001
	private final int ID_MENU_UPDATE    = Menu.FIRST + 1;	// = 0x00000002
	private final int ID_MENU_REMOVE    = Menu.FIRST + 2;	// = 0x00000003
	private final int ID_MENU_BACK    = Menu.FIRST + 3;	// = 0x00000004
	private SharedPreferences gatewayPreferences;
	private EditText gtNumberEditText;
	private Dialog myDialog;

	
	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Styles the window's title bar: the title view's parent is the bar, which gets the
		// gradient background, and the bar's first child is centred.
		final View title = getWindow().findViewById(android.R.id.title);
		final View titleBar = (View) title.getParent();
		titleBar.setBackgroundResource(R.drawable.gradient_titlebar);
		((TextView)((ViewGroup)titleBar).getChildAt(0)).setGravity(Gravity.CENTER);

		String fontName = getResources().getString(R.string.current_font);		
		tf =Typeface.createFromAsset(getApplicationContext().getAssets(), fontName);
		gatewayPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		gatewayNos = getAllGatewayNumbers();
		// The adapter wraps gatewayNos itself, and the "gateway" type makes rows text-only.
		menuArrayAdapter = new MenuArrayAdapter(getApplicationContext(), gatewayNos, mThumbIdsfinal2, "gateway");
		setListAdapter(menuArrayAdapter);
		ListView listView = getListView();
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setBackgroundColor(Color.parseColor("#2B3856"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,int pos, long id){
				// Only records the position; the red highlight shows when the adapter next builds
				// that row.
				selectedItemIndex = pos;
			}
		});

	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, ID_MENU_ADD, 0, R.string.menu_add).setShortcut('1', 's');
		menu.add(0, ID_MENU_UPDATE, 0, R.string.menu_update).setShortcut('2', 'u');
		menu.add(0, ID_MENU_REMOVE, 0, R.string.menu_remove).setShortcut('3', 'r');
		menu.add(0, ID_MENU_BACK, 0, R.string.menu_back).setShortcut('4', 'b');
	
	return true;
}	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for handled items; false when no row is selected or the id is unknown.
		boolean result = true;
	    switch (item.getItemId()) {
	        case ID_MENU_ADD: {
	        	  // Each Add builds a fresh number field and dialog, and the field is added to the
	        	  // tableRow1 row of the mydialog layout.
	        	  gtNumberEditText = new EditText(this);
		    	  gtNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER); //for decimal like fraction put decimal flag 
		    	  gtNumberEditText.setTypeface(tf);
		    	  
		    	  myDialog = new Dialog(this);
				  myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				  myDialog.setContentView(R.layout.mydialog);
				  // Not cancelable, so only OK or Cancel closes it.
				  myDialog.setCancelable(false);		          			  
		    	  // Width 50 and height 70 pixels with weight 1, so the field stretches across the
		    	  // row.
		    	  TableRow.LayoutParams fieldparams = new TableRow.LayoutParams( 50,70, 1f);
		    	  gtNumberEditText.setLayoutParams(fieldparams);
		          
		          TableRow tableRow = (TableRow)myDialog.findViewById(R.id.tableRow1);
				  tableRow.addView(gtNumberEditText);
				  
				  
				  Button buttonOK = (Button)myDialog.findViewById(R.id.BTN_OK);
				  buttonOK.setTypeface(tf);
				  buttonOK.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						String newNumber = gtNumberEditText.getText().toString();
						// Rebuilds from the current array and appends the new number after a comma
						// unless the list is empty; {"98"} plus "97" gives "98,97". A blank number
						// leaves a trailing comma, which split later drops.
						String gtNumbers = AppUtils.arrayToString(gatewayNos);
						if (gtNumbers.equals("")) {
							gtNumbers = newNumber;
						} else {
							gtNumbers =  gtNumbers + "," + newNumber;
						}
						// Must commit before resetListView, which rebuilds the list from the
						// stored preference.
						updateGatewayNumbersPreferences(gtNumbers);
						resetListView();
						myDialog.dismiss();
						Toast.makeText(getApplicationContext(), "Record added.", Toast.LENGTH_LONG).show();
					}
				});
		        Button buttonCancel =(Button)myDialog.findViewById(R.id.BTN_CANCEL);
		        buttonCancel.setTypeface(tf);
		        buttonCancel.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v)
				      {
				    	  myDialog.dismiss();
					  }		          
				});
				myDialog.show();
			
				break;
	        }
	        
	        case ID_MENU_UPDATE: {
	        	// Update needs a row chosen by a tap; otherwise an alert asks for one and the menu
	        	// call reports false.
	        	if (selectedItemIndex < 0 ){
	        		result = false;
	        		createDialog("Please select item.");
	        	} else {
		        	  gtNumberEditText = new EditText(this);
		        	  // Kept so the old value can be put back if the field is left blank.
		        	  final String gtNumberText = menuArrayAdapter.getItem(selectedItemIndex);
		        	  gtNumberEditText.setText(gtNumberText);
			    	  gtNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER); //for decimal like fraction put decimal flag 
			    	  gtNumberEditText.setTypeface(tf);
			    	  myDialog = new Dialog(this);
					  myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					  myDialog.setContentView(R.layout.mydialog);
					  myDialog.setCancelable(false);		          			  
			    	  TableRow.LayoutParams fieldparams = new TableRow.LayoutParams( 50,70, 1f);
			    	  gtNumberEditText.setLayoutParams(fieldparams);
			          
			          TableRow tableRow = (TableRow)myDialog.findViewById(R.id.tableRow1);
					  tableRow.addView(gtNumberEditText);
					  
					  
					  Button buttonOK = (Button)myDialog.findViewById(R.id.BTN_OK);
					  buttonOK.setTypeface(tf);
					  buttonOK.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							String newNumber = gtNumberEditText.getText().toString();
							// Blank input shows an alert, restores the old text and leaves the
							// dialog open.
							if (newNumber.equals("")) {
								createDialog("Numbere field is blank.");
								gtNumberEditText.setText(gtNumberText);
							} else {
								// Overwrites the chosen slot in place, then rewrites the whole
								// list from the array.
								gatewayNos[selectedItemIndex] = newNumber;
								String gtNumbers = AppUtils.arrayToString(gatewayNos);
								updateGatewayNumbersPreferences(gtNumbers);
								resetListView();
								myDialog.dismiss();
								Toast.makeText(getApplicationContext(), "Record updated.", Toast.LENGTH_LONG).show();
							}
						}
					});
			        Button buttonCancel =(Button)myDialog.findViewById(R.id.BTN_CANCEL);
			        buttonCancel.setTypeface(tf);
			        buttonCancel.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v)
					      {
					    	  myDialog.dismiss();
						  }		          
					});
					myDialog.show();        			
	        	}
	        	break;	        	
	        }

	        case ID_MENU_BACK: {
	        	// Clears the selection before leaving, since the static index would otherwise
	        	// carry over to the next visit.
	        	selectedItemIndex = -1;
				Intent homeScreenIntent = new Intent(this,HomeScreenActivity.class);
				startActivity(homeScreenIntent);
	        	break;
	        	
	        }
	        
	        case ID_MENU_REMOVE: {
	        	// Removal also needs a selection and goes through a Yes/No confirmation.
	        	if (selectedItemIndex < 0 ) {
	        		result = false;
	        		createDialog("Please select item.");
	        	} else {
	        		createConfirmDialog();
	        	}
	        	break;
	        	
	        }
	        
	        default:
	        	result = false;
	            break;
	    }
	    
	    return result;
	}
	
	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {

		  //if back key is pressed then reset the selection
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
			  // The event still goes to the default handler after the reset.
			  selectedItemIndex = -1;
		  }

		  return super.onKeyDown(keyCode, event);
	 }
	 
	 /**
	  * Read by MenuArrayAdapter.getView to pick the highlighted row.
	  */
	 public static int getSelectedIndex() {
			return selectedItemIndex;
		}
	 
	 private void createDialog(String message) {
			// A one-button alert used for validation messages.
			AlertDialog ad = new AlertDialog.Builder(this).create();  
			ad.setCancelable(false); // This blocks the 'BACK' button  
			ad.setMessage(message);  
			ad.setButton("OK", new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
			    dialog.dismiss();                      
			        }  
			});  
			ad.show();  
	 }

	 private void createConfirmDialog() {
		 
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 	builder.setMessage("Are you sure?")
			.setCancelable(false)
			.setTitle("Confirm Delete...")
			.setIcon(android.R.drawable.ic_delete)
			.setPositiveButton("Yes",
					new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int id)
				{
					// Blanks the chosen entry instead of shrinking the array; arrayToString skips
					// empty strings, so {"98","97","96"} with index 1 stores "98,96".
					gatewayNos[selectedItemIndex] = "";
					String gtNumbers = AppUtils.arrayToString(gatewayNos);
					updateGatewayNumbersPreferences(gtNumbers);
					resetListView();
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "Record deleted.", Toast.LENGTH_LONG).show();
					}

				}).setNegativeButton("No",
						new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int id)
					{
						dialog.dismiss();    	            
					
					}
				});	
				AlertDialog ad = builder.create();    			
				// This icon replaces the ic_delete icon set on the builder.
				ad.setIcon(android.R.drawable.ic_dialog_alert);
				ad.show();
			 
	 }

	 /**
	  * Reloads the array from preferences, installs a new adapter over it and clears the
	  * selection, because indexes shift after a removal.
	  */
	 private void resetListView() {
		 gatewayNos = getAllGatewayNumbers();
		 menuArrayAdapter = new MenuArrayAdapter(this, gatewayNos, mThumbIdsfinal2, "gateway");
		 menuArrayAdapter.notifyDataSetInvalidated();
		 setListAdapter(menuArrayAdapter);
		 selectedItemIndex = -1;
	 }
	 
	 private String[] getAllGatewayNumbers() {

		 // A missing or empty value gives an empty array rather than one blank entry, because
		 // "".split(",") would give {""}; "98,97" gives {"98","97"}.
		 String val = gatewayPreferences.getString(AppUtils.GATEWAY_NUMBERS_LIST_PREFERENCE, "");
	 
		 if (val != null && !(val).equals("")) {
			 return val.split(",");
		 } else {
			 return new String[0];
		 }
	 }
	 
		private void updateGatewayNumbersPreferences(String data) {

			// commit writes synchronously, so the new value is in place when resetListView reads
			// it.
			SharedPreferences.Editor editor = gatewayPreferences.edit();
			editor.putString(AppUtils.GATEWAY_NUMBERS_LIST_PREFERENCE,data);
			editor.commit();
			System.out.println("update list pref="+data);
		}

}
