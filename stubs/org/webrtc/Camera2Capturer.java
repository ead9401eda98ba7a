// Stand-in for the native media library org.webrtc: plain Java, no media; only the members the app and the call SDK use.
package org.webrtc;

import android.content.Context;

public class Camera2Capturer extends CameraCapturer {

	public Camera2Capturer(Context context, String cameraName, CameraEventsHandler eventsHandler) {
	}
}
