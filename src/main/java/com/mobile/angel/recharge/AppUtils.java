/*
 * Holds the app's shared constants and run-time state: preference keys, server base addresses,
 * request templates whose angle-bracket tokens are filled in by text replacement, and the mobile
 * number, PIN and communication mode that screens set while running. arrayToString turns a string
 * array back into the comma-separated form in which lists are kept in preferences.
 */
package com.mobile.angel.recharge;

public class AppUtils {
	
	/**
	 * Both this and the PIN are overwritten with the entered values when the login button sends
	 * its request, before any reply arrives.
	 */
	static public String RECHARGE_REQUEST_MOBILENO = "9000000000";
	static public String RECHARGE_REQUEST_PIN = "";
	
	static public final String RECHARGE_REQUEST_URL_PARAMETERS = "Mob="
			+ "<mobile_number>" + "&message=" + "<message>"+ "&source=GPRSAPP";
	static public final String USER_NAME_EDIT_TEXT_PREFERENCE = "username";
	static public final String PIN_EDIT_TEXT_PREFERENCE = "pin";
	static public final String RECHARGE_REQUEST_URL1 ="http://203.0.113.10:9344/SmsRechargeRequest?";
	static public final String RECHARGE_REQUEST_URL2 ="http://203.0.113.20:8292/SmsRechargeRequest?";
	static public final String GATEWAY_NUMBER_PREFERENCE = "gatewaynumber";
	static public final String GATEWAY_NUMBERS_LIST_PREFERENCE = "all_gatewaynumbers";
	static public int COMM_MODE =1;
	
	static public final String GTALK_USERID_PREFERENCE = "gtalkuser";
	static public final String GTALK_PASSWORD_PREFERENCE = "gtalkpass";
	static public final String GTALK_RECIPIENT_PREFERENCE = "gtalkrecipient";
	
	//for report URLs..
	static public final String REPORT_URL1 = "http://203.0.113.10:9344/";
	static public final String REPORT_URL2 = "http://203.0.113.20:8292/";
	
	static public final String REFUND_REQUEST_URL = "Credit_Detail?username=<mobile_number>";
	static public final String TOPUP_REQUEST_URL = "myBalanceUpdate?user=<mobile_number>";
	static public final String DAILY_REQUEST_URL = "myDailyStatement?user=<mobile_number>";
	static public final String DETAIL_REQUEST_URL = "myDetailStatement?user=<mobile_number>&fromDate=<dt1>&toDate=<dt2>";
	static public final String RECHREPORT_REQUEST_URL = "RechargeReport?username=<mobile_number>&typename=<utyp>&fromDate=<dt1>&toDate=<dt2>";
	
	static public final String SERVER_PREFERENCE = "server_pref";
	static public final String USERGPRS_TYPE_PREFERENCE = "usergprs_type_pref";
	
	/**
	 * Joins the non-null, non-empty elements with commas and skips the rest, so blanking an entry
	 * removes it; for example {"", "98", null, "97"} gives "98,97". The length check keeps a comma
	 * off the first kept element, and a null array throws NullPointerException.
	 */
	static public String arrayToString(String[] data) {
		StringBuilder sb = new StringBuilder();
	
		for ( int i = 0 ; i < data.length ; i++) {
			if (sb.length() == 0) {
				if ( (data[i]) != null && !(data[i]).equals("")) {
					sb.append(data[i]);
				}
			} else {
				if ( (data[i]) != null && !(data[i]).equals("")) {
					sb.append("," + data[i]);
				}
			}
		}
		
		return  sb.toString();
	}
}
