// Working replacement for the call SDK's session.StreamOptions (missing from the first commit).
package com.norvanix.fpwcsapi.session;

import org.webrtc.SurfaceViewRenderer;

public class StreamOptions {

	private final String name;
	private SurfaceViewRenderer renderer;

	public StreamOptions(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setRenderer(SurfaceViewRenderer renderer) {
		this.renderer = renderer;
	}
}
