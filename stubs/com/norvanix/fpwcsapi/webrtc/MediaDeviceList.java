// Working replacement for the call SDK's device list returned by Norvanix.getMediaDevices() (missing from the first commit; its name is not in the present files): this JVM has no camera.
package com.norvanix.fpwcsapi.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaDeviceList {

	private final List<MediaDevice> videoList = new ArrayList<>();

	public List<MediaDevice> getVideoList() {
		return videoList;
	}
}
