// Stand-in for the native media library org.webrtc: plain Java, no media; only the members the app and the call SDK use.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {

	public final List<AudioTrack> audioTracks = new ArrayList<>();

	public boolean addTrack(AudioTrack track) {
		return audioTracks.add(track);
	}

	public boolean addTrack(VideoTrack track) {
		return true;
	}
}
