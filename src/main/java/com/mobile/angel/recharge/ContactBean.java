package com.mobile.angel.recharge;

/** A contact picked from the phone book: its display name and phone number. */
public class ContactBean {

	private String name;
	private String phoneNo;

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
}
