/*
 * Drives the app in GPRS mode under Robolectric against a recharge server process that is started
 * once for the whole class. start launches the process, blocks until it prints a line containing
 * "listening", and then copies its further output into serverLog so tests can check which requests
 * reached it. The helpers log in, open the home screen and send requests through the confirm
 * dialog. The server keeps its state across tests, so a test that changes the PIN sets it back.
 * After each test, assertNoMainThreadNetwork is checked so that every request has to leave the
 * main thread.
 */
package com.mobile.angel.recharge;

import static com.mobile.angel.recharge.StartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** GPRS mode against the recharge-server stand-in, reached through the proxy settings in the pom. */
@RunWith(RobolectricTestRunner.class)
public class GprsModeTest {

	static Process server;
	/**
	 * Written by the reader thread and read by test threads, hence a copy-on-write list.
	 */
	static final List<String> serverLog = new CopyOnWriteArrayList<String>();

	/** Starts a stand-in the way the README does, and keeps the lines it logs. */
	static Process start(String... command) throws Exception {
		// stderr is merged into stdout so that one reader sees every line and the process cannot
		// stall on an unread error pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = out.readLine();
		while (line != null && !line.contains("listening")) {
			line = out.readLine();
		}
		// A null line means the output ended before any "listening" line, which is taken as the
		// process exiting without starting.
		assertNotNull("the stand-in did not start", line);
		// The daemon thread keeps draining the output for the rest of the run, so the process
		// never blocks on a full pipe and never keeps the JVM alive.
		Thread reader = new Thread(() -> out.lines().forEach(serverLog::add));
		reader.setDaemon(true);
		reader.start();
		return process;
	}

	static Process startRechargeServer() throws Exception {
		// The server gets the proxy port the app's HTTP traffic is routed to, then the account the
		// tests use: mobile 9000000000, PIN 1234, user type Retailer, a 5000 balance, and the news
		// words that make up the marquee text.
		return start(System.getProperty("java.home") + "/bin/java", "stubs/RechargeServer.java",
				System.getProperty("http.proxyPort"), "9000000000", "1234", "Retailer", "5000", "Offer", "of", "the", "day");
	}

	static void stop(Process process) throws InterruptedException {
		process.destroy();
		// waitFor makes sure the process has exited before the class finishes, so a later server
		// can be started.
		process.waitFor();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = startRechargeServer();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		stop(server);
	}

	@After
	public void requestsLeaveTheMainThread() {
		assertNoMainThreadNetwork();
	}

	/** Waits for the news task and returns the marquee's text. */
	static String marquee(HomeScreenActivity home) {
		settle();
		return ((TextView) home.findViewById(R.id.textcircular)).getText().toString();
	}

	static LoginActivity login(String mobile, String password, boolean server2) {
		// The intent from next selects GPRS mode before the login screen is built.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(R.id.radioButtonGPRS)).setup().get();
		((EditText) login.findViewById(R.id.et_un)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pw)).setText(password);
		((RadioButton) login.findViewById(server2 ? R.id.radioButtonServer2 : R.id.radioButtonServer1)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		// settle runs before returning so the login request's result is in place for the caller's
		// assertions.
		settle();
		return login;
	}

	static HomeScreenActivity home() {
		// The intent the successful login started is used to build the home screen, as the app
		// would.
		Intent next = shadowOf(login("9000000000", "1234", false)).getNextStartedActivity();
		return Robolectric.buildActivity(HomeScreenActivity.class, next).setup().get();
	}

	/** Sends a request through its form and the confirm dialog; returns the reply's info dialog text. */
	static String reply(HomeScreenActivity home, int position, String... values) {
		// request returns the confirm dialog for the menu position and form values; pressing OK
		// sends the request.
		request(home, position, values).findViewById(R.id.BTN_OK1).performClick();
		settle();
		return text(ShadowDialog.getLatestDialog(), R.id.textViewmsg1);
	}

	@Test
	public void loginRefusesBlankFieldsAndAWrongPasswordAndBackReturnsToTheStart() {
		login("", "1234", false);
		assertEquals("Mobile Number field is blank.", ShadowToast.getTextOfLatestToast());
		login("9000000000", "", false);
		assertEquals("Password field is blank.", ShadowToast.getTextOfLatestToast());
		LoginActivity refused = login("9000000000", "9999", false);
		assertEquals("Sorry!! Incorrect Mobile Number or Password", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(refused).getNextStartedActivity());

		// Back from a refused login opens the start screen and leaves COMM_MODE at 1.
		refused.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(MobileRechargeActivity.class.getName(),
				shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, AppUtils.COMM_MODE);
	}

	@Test
	public void loginOpensHomeAndSavesTheAccount() {
		HomeScreenActivity home = home();
		assertEquals("Statement", menuItem(home, 16));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals("Retailer", prefs.getString(AppUtils.USERGPRS_TYPE_PREFERENCE, ""));
		assertEquals("9000000000", prefs.getString(AppUtils.USER_NAME_EDIT_TEXT_PREFERENCE, ""));
		assertEquals("1234", prefs.getString(AppUtils.PIN_EDIT_TEXT_PREFERENCE, ""));
		// Choosing server 1 stores true, which FragmentStatement reads as the first report URL.
		assertTrue(prefs.getBoolean(AppUtils.SERVER_PREFERENCE, false));
	}

	@Test
	public void serverTwoIsUsedWhenPicked() {
		Intent next = shadowOf(login("9000000000", "1234", true)).getNextStartedActivity();
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, next).setup().get();
		// Position 6 is the balance request; the server log then shows both the login and the
		// balance request arriving at the second server's address.
		assertTrue(reply(home, 6).startsWith("Your balance is "));
		assertTrue(serverLog.toString(), serverLog.contains("203.0.113.20:8292 SmsRechargeRequest Auth"));
		assertTrue(serverLog.toString(), serverLog.contains("203.0.113.20:8292 SmsRechargeRequest Bal"));
	}

	@Test
	public void rechargeConfirmsWithTheMaskedPinAndShowsTheReply() {
		HomeScreenActivity home = home();
		Dialog confirm = request(home, 0, "AIRTEL", "9876543210", "100");
		// The confirm text masks the four-digit PIN as four asterisks.
		assertEquals("Rr AIRTEL 9876543210 100 ****", text(confirm, R.id.textViewmsg1));
		confirm.findViewById(R.id.BTN_OK1).performClick();
		settle();
		String reply = text(ShadowDialog.getLatestDialog(), R.id.textViewmsg1);
		assertTrue(reply, reply.startsWith("Recharge Successful\n------------------------\nOperator : AIRTEL"));
		assertTrue(reply(home, 1, "DishTV", "123456", "200").contains("Operator : DishTV"));
		assertTrue(reply(home, 5, "UTTARGUJRATVIJ", "77001", "300").contains("Operator : UTTARGUJRATVIJ"));
	}

	@Test
	public void accountRequestsReachTheServer() {
		HomeScreenActivity home = home();
		// The steps depend on each other: 500 is transferred, 200 is deducted leaving 300,
		// creating the same user again is refused, and the new user has no recharges.
		assertEquals("User Ravi created with mobile 9811111111", reply(home, 11, "Ravi", "9811111111"));
		assertTrue(reply(home, 8, "9811111111", "500").startsWith("Transferred 500 to 9811111111"));
		assertEquals("Balance of 9811111111 is 500", reply(home, 7, "9811111111"));
		assertTrue(reply(home, 9, "9811111111", "200").endsWith("9811111111 balance : 300"));
		assertEquals("User 9811111111 already exists", reply(home, 11, "Ravi", "9811111111"));
		assertTrue(reply(home, 12, "9811111111").startsWith("No recharge found"));
	}

	@Test
	public void anUnreachableServerFailsLoginAndRequestsWithAToast() {
		HomeScreenActivity home = home();
		// Pointing the proxy at port 1 makes connections fail; the old port is put back in finally
		// so later tests reach the server again.
		String port = System.setProperty("http.proxyPort", "1");
		try {
			login("9000000000", "1234", false);
			assertEquals("java.net.ConnectException: Connection refused", ShadowToast.getTextOfLatestToast());
			// The home screen was opened before the port changed, so only this balance request
			// meets the refused connection.
			reply(home, 6);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("Error in sending request.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lastTransactionListsRechargesAndSendsComplaints() {
		HomeScreenActivity home = home();
		// The huge amount fails and 50 succeeds; the list shows the newest first, so row 0 is the
		// success and row 1 is the failure.
		reply(home, 0, "IDEA", "9822222222", "99999999");
		reply(home, 0, "IDEA", "9822222222", "50");
		request(home, 10).findViewById(R.id.BTN_OK1).performClick();
		settle();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvtransaction123);
		String first = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtrow1)).getText().toString();
		assertTrue(first, first.startsWith("( 1 )\nSuccess\nMobile No : 9822222222\nOperator : IDEA\nAmount : 50\n"));
		// The Recharge ID is taken from the row text so the complaint reply can be matched against
		// it.
		String rechargeId = first.replaceAll("(?s).*Recharge ID : (\\S+).*", "$1");

		list.performItemClick(null, 0, 0);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals(first, text(detail, R.id.textViewmsg1));
		detail.findViewById(R.id.BTN_OK1).performClick();
		settle();
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.textViewmsg1).startsWith("Complaint registered for Recharge ID " + rechargeId));

		request(home, 10).findViewById(R.id.BTN_OK1).performClick();
		settle();
		list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvtransaction123);
		list.performItemClick(null, 0, 0);
		// Cancel in the detail dialog asks for the status of the complaint that was just made, and
		// the reply ends with Pending.
		ShadowDialog.getLatestDialog().findViewById(R.id.BTN_CANCEL1).performClick();
		settle();
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.textViewmsg1).endsWith("Remarks : NA\n------------------------\nStatus : Pending"));

		request(home, 10).findViewById(R.id.BTN_OK1).performClick();
		settle();
		list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvtransaction123);
		String failed = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txtrow1)).getText().toString();
		assertEquals("( 2 )\nFailed\nMobile No : 9822222222\nOperator : IDEA\nAmount : 99999999\nTransaction ID : "
				+ failed.substring(failed.lastIndexOf(' ') + 1), failed);
		list.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.BTN_OK1).performClick();
		// A failed recharge has only a Transaction ID, so OK on it gives a toast instead of a
		// complaint.
		assertEquals("Sorry!!!\nYou dont have Recharge ID.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changePinChecksTheFormAndStoresTheNewPin() {
		HomeScreenActivity home = home();
		((android.widget.GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 15, 15);
		Dialog form = ShadowDialog.getLatestDialog();
		EditText oldPin = (EditText) ((ViewGroup) form.findViewById(R.id.tableRow1)).getChildAt(1);
		EditText newPin = (EditText) ((ViewGroup) form.findViewById(R.id.tableRow2)).getChildAt(1);
		oldPin.setText("1111");
		form.findViewById(R.id.BTN_OK).performClick();
		assertEquals("Please Enter Correct Pin", oldPin.getError().toString());
		oldPin.setText("1234");
		form.findViewById(R.id.BTN_OK).performClick();
		assertEquals("Please Enter Pin", newPin.getError().toString());
		// A blank new PIN leaves the form open.
		assertSame(form, ShadowDialog.getLatestDialog());

		assertEquals("New PIN of MobileNo 9000000000 is 5678", reply(home, 15, "1234", "5678"));
		assertEquals("5678", AppUtils.RECHARGE_REQUEST_PIN);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals("5678", prefs.getString("pin", ""));
		assertTrue(reply(home, 6).startsWith("Your balance is "));
		// The PIN goes back to 1234 because the server and the other tests share it.
		assertEquals("New PIN of MobileNo 9000000000 is 1234", reply(home, 15, "5678", "1234"));
	}

	@Test
	public void newsScrollsInTheMarquee() throws Exception {
		String news = marquee(home());
		// The news text repeats with a gap of spaces, so both copies appear at the start of the
		// marquee.
		assertTrue(news, news.startsWith("Offer of the day          Offer of the day"));
	}

	@Test
	public void statementShowsEachReport() {
		HomeScreenActivity home = home();
		// Creating the user, transferring 40, deducting 15 and making a 25 recharge produce rows
		// in each report checked below.
		reply(home, 11, "Mala", "9833333333");
		reply(home, 8, "9833333333", "40");
		reply(home, 9, "9833333333", "15");
		reply(home, 0, "BSNL", "9844444444", "25");
		((android.widget.GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 16, 16);
		// Grid position 16 starts the Statement screen, which is built from the intent it started.
		FragmentStatement statement = Robolectric.buildActivity(FragmentStatement.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = (ListView) statement.findViewById(R.id.lv_statement);

		statement.findViewById(R.id.btn_daily).performClick();
		settle();
		String daily = (String) list.getAdapter().getItem(0);
		assertTrue(daily, daily.matches("(?s)Date : \\d\\d/\\d\\d/\\d{4}\nOpening : 0\nClosing : \\d+\nRecharge - : \\d+\n"
				+ "Payment \\+ : 5000\nPayment - : \\d+\nRevert \\+ : \\d+\nRevert - : 0\nRefund \\+ : 0\nRefund - : 0"));
		statement.findViewById(R.id.btn_detail).performClick();
		settle();
		assertEquals(daily, list.getAdapter().getItem(0));
		statement.findViewById(R.id.btn_recharge).performClick();
		settle();
		String last = (String) list.getAdapter().getItem(list.getCount() - 1);
		assertTrue(last, last.contains("  9844444444  BSNL  25  Success  "));
		statement.findViewById(R.id.btn_refund).performClick();
		settle();
		assertTrue(list.getAdapter().getItem(list.getCount() - 1).toString().contains("  9833333333  15  "));
		statement.findViewById(R.id.btn_topup).performClick();
		settle();
		assertTrue(((String) list.getAdapter().getItem(0)).endsWith("  Opening balance  5000  5000"));

		((EditText) statement.findViewById(R.id.et_from)).setText("01/01/2000");
		((EditText) statement.findViewById(R.id.et_to)).setText("31/12/2000");
		statement.findViewById(R.id.btn_detail).performClick();
		settle();
		assertEquals("No record found.", list.getAdapter().getItem(0));

		String port = System.setProperty("http.proxyPort", "1");
		try {
			statement.findViewById(R.id.btn_daily).performClick();
			settle();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("Error in getting report.", ShadowToast.getTextOfLatestToast());
		// After the failed fetch the list still shows the previous result.
		assertEquals("No record found.", list.getAdapter().getItem(0));
	}
}
