// Working replacement for the call SDK's WCSAudioManager (missing from the first commit): in-call audio over the real AudioManager.
package com.norvanix.fpwcsapi;

import android.hardware.SensorManager;
import android.media.AudioManager;
import android.util.Log;

public class WCSAudioManager {

	private static final String TAG = "WCSAudioManager";
	private final AudioManager audioManager;
	private boolean initialized = false;
	private int savedMode;
	private boolean savedSpeakerphone;

	private WCSAudioManager(AudioManager audioManager) {
		this.audioManager = audioManager;
	}

	/**
	 * The sensor manager is taken for the proximity sensor, which the app switches off; it is not
	 * used here.
	 */
	public static WCSAudioManager create(AudioManager audioManager, SensorManager sensorManager) {
		return new WCSAudioManager(audioManager);
	}

	/**
	 * Saves the audio mode and speaker state, then switches to communication mode.
	 */
	public void init() {
		if (initialized) {
			return;
		}
		savedMode = audioManager.getMode();
		savedSpeakerphone = audioManager.isSpeakerphoneOn();
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		initialized = true;
	}

	/**
	 * No proximity handling here: the app passes false and holds its own proximity wake lock.
	 */
	public void setUseProximitySensor(boolean useProximitySensor) {
		Log.d(TAG, "useProximitySensor=" + useProximitySensor);
	}

	public void setUseSpeakerPhone(boolean useSpeakerPhone) {
		Log.d(TAG, "useSpeakerPhone=" + useSpeakerPhone);
		audioManager.setSpeakerphoneOn(useSpeakerPhone);
	}

	/**
	 * Puts back the state saved by init; a second close does nothing.
	 */
	public void close() {
		if (!initialized) {
			return;
		}
		initialized = false;
		audioManager.setSpeakerphoneOn(savedSpeakerphone);
		audioManager.setMode(savedMode);
	}
}
