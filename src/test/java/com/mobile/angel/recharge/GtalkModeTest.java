/*
 * Drives GTalk mode under Robolectric against a chat server process that knows a sender and a
 * recipient account. A second Smack connection, desk, logs in as the recipient so tests can read
 * the chats the app sends and answer them. The connection listener records every Smack connection
 * created on the main looper thread in mainThreadNetwork. tearDown destroys the home activity,
 * disconnects desk and then asserts that list is empty, so the app has to connect off the main
 * thread.
 */
package com.mobile.angel.recharge;

import static com.mobile.angel.recharge.StartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** GTalk mode against the chat-server stand-in, reached through stubs/hosts (set in the pom). */
@RunWith(RobolectricTestRunner.class)
public class GtalkModeTest {

	static Process server;
	private ActivityController<HomeScreenActivity> controller;
	private XMPPConnection desk;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GprsModeTest.start(System.getProperty("java.home") + "/bin/java", "stubs/TalkServer.java",
				"retailer.shop@gmail.com:secret", "recipient.desk@gmail.com:desk");
		// Registered once for the class; the check uses the looper thread because Smack
		// connections opened by test code or by the app on that thread count as main-thread
		// network.
		Connection.addConnectionCreationListener(connection -> {
			if (Looper.getMainLooper().isCurrentThread()) {
				mainThreadNetwork.add(URI.create("xmpp://" + connection.getHost()));
			}
		});
	}

	@AfterClass
	public static void stopServer() throws Exception {
		GprsModeTest.stop(server);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Destroying the activity built by home keeps one test's GTalk session from carrying
			// into the next.
			controller.destroy();
		}
		if (desk != null) {
			desk.disconnect();
		}
		assertNoMainThreadNetwork();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private HomeScreenActivity home() {
		// settle lets the home screen finish logging in with any saved credentials before the test
		// goes on.
		controller = Robolectric.buildActivity(HomeScreenActivity.class, next(R.id.radioButtonGTALK)).setup();
		settle();
		return controller.get();
	}

	/** Fills the GTalk Setting dialog and presses Save. */
	private void setting(HomeScreenActivity home, String user, String password, String recipient) {
		((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 15, 15);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.gtalkuserid)).setText(user);
		((EditText) dialog.findViewById(R.id.gtalkpassword)).setText(password);
		((EditText) dialog.findViewById(R.id.gtalkrecipientuserid)).setText(recipient);
		dialog.findViewById(R.id.btngtalksave).performClick();
		settle();
	}

	/** Logs the recipient desk in with its own Smack connection and collects the chats it gets. */
	private BlockingQueue<Message> desk() throws Exception {
		final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
		desk = new XMPPConnection(new ConnectionConfiguration("talk.google.com", 5222, "gmail.com"));
		// desk connects before the home screen so the recipient is online when the first chat is
		// sent.
		desk.connect();
		desk.login("recipient.desk@gmail.com", "desk");
		desk.addPacketListener(packet -> received.add((Message) packet), new MessageTypeFilter(Message.Type.chat));
		// desk's own connection was made on the test thread, so its entry is cleared to keep it
		// from failing tearDown.
		mainThreadNetwork.clear();
		return received;
	}

	@Test
	public void settingRefusesEachInvalidField() {
		HomeScreenActivity home = home();
		setting(home, "", "secret", "recipient.desk@gmail.com");
		assertEquals("Please enter valid UserId.", ShadowToast.getTextOfLatestToast());
		setting(home, "retailer.shop@yahoo.com", "secret", "recipient.desk@gmail.com");
		assertEquals("Please enter valid UserId.", ShadowToast.getTextOfLatestToast());
		setting(home, "retailer.shop@gmail.com", " ", "recipient.desk@gmail.com");
		assertEquals("Please enter valid Password.", ShadowToast.getTextOfLatestToast());
		setting(home, "retailer.shop@gmail.com", "secret", "desk@yahoo.com");
		assertEquals("Please enter valid Recipient UserId.", ShadowToast.getTextOfLatestToast());
		// Nothing is saved after any refused attempt.
		assertEquals("", prefs().getString("gtalkuser", ""));
	}

	@Test
	public void savedSettingLogsInAndRequestsGoAsChatToTheRecipient() throws Exception {
		BlockingQueue<Message> received = desk();
		HomeScreenActivity home = home();
		setting(home, "retailer.shop@gmail.com", "secret", "recipient.desk@gmail.com");
		assertEquals("retailer.shop@gmail.com", prefs().getString("gtalkuser", ""));
		assertEquals("secret", prefs().getString("gtalkpass", ""));

		request(home, 0, "AIRTEL", "9876543210", "100").findViewById(R.id.BTN_OK1).performClick();
		assertEquals("Request successfully sent.", ShadowToast.getTextOfLatestToast());
		// The poll waits up to ten seconds, because the chat arrives through the server on another
		// thread.
		Message request = received.poll(10, TimeUnit.SECONDS);
		assertEquals("RA 9876543210 100", request.getBody());
		// The sender's address carries a resource after the slash, so only its prefix is compared.
		assertTrue(request.getFrom(), request.getFrom().startsWith("retailer.shop@gmail.com/"));
	}

	@Test
	public void homeLogsInBySelfAndAnIncomingChatCanBeSavedToTheInbox() throws Exception {
		// Credentials are saved before home is built so the home screen logs in on its own, with
		// no setting dialog.
		prefs().edit().putString("gtalkuser", "retailer.shop@gmail.com").putString("gtalkpass", "secret").commit();
		BlockingQueue<Message> received = desk();
		HomeScreenActivity home = home();
		request(home, 6).findViewById(R.id.BTN_OK1).performClick();
		Message request = received.poll(10, TimeUnit.SECONDS);
		assertEquals("CB", request.getBody());

		// The answer goes to the sender's full address, resource included, so it reaches the app's
		// session.
		Message answer = new Message(request.getFrom(), Message.Type.chat);
		answer.setBody("Your balance is 4600");
		desk.sendPacket(answer);
		Dialog chat = ShadowDialog.getLatestDialog();
		// The incoming chat is shown asynchronously, so the main looper is idled every 10 ms for
		// up to 5 seconds until the chat dialog appears.
		for (int i = 0; i < 500 && chat.findViewById(R.id.textViewtitle1g) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			chat = ShadowDialog.getLatestDialog();
		}
		assertEquals("recipient.desk@gmail.com", text(chat, R.id.textViewtitle1g));
		assertEquals("Your balance is 4600", text(chat, R.id.textViewmsg1g));
		((CheckBox) chat.findViewById(R.id.checkBox1g)).setChecked(true);
		chat.findViewById(R.id.BTN_OK1g).performClick();
		// With the checkbox ticked, OK inserts the chat into the content resolver with the sender
		// as address and the text as body.
		ContentValues saved = shadowOf(home.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("recipient.desk@gmail.com", saved.getAsString("address"));
		assertEquals("Your balance is 4600", saved.getAsString("body"));
	}

	@Test
	public void requestsNeedValidSettingsAndALogin() {
		HomeScreenActivity home = home();
		// Each check fails on the first invalid setting: no user, then a password that is too
		// short, then an invalid recipient address.
		assertTrue(text(request(home, 6), R.id.textViewmsg1).startsWith("Sender UserId is not valid."));
		prefs().edit().putString("gtalkuser", "retailer.shop@gmail.com").putString("gtalkpass", "no").commit();
		assertTrue(text(request(home, 6), R.id.textViewmsg1).startsWith("Sender Password is not valid."));
		prefs().edit().putString("gtalkrecipient", "a@gmail.co").commit();
		assertTrue(text(request(home, 6), R.id.textViewmsg1).startsWith("Recipient UserId is not valid."));

		// Settings that pass validation but carry a wrong password leave the app logged out, which
		// OK then reports.
		setting(home, "retailer.shop@gmail.com", "wrong", "recipient.desk@gmail.com");
		request(home, 6).findViewById(R.id.BTN_OK1).performClick();
		assertEquals("You are not Login in GTalk.", text(ShadowDialog.getLatestDialog(), R.id.textViewmsg1));
	}

	@Test
	public void newsScrollsInGtalkModeToo() throws Exception {
		// The news is fetched from the recharge server even in GTalk mode, so that server runs for
		// this test.
		Process recharge = GprsModeTest.startRechargeServer();
		try {
			// GTalk mode has no login step, so the PIN the news request uses is put in preferences
			// first.
			prefs().edit().putString("pin", "1234").commit();
			AppUtils.RECHARGE_REQUEST_MOBILENO = "9000000000"; // its value in a process that starts in GTalk mode
			String news = GprsModeTest.marquee(home());
			assertTrue(news, news.startsWith("Offer of the day "));
		} finally {
			GprsModeTest.stop(recharge);
		}
	}
}
