// Stand-in for the native media library org.webrtc: plain Java, no media; only the members the app and the call SDK use.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {

	VideoTrack(String id) {
		super(id);
	}

	public void addSink(VideoSink sink) {
	}
}
