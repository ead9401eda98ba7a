// Working replacement for the call SDK's constraints.AudioConstraints (missing from the first commit).
package com.norvanix.fpwcsapi.constraints;

import org.webrtc.MediaConstraints;

public class AudioConstraints {

	private final MediaConstraints mediaConstraints = new MediaConstraints();

	public MediaConstraints getMediaConstraints() {
		return mediaConstraints;
	}
}
