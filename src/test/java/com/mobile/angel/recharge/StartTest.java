/*
 * Robolectric tests that drive the start screen in each communication mode and check the
 * no-network warning, the code lookup screen and whether several screens open. A static
 * initializer wraps the default ProxySelector so that each URI resolved on the main looper's
 * thread is recorded in a shared list, which assertNoMainThreadNetwork reads and clears. The
 * helpers chain together: next presses Next on a fresh start screen and returns the intent it
 * fired, home starts HomeScreenActivity with that intent, and request clicks a grid item and fills
 * the dialog it shows. settle waits for AsyncTask's pool and drains the main looper.
 */
package com.mobile.angel.recharge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start screen, each mode's first screen, and every other screen opening. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Addresses the app reached from the main thread, which a phone refuses (NetworkOnMainThreadException). */
	static final List<URI> mainThreadNetwork = new CopyOnWriteArrayList<URI>();

	static {
		// The old selector is captured before replacement because, after setDefault, getDefault
		// would return the wrapper itself and delegating through it would recurse forever.
		final ProxySelector selector = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only lookups made on the main looper's thread are recorded; background threads
				// pass through unrecorded, and every lookup is still answered by the old selector.
				if (Looper.getMainLooper().isCurrentThread()) {
					mainThreadNetwork.add(uri);
				}
				return selector.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				selector.connectFailed(uri, address, e);
			}
		});
	}

	/** Fails if the app reached the network from the main thread since the last check. */
	static void assertNoMainThreadNetwork() {
		String calls = mainThreadNetwork.toString();
		mainThreadNetwork.clear();
		assertEquals("[]", calls);
	}

	/** Waits for the background tasks and runs what they hand back to the main thread. */
	static void settle() {
		// The cast is needed because getActiveCount and getQueue exist only on ThreadPoolExecutor,
		// not on the Executor type of the field.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		do {
			// Each round parks for 10 ms to let pool threads progress, then idles the looper to
			// run callbacks they posted. The loop ends once no thread is active and nothing is
			// queued, and the final idle runs anything posted by the last task after the previous
			// idle.
			LockSupport.parkNanos(10000000L);
			shadowOf(Looper.getMainLooper()).idle();
		} while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a mode on the start screen, presses Next and returns the screen it opens. */
	static Intent next(int radioId) {
		MobileRechargeActivity start = Robolectric.buildActivity(MobileRechargeActivity.class).setup().get();
		((RadioButton) start.findViewById(radioId)).setChecked(true);
		start.findViewById(R.id.btn_next).performClick();
		// This returns the intent passed to startActivity by the Next click, or null if none was
		// started.
		return shadowOf(start).getNextStartedActivity();
	}

	static HomeScreenActivity home(int radioId) {
		// The home screen is built with the intent Next produced, so it sees whatever extras the
		// start screen put there.
		return Robolectric.buildActivity(HomeScreenActivity.class, next(radioId)).setup().get();
	}

	static Object menuItem(HomeScreenActivity home, int position) {
		return ((GridView) home.findViewById(R.id.gridView1)).getAdapter().getItem(position);
	}

	/**
	 * Opens a menu item; a form gets its fields filled row by row (a provider spinner takes the
	 * provider's name) and OK. Returns the dialog shown then.
	 */
	static Dialog request(HomeScreenActivity home, int position, String... values) {
		((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, position, position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only form dialogs have an OK button; other items return their first dialog unchanged.
		if (dialog.findViewById(R.id.BTN_OK) != null) {
			int next = 0;
			for (int row : new int[] { R.id.tableRow1, R.id.tableRow2, R.id.tableRow3 }) {
				ViewGroup fields = (ViewGroup) dialog.findViewById(row);
				for (int i = 0; i < fields.getChildCount(); i++) {
					// Values are consumed in row and child order. A spinner consumes one value
					// even when no item matches, and its selection then stays as it was. For
					// example, ("Airtel", "98", "10") against a spinner followed by two text
					// fields selects Airtel and fills 98 and 10.
					if (fields.getChildAt(i) instanceof EditText && next < values.length) {
						((EditText) fields.getChildAt(i)).setText(values[next++]);
					} else if (fields.getChildAt(i) instanceof Spinner) {
						Spinner spinner = (Spinner) fields.getChildAt(i);
						for (int item = 0; item < spinner.getCount(); item++) {
							if (spinner.getItemAtPosition(item).equals(values[next])) {
								spinner.setSelection(item);
							}
						}
						next++;
					}
				}
			}
			dialog.findViewById(R.id.BTN_OK).performClick();
			// After OK, the latest dialog is whatever the submission showed, or the form itself if
			// nothing new appeared.
			dialog = ShadowDialog.getLatestDialog();
		}
		return dialog;
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void nextOpensTheScreenOfEachMode() {
		assertEquals("Gateway Settings", menuItem(home(R.id.radioButtonSMS), 16));
		// COMM_MODE is 1 after choosing SMS, 2 after GPRS and 3 after GTalk, as the three blocks
		// assert.
		assertEquals(1, AppUtils.COMM_MODE);

		// GPRS opens the login screen rather than the home screen, so only the intent is checked.
		Intent gprs = next(R.id.radioButtonGPRS);
		assertEquals(LoginActivity.class.getName(), gprs.getComponent().getClassName());
		assertEquals(2, AppUtils.COMM_MODE);

		HomeScreenActivity gtalk = home(R.id.radioButtonGTALK);
		assertEquals(3, AppUtils.COMM_MODE);
		assertEquals("GTalk Setting", menuItem(gtalk, 15));
		assertEquals(19, ((GridView) gtalk.findViewById(R.id.gridView1)).getCount());
	}

	@Test
	public void warnsWhenNoNetworkIsUp() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the start screen see no connection during setup.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MobileRechargeActivity.class).setup();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(warning);
		assertEquals("Intenet connection is not available.", shadowOf(warning).getMessage());
	}

	@Test
	public void checkCodeShowsTheCodeOfTheOperatorPicked() {
		checkcodeActivity check = Robolectric.buildActivity(checkcodeActivity.class).setup().get();
		Spinner spinner = (Spinner) check.findViewById(R.id.spinnercode);
		spinner.setSelection(6);
		// Spinner delivers its selection listener through the looper, so idling is needed before
		// the code text updates.
		ShadowLooper.idleMainLooper();
		assertEquals("Uninor", spinner.getSelectedItem());
		assertEquals("*222*2#", ((TextView) check.findViewById(R.id.textcode)).getText().toString());
	}

	@Test
	public void everyScreenOpens() {
		Class<?>[] screens = { LoginActivity.class, SettingsActivity.class, GatewaySettingsActivity.class,
				FragmentStatement.class };
		for (Class<?> screen : screens) {
			Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
			// A screen that calls finish while being set up fails here, and the message names its
			// class.
			assertFalse(screen.getSimpleName(), activity.isFinishing());
		}
	}
}
