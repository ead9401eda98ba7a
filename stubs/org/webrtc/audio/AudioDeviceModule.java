// Stand-in for the native media library org.webrtc: plain Java, no media; only the members the app and the call SDK use.
package org.webrtc.audio;

import android.media.projection.MediaProjection;

public interface AudioDeviceModule {

	void setMediaProjection(MediaProjection mediaProjection);

	void release();
}
