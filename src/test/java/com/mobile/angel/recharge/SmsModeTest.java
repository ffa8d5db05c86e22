/*
 * Checks SMS mode, where each request is sent as one text message, read back through Robolectric's
 * SmsManager shadow. The home screen is opened in SMS mode through home with the SMS radio button.
 * Tests cover the command text for each menu position, the form length limits, the settings
 * summaries and the gateway list. The gateway list is kept as a comma-separated preference and
 * changed through the option menu of GatewaySettingsActivity. The contact picker is fed by a
 * cursor set on the content resolver shadow.
 */
package com.mobile.angel.recharge;

import static com.mobile.angel.recharge.StartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

/** SMS mode: requests leave as text messages to the gateway number. */
@RunWith(RobolectricTestRunner.class)
public class SmsModeTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private TextSmsParams send(HomeScreenActivity home, int position, String... values) {
		request(home, position, values).findViewById(R.id.BTN_OK1).performClick();
		// Only the last text sent is returned, so each call checks the message of the request it
		// just confirmed.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void rechargeGoesAsOneSmsToTheFallbackGateway() {
		HomeScreenActivity home = home(R.id.radioButtonSMS);
		Dialog confirm = request(home, 0, "AIRTEL", "9876543210", "100");
		assertEquals("Confirm Details", text(confirm, R.id.textViewtitle1));
		confirm.findViewById(R.id.BTN_OK1).performClick();
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// With no gateway preference saved, the message goes to the fallback gateway number.
		assertEquals("9000000001", sms.getDestinationAddress());
		assertEquals("RA 9876543210 100", sms.getText());
	}

	@Test
	public void eachRequestSendsItsCommand() {
		HomeScreenActivity home = home(R.id.radioButtonSMS);
		assertEquals("DT 123456 300", send(home, 1, "TataSky", "123456", "300").getText());
		assertEquals("TU 9876543210 50", send(home, 2, "UNINOR", "9876543210", "50").getText());
		assertEquals("PV 9876543210 499", send(home, 3, "VODAFONE", "9876543210", "499").getText());
		assertEquals("GG 4400112233 700", send(home, 4, "GSPC", "4400112233", "700").getText());
		assertEquals("EMG 77001 900", send(home, 5, "MADHYAGUJRATVIJ", "77001", "900").getText());
		assertEquals("CB", send(home, 6).getText());
		assertEquals("CHKBAL 9811111111", send(home, 7, "9811111111").getText());
		assertEquals("ADD 9811111111 500", send(home, 8, "9811111111", "500").getText());
		// A deduction is sent as ADD with a negated amount, so 200 becomes -200.
		assertEquals("ADD 9811111111 -200", send(home, 9, "9811111111", "200").getText());
		assertEquals("CR", send(home, 10).getText());
		assertEquals("RADD Ravi 9822222222", send(home, 11, "Ravi", "9822222222").getText());
		assertEquals("status 9876543210", send(home, 12, "9876543210").getText());
		// Blank remarks are sent as NA.
		assertEquals("com 4711 NA", send(home, 13, "4711", " ").getText());
		assertEquals("com 4711 late", send(home, 13, "4711", "late").getText());
		assertEquals("comstatus 12", send(home, 14, "12").getText());
	}

	@Test
	public void formFieldsKeepTheirLengthLimits() {
		HomeScreenActivity home = home(R.id.radioButtonSMS);
		// Input past each limit is cut: an 11-digit mobile keeps its first 10 digits, a 9-digit
		// amount keeps 8, and a 17-character consumer number keeps 16.
		assertEquals("RI 9876543210 12345678", send(home, 0, "IDEA", "98765432101", "123456789").getText());
		assertEquals("EUG 1234567890123456 5", send(home, 5, "UTTARGUJRATVIJ", "12345678901234567", "5").getText());
	}

	@Test
	public void settingsShowSummariesAndEnableTheGatewayListInSmsModeOnly() {
		prefs.edit().putString("pin", "1234").putString("username", "9000011111")
				.putString("all_gatewaynumbers", "111,222").putString("gatewaynumber", "222").commit();
		home(R.id.radioButtonSMS);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("****", settings.findPreference("pin").getSummary());
		assertEquals("9000011111", settings.findPreference("username").getSummary());
		ListPreference gateway = (ListPreference) settings.findPreference("gatewaynumber");
		assertEquals("222", gateway.getSummary());
		assertEquals(2, gateway.getEntries().length);
		assertTrue(gateway.isEnabled());
		// Opening the settings loads the saved "pin" into RECHARGE_REQUEST_PIN.
		assertEquals("1234", AppUtils.RECHARGE_REQUEST_PIN);

		// With COMM_MODE set to 2, the gateway list is built disabled.
		AppUtils.COMM_MODE = 2;
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertFalse(settings.findPreference("gatewaynumber").isEnabled());
	}

	private Dialog menu(GatewaySettingsActivity gateways, int item) {
		// Option menu items by id: 1 adds, 2 updates, 3 removes and 4 returns home.
		shadowOf(gateways).clickMenuItem(item);
		return ShadowDialog.getLatestDialog();
	}

	private void enter(Dialog form, String number) {
		((EditText) ((ViewGroup) form.findViewById(R.id.tableRow1)).getChildAt(0)).setText(number);
		form.findViewById(R.id.BTN_OK).performClick();
	}

	private void select(GatewaySettingsActivity gateways, int position) {
		ListView list = gateways.getListView();
		// The row view is passed so the activity's click handler sees a real item, which update
		// and remove need as their selection.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void gatewayNumbersAreAddedUpdatedAndRemoved() {
		GatewaySettingsActivity gateways = Robolectric.buildActivity(GatewaySettingsActivity.class).setup().get();
		enter(menu(gateways, 1), "111");
		enter(menu(gateways, 1), "222");
		enter(menu(gateways, 1), "333");
		// Numbers are appended in the order they are added.
		assertEquals("111,222,333", prefs.getString("all_gatewaynumbers", ""));

		select(gateways, 1);
		enter(menu(gateways, 2), "444");
		// Update replaces the selected entry in place, so 222 at position 1 becomes 444.
		assertEquals("111,444,333", prefs.getString("all_gatewaynumbers", ""));

		select(gateways, 0);
		menu(gateways, 3);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure?", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's handler runs through the main looper, so it is idled before
		// checking.
		ShadowLooper.idleMainLooper();
		assertEquals("444,333", prefs.getString("all_gatewaynumbers", ""));
		assertEquals(2, gateways.getListView().getCount());

		shadowOf(gateways).clickMenuItem(4);
		assertEquals(HomeScreenActivity.class.getName(),
				shadowOf(gateways).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gatewayUpdateAndRemoveRefuseNoSelectionAndABlankNumber() {
		prefs.edit().putString("all_gatewaynumbers", "111").commit();
		GatewaySettingsActivity gateways = Robolectric.buildActivity(GatewaySettingsActivity.class).setup().get();
		// Update and remove with nothing selected each show the same alert.
		for (int item : new int[] { 2, 3 }) {
			shadowOf(gateways).clickMenuItem(item);
			assertEquals("Please select item.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		select(gateways, 0);
		enter(menu(gateways, 2), "");
		assertEquals("Numbere field is blank.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The refused blank update leaves the saved list as it was.
		assertEquals("111", prefs.getString("all_gatewaynumbers", ""));
	}

	@Test
	public void homeTextsTheChosenGatewayAndFallsBackWhenItWasRemoved() {
		prefs.edit().putString("all_gatewaynumbers", "111,222").putString("gatewaynumber", "222").commit();
		assertEquals("222", send(home(R.id.radioButtonSMS), 6).getDestinationAddress());
		prefs.edit().putString("all_gatewaynumbers", "111").commit();
		// Once 222 is no longer in the list, the saved choice is ignored and the fallback number
		// is used.
		assertEquals("9000000001", send(home(R.id.radioButtonSMS), 6).getDestinationAddress());
	}

	@Test
	public void aContactPickFillsTheLastTenDigitsAndTheSearchFilters() {
		final MatrixCursor contacts = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
		contacts.addRow(new Object[] { "Zara", "+91 98765-43210" });
		contacts.addRow(new Object[] { "Bob", "022 1234" });
		// The BaseCursor delegates only moveToNext, getColumnIndex, getString and close to the
		// MatrixCursor, and close does nothing.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, new BaseCursor() {
			public boolean moveToNext() { return contacts.moveToNext(); }
			public int getColumnIndex(String column) { return contacts.getColumnIndex(column); }
			public String getString(int column) { return contacts.getString(column); }
			public void close() { }
		});
		HomeScreenActivity home = home(R.id.radioButtonSMS);
		((android.widget.GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		Dialog form = ShadowDialog.getLatestDialog();
		((ViewGroup) form.findViewById(R.id.tableRow2)).getChildAt(2).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView list = (ListView) picker.findViewById(R.id.ListView01);
		// Bob is listed first even though the cursor returns Zara first.
		assertEquals("Bob\n022 1234", list.getAdapter().getItem(0));

		((EditText) picker.findViewById(R.id.EditText01)).setText("Za");
		// Filtering runs asynchronously, so the looper is idled in 10 ms steps, up to about a
		// second, until one row is left.
		for (int i = 0; i < 100 && list.getAdapter().getCount() != 1; i++) {
			ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		assertEquals("Zara\n+91 98765-43210", list.getAdapter().getItem(0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// "+91 98765-43210" has the digits 919876543210, and the last ten, 9876543210, fill the
		// mobile field.
		assertEquals("9876543210", ((EditText) ((ViewGroup) form.findViewById(R.id.tableRow2)).getChildAt(1)).getText().toString());
	}

	@Test
	public void aboutUsLinkOpensThePortalAndHomeReturnsToTheStart() {
		HomeScreenActivity home = home(R.id.radioButtonSMS);
		((android.widget.GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 18, 18);
		ShadowDialog.getLatestDialog().findViewById(R.id.texturlmrs).performClick();
		Intent portal = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, portal.getAction());
		assertEquals("http://portal.example/", portal.getDataString());

		// COMM_MODE is set to 3 first so the check shows that Home resets it to 1.
		AppUtils.COMM_MODE = 3;
		((android.widget.GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 19, 19);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals("Home", text(exit, R.id.BTN_CANCEL1));
		exit.findViewById(R.id.BTN_CANCEL1).performClick();
		assertEquals(1, AppUtils.COMM_MODE);
		assertEquals(MobileRechargeActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
