// Working replacement for the call SDK's webrtc.MediaConnectionOptions (missing from the first commit): the local media of one call.
package com.norvanix.fpwcsapi.webrtc;

import org.webrtc.MediaSource;
import org.webrtc.MediaStream;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

import java.util.ArrayList;
import java.util.List;

public class MediaConnectionOptions {

	private final List<MediaSource> mediaSources = new ArrayList<>();
	private final List<MediaStream> localStreams = new ArrayList<>();
	private boolean receiveAudio = true;
	private boolean receiveVideo = true;
	private VideoCapturer videoCapturer;
	private SurfaceTextureHelper surfaceTextureHelper;
	private SurfaceViewRenderer localVideoSink;

	public List<MediaSource> getMediaSources() {
		return mediaSources;
	}

	public List<MediaStream> getLocalStreams() {
		return localStreams;
	}

	public void setReceiveAudio(boolean receiveAudio) {
		this.receiveAudio = receiveAudio;
	}

	public void setReceiveVideo(boolean receiveVideo) {
		this.receiveVideo = receiveVideo;
	}

	public void setVideoCapturer(VideoCapturer videoCapturer) {
		this.videoCapturer = videoCapturer;
	}

	public void setSurfaceTextureHelper(SurfaceTextureHelper surfaceTextureHelper) {
		this.surfaceTextureHelper = surfaceTextureHelper;
	}

	public void setLocalVideoSink(SurfaceViewRenderer localVideoSink) {
		this.localVideoSink = localVideoSink;
	}

	/**
	 * Releases the capturer, the sources and the texture helper.
	 */
	public void dispose() {
		if (videoCapturer != null) {
			WebRTCMediaProvider.getInstance().stopCapturer(videoCapturer);
			videoCapturer = null;
		}
		for (MediaSource source : mediaSources) {
			source.dispose();
		}
		mediaSources.clear();
		if (surfaceTextureHelper != null) {
			surfaceTextureHelper.dispose();
			surfaceTextureHelper = null;
		}
		localVideoSink = null;
	}
}
