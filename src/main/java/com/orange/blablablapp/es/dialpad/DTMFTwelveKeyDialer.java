package com.orange.blablablapp.es.dialpad;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.orange.blablablapp.es.R;
import com.orange.blablablapp.es.TecladoActivity;
import com.orange.blablablapp.es.utils.DataStore;

/**
 * Twelve-key keypad of TecladoActivity: a key press appends its character to the digits field
 * and then tells the activity through sendShortDtmfToNetwork. Typed keys in the digits field go
 * through DTMFKeyListener, which takes only 0-9, # and *.
 */
public class DTMFTwelveKeyDialer implements View.OnClickListener {
	private static final String LOG_TAG = "DTMFTwelveKeyDialer";

	private static final int[] KEY_IDS = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
			R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.zero, R.id.star, R.id.pound};
	private static final char[] KEY_CHARS = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '*', '#'};

	private TecladoActivity mParent;
	private DTMFTwelveKeyDialerView mDialerView;
	private DTMFKeyListener mDialerKeyListener;

	/**
	 * The digits field (R.id.dtmfDialerField of the activity).
	 */
	public EditText mDialpadDigits;

	public DTMFTwelveKeyDialer(TecladoActivity parent, DTMFTwelveKeyDialerView dialerView) {
		mParent = parent;
		mDialerView = dialerView;
		mDialpadDigits = (EditText) parent.findViewById(R.id.dtmfDialerField);
		mDialerKeyListener = new DTMFKeyListener(mDialpadDigits);
	}

	/**
	 * Binds the keys and the key listener of the digits field.
	 */
	public void startDialerSession() {
		mDialpadDigits.setKeyListener(mDialerKeyListener);
		for (int id : KEY_IDS) {
			View key = mDialerView.findViewById(id);
			if (key != null)
				key.setOnClickListener(this);
		}
	}

	/**
	 * Unbinds the keys; later presses do nothing.
	 */
	public void stopDialerSession() {
		for (int id : KEY_IDS) {
			View key = mDialerView.findViewById(id);
			if (key != null)
				key.setOnClickListener(null);
		}
	}

	/**
	 * Hides the keypad and tells the activity. There is no closing animation, so animate changes
	 * nothing (the activity passes false).
	 */
	public void closeDialer(boolean animate) {
		mDialerView.setVisibility(View.GONE);
		mParent.onDialerClose();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < KEY_IDS.length; i++) {
			if (v.getId() == KEY_IDS[i]) {
				processDtmf(KEY_CHARS[i]);
				return;
			}
		}
	}

	/**
	 * The character is appended before the activity is told, since sendShortDtmfToNetwork reads
	 * the number from the field.
	 */
	private void processDtmf(char c) {
		if (!mParent.okToDialDTMFTones())
			return;
		if (DataStore.DBG) Log.d(LOG_TAG, "key '" + c + "'");
		mDialpadDigits.getText().append(c);
		mParent.sendShortDtmfToNetwork(c);
	}
}
