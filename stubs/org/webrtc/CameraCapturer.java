// Stand-in for the native media library org.webrtc: plain Java, no media; only the members the app and the call SDK use.
package org.webrtc;

import android.content.Context;

/**
 * There is no camera on this JVM: capture does nothing and a switch reports an error.
 */
abstract class CameraCapturer implements CameraVideoCapturer {

	@Override
	public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
	}

	@Override
	public void startCapture(int width, int height, int framerate) {
	}

	@Override
	public void stopCapture() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isScreencast() {
		return false;
	}

	@Override
	public void switchCamera(CameraSwitchHandler switchEventsHandler) {
		switchCamera(switchEventsHandler, null);
	}

	@Override
	public void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName) {
		if (switchEventsHandler != null) {
			switchEventsHandler.onCameraSwitchError("No camera");
		}
	}
}
