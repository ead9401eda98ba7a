// Working replacement for the call SDK's entry point (missing from the first commit), written from its callers.
package com.norvanix.fpwcsapi;

import android.content.Context;

import com.norvanix.fpwcsapi.camera.CameraCapturerFactory;
import com.norvanix.fpwcsapi.session.Session;
import com.norvanix.fpwcsapi.session.SessionOptions;
import com.norvanix.fpwcsapi.webrtc.MediaDeviceList;
import com.norvanix.fpwcsapi.webrtc.WebRTCMediaProvider;

import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;

public class Norvanix {

	/**
	 * No GL here, so it stays null; the media stand-in accepts null.
	 */
	public static EglBase.Context eglBaseContext;
	private static boolean initialized = false;
	private static final MediaDeviceList mediaDevices = new MediaDeviceList();

	/**
	 * Called on every onCreate of the keypad and the call screen; only the first call builds the
	 * media provider.
	 */
	public static synchronized void init(Context context) {
		if (initialized) {
			return;
		}
		initialized = true;
		WebRTCMediaProvider.getInstance().init(context.getApplicationContext());
	}

	public static Session createSession(SessionOptions options) {
		return new Session(options);
	}

	public static MediaDeviceList getMediaDevices() {
		return mediaDevices;
	}

	public static CameraEnumerator getCameraEnumerator(Context context) {
		return CameraCapturerFactory.getInstance().getCameraEnumerator(context);
	}
}
