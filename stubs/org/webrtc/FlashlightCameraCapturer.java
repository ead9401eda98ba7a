// Stand-in for the native media library org.webrtc: plain Java, no media; only the members the app and the call SDK use.
package org.webrtc;

/**
 * The call SDK's camera capturer with a flashlight; there is no flashlight here.
 */
public class FlashlightCameraCapturer extends CameraCapturer {

	public FlashlightCameraCapturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
	}

	public boolean turnOnFlashlight() {
		return false;
	}

	public boolean turnOffFlashlight() {
		return false;
	}

	public boolean isFlashlightSupport() {
		return false;
	}
}
