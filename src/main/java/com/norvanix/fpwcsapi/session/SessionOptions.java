package com.norvanix.fpwcsapi.session;

import com.norvanix.fpwcsapi.Norvanix;

import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;

/**
 * Options for a session
 */
public class SessionOptions {
    private String urlWsServer;
    /**
     * Defaults to the shared context held by Norvanix, read once when these options are
     * created.
     */
    private EglBase.Context sharedContext = Norvanix.eglBaseContext;
    private SurfaceViewRenderer localRenderer;
    private SurfaceViewRenderer remoteRenderer;
    /**
     * Stays null unless set, leaving the WebRTC configuration to the session's defaults.
     */
    private PeerConnection.RTCConfiguration mediaOptions;
    /**
     * True by default, so renderers are initialized automatically unless this is turned off.
     */
    private boolean autoInitRenderers = true;

    /**
     * Creates session options instance for given server URL
     * @param urlWsServer WCS server websocket URL
     */
    public SessionOptions(String urlWsServer) {
        // Only the server URL is required; renderers, context and WebRTC configuration are
        // optional setters.
        this.urlWsServer = urlWsServer;
    }

    /**
     * Returns defined WCS server websocket URL
     * @return server websocket URL
     */
    public String getUrlWsServer() {
        return urlWsServer;
    }

    /**
     * Returns shared media context
     * @return media context
     */
    public EglBase.Context getSharedContext() {
        return sharedContext;
    }

    /**
     * Sets shared media context
     * @param sharedContext media context
     */
    public void setSharedContext(EglBase.Context sharedContext) {
        // Passing null replaces the default context captured at construction.
        this.sharedContext = sharedContext;
    }

    /**
     * Returns local video renderer
     * @return local video renderer
     */
    public SurfaceViewRenderer getLocalRenderer() {
        return localRenderer;
    }

    /**
     * Sets local video renderer
     * @param localRenderer local video renderer
     */
    public void setLocalRenderer(SurfaceViewRenderer localRenderer) {
        this.localRenderer = localRenderer;
    }

    /**
     * Returns remote video renderer
     * @return remote video renderer
     */
    public SurfaceViewRenderer getRemoteRenderer() {
        return remoteRenderer;
    }

    /**
     * Sets remote video renderer
     * @param remoteRenderer remote video renderer
     */
    public void setRemoteRenderer(SurfaceViewRenderer remoteRenderer) {
        this.remoteRenderer = remoteRenderer;
    }

    /**
     * Whether renderers are initialized automatically
     * @return boolean
     */
    public boolean isAutoInitRenderers() {
        return autoInitRenderers;
    }

    /**
     * Sets whether renderers are initialized automatically
     * @param autoInitRenderers boolean
     */
    public void setAutoInitRenderers(boolean autoInitRenderers) {
        this.autoInitRenderers = autoInitRenderers;
    }

    /**
     * Overrides default WebRTC configuration
     * @param mediaOptions WebRTC configuration
     */
    public void setMediaOptions(PeerConnection.RTCConfiguration mediaOptions) {
        // Replaces the default WebRTC configuration as a whole rather than merging with it.
        this.mediaOptions = mediaOptions;
    }

    /**
     * Returns defined WebRTC configuration
     * @return WebRTC configuration
     */
    public PeerConnection.RTCConfiguration getMediaOptions() {
        return mediaOptions;
    }
}
