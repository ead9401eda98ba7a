// Stand-in for the native media library org.webrtc: plain Java, no media; only the members the app and the call SDK use.
package org.webrtc;

import android.content.Context;

public interface VideoCapturer {

	void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver);

	void startCapture(int width, int height, int framerate);

	void stopCapture() throws InterruptedException;

	void dispose();

	boolean isScreencast();
}
