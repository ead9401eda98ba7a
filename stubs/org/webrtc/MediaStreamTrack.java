// Stand-in for the native media library org.webrtc: plain Java, no media; only the members the app and the call SDK use.
package org.webrtc;

import android.util.Log;

/**
 * A track is only a switch here: setEnabled is logged under the tag "MediaStreamTrack" and
 * enabled() reads it back, so a mute through the track can be observed.
 */
public class MediaStreamTrack {

	private static final String TAG = "MediaStreamTrack";
	private final String id;
	private boolean enabled = true;

	MediaStreamTrack(String id) {
		this.id = id;
	}

	public boolean enabled() {
		return enabled;
	}

	public boolean setEnabled(boolean enable) {
		Log.d(TAG, id + " enabled=" + enable);
		enabled = enable;
		return true;
	}
}
