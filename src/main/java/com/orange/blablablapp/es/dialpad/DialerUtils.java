package com.orange.blablablapp.es.dialpad;

import android.view.View;
import android.widget.TextView;

public class DialerUtils {

	/**
	 * Prepares one key of a keypad: a TextView key shows the digit with its letters under it, the
	 * key's tag holds its index (0-9, 10 for star, 11 for sharp) and clicks go to the listener.
	 */
	public static void setDialerTextButton(View button, String digit, String letters, int index, View.OnClickListener listener) {
		if (button instanceof TextView)
			((TextView) button).setText(letters.isEmpty() ? digit : digit + "\n" + letters);
		button.setContentDescription(digit);
		button.setTag(index);
		button.setOnClickListener(listener);
	}
}
