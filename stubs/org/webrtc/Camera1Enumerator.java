// Stand-in for the native media library org.webrtc: plain Java, no media; only the members the app and the call SDK use.
package org.webrtc;

/**
 * Lists no camera: this JVM has none.
 */
public class Camera1Enumerator implements CameraEnumerator {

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
		return new Camera1Capturer(deviceName, eventsHandler, false);
	}
}
