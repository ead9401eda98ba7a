// Working replacement for the call SDK's webrtc.MediaDevice (missing from the first commit).
package com.norvanix.fpwcsapi.webrtc;

public class MediaDevice {

	private final String label;

	public MediaDevice(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
