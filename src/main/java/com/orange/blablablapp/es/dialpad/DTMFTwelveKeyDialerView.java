package com.orange.blablablapp.es.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Container of the twelve keypad keys (ids one..nine, zero, star, pound) in the keypad screen's
 * layout; DTMFTwelveKeyDialer binds the keys it holds.
 */
public class DTMFTwelveKeyDialerView extends LinearLayout {

	public DTMFTwelveKeyDialerView(Context context) {
		super(context);
	}

	public DTMFTwelveKeyDialerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
