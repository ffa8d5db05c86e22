/*
 * Holds one row of a balance statement as strings: a date, opening and closing balances, and plus
 * and minus amounts per transaction type. Values are stored exactly as given, with no parsing or
 * checks, so number formatting is left to the code that fills and reads it.
 */
package com.mobile.angel.recharge;

/**
 * Plain getter and setter pairs; each field stays null until its setter is called.
 */
public class PayListBean {

	private String Date;
	private String OpenBalance;
	private String CloseBalance;
	/**
	 * Recharge has only a minus column, while payment, revert and refund each have both plus and
	 * minus.
	 */
	private String RechargeMinus;
	private String PaymentPlus;
	private String PaymentMinus;
	private String RevertPlus;
	private String RevertMinus;
	private String RefundPlus;
	private String RefundMinus;
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public String getOpenBalance() {
		return OpenBalance;
	}
	public void setOpenBalance(String openBalance) {
		OpenBalance = openBalance;
	}
	public String getCloseBalance() {
		return CloseBalance;
	}
	public void setCloseBalance(String closeBalance) {
		CloseBalance = closeBalance;
	}
	public String getRechargeMinus() {
		return RechargeMinus;
	}
	public void setRechargeMinus(String rechargeMinus) {
		RechargeMinus = rechargeMinus;
	}
	public String getPaymentPlus() {
		return PaymentPlus;
	}
	public void setPaymentPlus(String paymentPlus) {
		PaymentPlus = paymentPlus;
	}
	public String getPaymentMinus() {
		return PaymentMinus;
	}
	public void setPaymentMinus(String paymentMinus) {
		PaymentMinus = paymentMinus;
	}
	public String getRevertPlus() {
		return RevertPlus;
	}
	public void setRevertPlus(String revertPlus) {
		RevertPlus = revertPlus;
	}
	public String getRevertMinus() {
		return RevertMinus;
	}
	public void setRevertMinus(String revertMinus) {
		RevertMinus = revertMinus;
	}
	public String getRefundPlus() {
		return RefundPlus;
	}
	public void setRefundPlus(String refundPlus) {
		RefundPlus = refundPlus;
	}
	public String getRefundMinus() {
		return RefundMinus;
	}
	public void setRefundMinus(String refundMinus) {
		RefundMinus = refundMinus;
	}




}
