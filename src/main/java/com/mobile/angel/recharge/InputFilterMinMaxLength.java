package com.mobile.angel.recharge;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a field's length within min..max: text past max is cut, as LengthFilter does, and an edit
 * that would leave fewer than min characters is refused.
 */
public class InputFilterMinMaxLength extends InputFilter.LengthFilter {

	private final int min;

	public InputFilterMinMaxLength(int min, int max) {
		super(max);
		this.min = min;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if (dest.length() - (dend - dstart) + (end - start) < min) {
			return dest.subSequence(dstart, dend);
		}
		return super.filter(source, start, end, dest, dstart, dend);
	}
}
