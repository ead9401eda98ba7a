/*
 * Dialpad key listener that accepts only 0-9, # and * and can drive a fade animation of the DTMF
 * display. The View/Editable overloads run the DialerKeyListener handling first and then check the
 * looked-up character against DTMF_CHARACTERS, while the KeyEvent-only overloads only classify the
 * key. Every path first maps the key to a character: lookup(event, content) from the base class,
 * or the private lookup(event). When mDTMFDisplayAnimation is set, key down holds the display
 * visible and key up arms a delayed fade out; the animation's Handler then loops between fade out
 * and a new waiting fade in.
 */
package com.orange.blablablapp.es.dialpad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.method.DialerKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.orange.blablablapp.es.utils.DataStore;

/**
 * Key listener for the DTMF Dialpad.
 */
public class DTMFKeyListener extends DialerKeyListener {
	private static final String LOG_TAG = "DTMFKeyListener";

	private Context mContext = null;

	private DTMFDisplayAnimation mDTMFDisplayAnimation;

	public final char[] DTMF_CHARACTERS = new char[]
			{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '#', '*'};

	/**
	 * Made by DTMFTwelveKeyDialer for the keypad's digits field. No display animation is
	 * attached, so the typed number never fades out; dtmfDisplay is not kept.
	 */
	DTMFKeyListener(EditText dtmfDisplay) {
		super();
	}


	@Override
	protected char[] getAcceptedChars() {
		// Defines the set that ok() checks and that getMatch searches in lookup(event).
		return DTMF_CHARACTERS;
	}


	/**
	 * Overriden to define any special key-specific behaviour for
	 * DTMF keys.
	 */
	public boolean onKeyDown(final View view, Editable content, int keyCode, KeyEvent event) {
		// The lookup happens before the repeat check, so it runs even for repeated events that are
		// then dropped.
		char c = (char) lookup(event, content);

		// Do nothing if it is a repeated event.
		if (event.getRepeatCount() != 0) {
			return false;
		}

		// Do the default behaviour (since we do not have special processing for each key).
		if (!super.onKeyDown(view, content, keyCode, event)) {
			return false; // default dialer handling says nothing happened...
		}

		// if this is one of the dialable chars, then show the animation as appropriate.
		boolean matchesTone = ok(getAcceptedChars(), c);
		// Shift and Alt presses also drive the animation, so their key up events keep it in step
		// even though they type nothing.
		boolean acceptableModifierKey = isAcceptableModifierKey(keyCode);

		// set up the animation for the digit pressed.
		if (mDTMFDisplayAnimation != null && (matchesTone || acceptableModifierKey)) {
			mDTMFDisplayAnimation.onKeyDown();
		}

		if (matchesTone) {
			if (DataStore.DBG) log("DTMFKeyListener reading '" + c + "' from input.");
		} else {
			if (DataStore.DBG) log("DTMFKeyListener rejecting '" + c + "' from input.");
		}
		// Always consume the event once the default handling accepted it.
		return true;
	}

	/**
	 * DTMF Keys are currently constructed to allow handling of only the simple
	 * key addition for the dialer.
	 */
	public boolean backspace(View view, Editable content, int keyCode, KeyEvent event) {
		// Returning false reports the key as not handled, so this listener removes no characters.
		return false;
	}

	/**
	 * look for the key up events for the fixed set of keys we are expecting.
	 */
	public boolean onKeyUp(final View view, Editable content, int keyCode, KeyEvent event) {
		// The base result is ignored; the return value depends only on whether the character is a
		// DTMF tone.
		super.onKeyUp(view, content, keyCode, event);

		char c = (char) lookup(event, content);
		boolean matchesTone = ok(getAcceptedChars(), c);
		boolean acceptableModifierKey = isAcceptableModifierKey(keyCode);

		// set up the animation for the digit pressed.
		if (mDTMFDisplayAnimation != null && (matchesTone || acceptableModifierKey)) {
			mDTMFDisplayAnimation.onKeyUp();
		}

		if (matchesTone) {
			if (DataStore.DBG) log("Stopping the tone for '" + c + "'");
			return true;
		}
		return false;
	}

	/**
	 * Processes a key down event for the dialer keys. Rules:
	 * - Repeated events and keys without a character are ignored.
	 * - The 0-9, #, * keys are consumed; all other keys are not.
	 */
	public boolean onKeyDown(KeyEvent event) {
		// Unlike the View overload, this neither edits text nor animates; it only reports whether
		// the key is a DTMF character.
		char c = lookup(event);

		if (DataStore.DBG) log("recieved keydown for '" + c + "'");

		// Do not do anything if it is a repeat event.
		if (event.getRepeatCount() != 0)
			return false;

		// if the character lookup didn't work, then exit.
		if (c == 0)
			return false;

		if (ok(getAcceptedChars(), c)) {
			if (DataStore.DBG)
				log("DTMFKeyListener reading '" + c + "' from input.");
			return true;
		} else {
			if (DataStore.DBG)
				log("DTMFKeyListener rejecting '" + c + "' from input.");
		}
		return false;
	}


	/**
	 * Process all keyup events. A null event is always accepted; otherwise
	 * only the digits [0-9], #, * are accepted. Repeatcount is ignored.
	 *
	 * @param event is the keyup event.
	 *
	 * @return true if the keyup was successfully processed.
	 */
	public boolean onKeyUp(KeyEvent event) {

		// A null event is treated as a request to stop the last tone and is accepted before any
		// lookup, which would otherwise throw.
		if (event == null) {
			if (DataStore.DBG) log("Stopping the last played tone.");
			return true;
		}

		char c = lookup(event);


		if (DataStore.DBG)
			log("recieved keyup for '" + c + "'");

		if (ok(getAcceptedChars(), c)) {
			if (DataStore.DBG)
				log("Stopping the tone for '" + c + "'");
			return true;
		}

		return false;
	}


	/**
	 * Returns 0 when neither the number nor a match is found, which onKeyDown(KeyEvent) treats as
	 * no character.
	 */
	private char lookup(KeyEvent event) {
		int meta = event.getMetaState();
		char number = event.getNumber();

		// get the display value in case the keyboard does not define this meta data.
		if ((meta & (KeyEvent.META_SHIFT_ON | KeyEvent.META_ALT_ON)) != 0 || number == 0) {
			char match = event.getMatch(getAcceptedChars(), meta);

			if (match != 0) {
				number = match;
			}
		}
		return number;
	}


	boolean isKeyEventAcceptable(KeyEvent event) {
		return (ok(getAcceptedChars(), lookup(event)));
	}


	private static void log(String msg) {
		Log.d(LOG_TAG, msg);
	}

	/**
	 * The class which handles the actual animation for the DTMF Dial Key Presses.
	 */
	private class DTMFDisplayAnimation extends Handler implements Animation.AnimationListener {

		// Events
		private static final int EVENT_FADE_IN = -1;
		private static final int EVENT_FADE_OUT = -2;

		// Event time array constants
		private static final int FADE_IN_ANIMATION_TIME = 500;
		private static final int FADE_OUT_ANIMATION_TIME = 1000;
		/**
		 * After key up, the display stays visible for 6 seconds before the 1-second fade out
		 * starts.
		 */
		private static final int FADE_OUT_TIMEOUT = 6000;

		// this value tells us there is no limit to the timeout calculation.
		private static final long WAIT_FOR_USER_INPUT = Long.MAX_VALUE;


		// instance variables - encapsulating the animation objects and the view it is associated with.
		private View mDTMFDisplay;
		private AlphaAnimation mFadeIn;
		private AlphaAnimation mFadeOut;


		public void onAnimationEnd(Animation animation) {
			// Cycles the two animations: when the fade out ends a fade-in message rearms the
			// waiting fade in, and when the fade in ends the fade out is attached.
			sendEmptyMessage(animation == mFadeOut ? EVENT_FADE_IN : EVENT_FADE_OUT);
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void handleMessage(Message msg) {
			// Any code other than EVENT_FADE_IN, including EVENT_FADE_OUT, attaches the fade out.
			if (msg.what != EVENT_FADE_IN) {
				mDTMFDisplay.setAnimation(mFadeOut);
			} else {
				prepareFadeIn();
			}
		}

		/**
		 * Constructor for the animation class.  Requires a valid view.
		 *
		 * @param view is the view associated with the animation.
		 */
		DTMFDisplayAnimation(EditText view) {
			mDTMFDisplay = view;
			mFadeIn = new AlphaAnimation(0.0f, 1.0f);
			mFadeIn.setDuration(FADE_IN_ANIMATION_TIME);
			mFadeIn.setAnimationListener(this);
			// setFillBefore applies the start alpha before the animation runs, so the display
			// shows alpha 0 while the fade in waits.
			mFadeIn.setFillBefore(true);
			mFadeOut = new AlphaAnimation(1.0f, 0.0f);
			mFadeOut.setDuration(FADE_OUT_ANIMATION_TIME);
			mFadeOut.setAnimationListener(this);
			mFadeOut.setFillBefore(true);
		}

		/**
		 * Setup the animation for Initial Fade In.  DTMF Digit starts fully faded out,
		 * and waits for the first user input.
		 */
		void prepareFadeIn() {
			mDTMFDisplay.setAnimation(mFadeIn);
			// The fade in stays parked at alpha 0 until onKeyDown starts it.
			mFadeIn.setStartTime(WAIT_FOR_USER_INPUT);
		}

		/**
		 * Setup the animation for the key down event.  In addition to
		 * setting up start times, also re-initiate the animation if
		 * the key is pressed quickly.
		 */
		void onKeyDown() {
			long time = AnimationUtils.currentAnimationTimeMillis();

			// If the fade out is already running, reset it;
			// otherwise start the FadeIn animation if it has not started yet.
			if (mDTMFDisplay.getAnimation() == mFadeOut && mFadeOut.getStartTime() < time) {
				mFadeOut.reset();
			} else if (mFadeIn.getStartTime() > time) {
				mFadeIn.start();
			}

			// Keeps the fade out from firing while the key is held; onKeyUp replaces this with a
			// finite time.
			mFadeOut.setStartTime(WAIT_FOR_USER_INPUT); // wait for a long time. increments in key up.
		}

		/**
		 * Set up the animation onKeyUp.  onKeyDown, the timeout becomes effectively infinite.
		 * onKeyUp, we put in a finite timeout.  When this is reached, the animation resets to the
		 * FadeIn stage.
		 */
		void onKeyUp() {
			// For a release at 10000 ms the fade out starts at 16000 ms and ends at 17000 ms, and
			// then onAnimationEnd rearms the fade in.
			mFadeOut.setStartTime(AnimationUtils.currentAnimationTimeMillis() + FADE_OUT_TIMEOUT);
		}
	}

	/**
	 * There are a few special cases in the DTMF dialer - we must ensure that
	 * we do not lose key up events for the above keys or their animation
	 * will be lost.  So this member enumerates those keys we are watching.
	 *
	 * @param keyCode is the key code for the key event.
	 *
	 * @return true if we are processing this key.
	 */
	private boolean isAcceptableModifierKey(int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_SHIFT_LEFT:
			case KeyEvent.KEYCODE_SHIFT_RIGHT:
			case KeyEvent.KEYCODE_ALT_LEFT:
			case KeyEvent.KEYCODE_ALT_RIGHT:
				return true;
		}
		return false;
	}
}
