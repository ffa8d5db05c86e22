package com.mobile.angel.recharge;

import android.text.InputFilter;
import android.text.Spanned;

/** Keeps a field's length within min..max: an edit that would leave it outside is refused. */
public class InputFilterMinMaxLength implements InputFilter {

	private final int min, max;

	public InputFilterMinMaxLength(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		int length = dest.length() - (dend - dstart) + (end - start);
		if (length >= min && length <= max) {
			return null;
		}
		return dest.subSequence(dstart, dend);
	}
}
