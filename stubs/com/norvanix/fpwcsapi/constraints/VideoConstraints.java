// Working replacement for the call SDK's constraints.VideoConstraints (missing from the first commit); the app makes audio calls only, so nothing builds one.
package com.norvanix.fpwcsapi.constraints;

import org.webrtc.MediaConstraints;

public class VideoConstraints {

	private final MediaConstraints mediaConstraints = new MediaConstraints();
	private final Integer cameraId = null;
	private final int width = 640;
	private final int height = 480;
	private final int videoFps = 30;

	public MediaConstraints getMediaConstraints() {
		return mediaConstraints;
	}

	/**
	 * Index into the video device list; null picks a front camera.
	 */
	public Integer getCameraId() {
		return cameraId;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getVideoFps() {
		return videoFps;
	}
}
