/*
 * Fetches account reports over HTTP and lists them one row per record. Each button passes its
 * request template and a ledger flag to showReport, which fills the template and runs a GetTask.
 * On the UI thread the reply is split on "||" into records: ledger records go through ledgerRow,
 * and the others are shown with each "*" replaced by two spaces. A failed request or a malformed
 * record shows a toast and leaves the list as it was.
 */
package com.mobile.angel.recharge;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Statement screen (GPRS): daily, detail, recharge, refund and top-up reports from the report
 * server. Records are separated by "||" and fields by "*".
 */
public class FragmentStatement extends Activity {

	private EditText fromDate, toDate;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title view is looked up before setContentView; its parent bar gets the gradient, and
		// the bar's first child is cast to TextView and centered.
		final View title = getWindow().findViewById(android.R.id.title);
		final View titleBar = (View) title.getParent();
		titleBar.setBackgroundResource(R.drawable.gradient_titlebar);
		((TextView) ((ViewGroup) titleBar).getChildAt(0)).setGravity(Gravity.CENTER);

		setContentView(R.layout.frgmntstatement);
		fromDate = (EditText) findViewById(R.id.et_from);
		toDate = (EditText) findViewById(R.id.et_to);
		listView = (ListView) findViewById(R.id.lv_statement);

		// Daily and detail reports are ledgers parsed field by field; recharge, refund and top-up
		// records are shown as they come.
		addReport(R.id.btn_daily, AppUtils.DAILY_REQUEST_URL, true);
		addReport(R.id.btn_detail, AppUtils.DETAIL_REQUEST_URL, true);
		addReport(R.id.btn_recharge, AppUtils.RECHREPORT_REQUEST_URL, false);
		addReport(R.id.btn_refund, AppUtils.REFUND_REQUEST_URL, false);
		addReport(R.id.btn_topup, AppUtils.TOPUP_REQUEST_URL, false);
	}

	private void addReport(int buttonId, final String request, final boolean ledger) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showReport(request, ledger);
			}
		});
	}

	private void showReport(String request, final boolean ledger) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing server preference counts as true, so the first report URL is the default.
		String url = sharedPrefs.getBoolean(AppUtils.SERVER_PREFERENCE, true) ? AppUtils.REPORT_URL1 : AppUtils.REPORT_URL2;
		// The dates are URL-encoded as typed, so 01/01/2000 goes out as 01%2F01%2F2000.
		url = url + request.replace("<mobile_number>", AppUtils.RECHARGE_REQUEST_MOBILENO)
				.replace("<utyp>", URLEncoder.encode(sharedPrefs.getString(AppUtils.USERGPRS_TYPE_PREFERENCE, "")))
				.replace("<dt1>", URLEncoder.encode(fromDate.getText().toString()))
				.replace("<dt2>", URLEncoder.encode(toDate.getText().toString()));

		// the report is fetched on a background thread and shown on the UI thread
		new CustomHttpClient.GetTask() {
			@Override
			protected void onPostExecute(String res) {
				List<String> rows = new ArrayList<String>();
				try {
					// Rethrowing the background error sends a failed request and a bad record down
					// the same toast path.
					if (error != null) {
						throw error;
					}
					// Blank records, such as the empty piece before a leading "||", are skipped;
					// in a non-ledger report "x*y" becomes "x  y".
					for (String record : res.split("\\|\\|")) {
						if (record.trim().length() > 0) {
							String[] fields = record.trim().split("\\*");
							rows.add(ledger ? ledgerRow(fields) : record.trim().replace("*", "  "));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Error in getting report.", Toast.LENGTH_LONG).show();
					// Returning before setAdapter keeps the previous report on screen when a
					// refresh fails.
					return;
				}
				if (rows.isEmpty()) {
					rows.add("No record found.");
				}
				listView.setAdapter(new ArrayAdapter<String>(FragmentStatement.this, R.layout.contactrow, rows));
			}
		}.execute(url);
	}

	/**
	 * Needs ten fields: date, opening, closing, then the recharge, payment, revert and refund
	 * columns; fewer throw ArrayIndexOutOfBoundsException, which onPostExecute turns into the
	 * error toast.
	 */
	private String ledgerRow(String[] fields) {
		PayListBean bean = new PayListBean();
		bean.setDate(fields[0]);
		bean.setOpenBalance(fields[1]);
		bean.setCloseBalance(fields[2]);
		bean.setRechargeMinus(fields[3]);
		bean.setPaymentPlus(fields[4]);
		bean.setPaymentMinus(fields[5]);
		bean.setRevertPlus(fields[6]);
		bean.setRevertMinus(fields[7]);
		bean.setRefundPlus(fields[8]);
		bean.setRefundMinus(fields[9]);
		return "Date : " + bean.getDate() + "\nOpening : " + bean.getOpenBalance()
				+ "\nClosing : " + bean.getCloseBalance() + "\nRecharge - : " + bean.getRechargeMinus()
				+ "\nPayment + : " + bean.getPaymentPlus() + "\nPayment - : " + bean.getPaymentMinus()
				+ "\nRevert + : " + bean.getRevertPlus() + "\nRevert - : " + bean.getRevertMinus()
				+ "\nRefund + : " + bean.getRefundPlus() + "\nRefund - : " + bean.getRefundMinus();
	}
}
