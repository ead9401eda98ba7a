// Stand-in for the native media library org.webrtc: plain Java, no media; only the members the app and the call SDK use.
package org.webrtc;

import android.content.Context;

/**
 * Lists no camera: this JVM has none.
 */
public class Camera2Enumerator implements CameraEnumerator {

	private final Context context;

	public Camera2Enumerator(Context context) {
		this.context = context;
	}

	@Override
	public String[] getDeviceNames() {
		return new String[0];
	}

	@Override
	public boolean isFrontFacing(String deviceName) {
		return false;
	}

	@Override
	public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
		return new Camera2Capturer(context, deviceName, eventsHandler);
	}
}
