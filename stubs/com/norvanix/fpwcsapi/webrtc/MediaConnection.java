// Working replacement for the call SDK's webrtc.MediaConnection (missing from the first commit), only as WebRTCMediaProvider needs it: the call server replacement carries no SDP, so no peer connection is made.
package com.norvanix.fpwcsapi.webrtc;

import android.util.Log;

import com.norvanix.fpwcsapi.util.LooperExecutor;

import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;

public class MediaConnection {

	private static final String TAG = "MediaConnection";
	private final String id;

	public MediaConnection(String id, SurfaceViewRenderer videoRenderer, WebRTCMediaProvider provider, LooperExecutor executor, String remoteSdp, PeerConnection.RTCConfiguration config) {
		this.id = id;
	}

	public void close() {
		Log.d(TAG, "close " + id);
	}
}
