// Stand-in for the native media library org.webrtc: plain Java, no media; only the members the app and the call SDK use.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

	interface CameraEventsHandler {
	}

	interface CameraSwitchHandler {

		void onCameraSwitchDone(boolean isFrontCamera);

		void onCameraSwitchError(String errorDescription);
	}

	void switchCamera(CameraSwitchHandler switchEventsHandler);

	void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName);
}
