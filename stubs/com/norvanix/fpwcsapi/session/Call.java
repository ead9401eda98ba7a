// Working replacement for the call SDK's session.Call (missing from the first commit), written from its callers: signalling through the Session, local audio through WebRTCMediaProvider on the org.webrtc stand-in.
package com.norvanix.fpwcsapi.session;

import android.util.Log;

import com.norvanix.fpwcsapi.bean.StreamEventType;
import com.norvanix.fpwcsapi.constraints.AudioConstraints;
import com.norvanix.fpwcsapi.constraints.Constraints;
import com.norvanix.fpwcsapi.webrtc.MediaConnectionOptions;
import com.norvanix.fpwcsapi.webrtc.WebRTCMediaProvider;

import org.webrtc.AudioTrack;

import java.util.UUID;

public class Call {

	private static final String TAG = "Call";

	public enum DTMFType {
		RFC2833
	}

	private final Session session;
	private final CallOptions callOptions;
	private final String id = UUID.randomUUID().toString();
	private CallStatusEvent callStatusEvent;
	private volatile String status = "NEW";
	private boolean established = false;
	private MediaConnectionOptions localMedia;
	private AudioTrack audioTrack;
	private boolean audioMuted = false;

	Call(Session session, CallOptions callOptions) {
		this.session = session;
		this.callOptions = callOptions;
	}

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public void on(CallStatusEvent callStatusEvent) {
		this.callStatusEvent = callStatusEvent;
	}

	/**
	 * Creates the local audio (audio only) and asks the server to call the callee.
	 */
	public void call() {
		WebRTCMediaProvider mediaProvider = WebRTCMediaProvider.getInstance();
		if (mediaProvider.getFactory() != null) {
			// Audio only: the context serves the camera path alone, so none is passed.
			localMedia = mediaProvider.createLocalMediaStreams(new Constraints(new AudioConstraints(), null), audioMuted, false, null, null);
			audioTrack = localMedia.getLocalStreams().get(0).audioTracks.get(0);
		} else {
			Log.w(TAG, "no media factory yet (Norvanix.init not called?): call without local audio");
		}
		status = "PENDING";
		session.send(Session.json("type", "call", "callId", id, "callee", callOptions.getCallee(),
				"caller", session.getConnection().getSipLogin(), "hasAudio", true, "hasVideo", false));
	}

	/**
	 * Ends the call at the server; nothing is sent for a call that has already ended.
	 */
	public void hangup() {
		if (isOver()) {
			return;
		}
		session.send(Session.json("type", "hangup", "callId", id));
		status = "FINISHED";
		releaseMedia();
	}

	public boolean isAudioMuted() {
		return audioTrack != null ? !audioTrack.enabled() : audioMuted;
	}

	public void muteAudio() {
		setAudioMuted(true);
	}

	public void unmuteAudio() {
		setAudioMuted(false);
	}

	/**
	 * Mute is local (the track is switched off); the server is told with a stream event.
	 */
	private void setAudioMuted(boolean muted) {
		audioMuted = muted;
		if (audioTrack != null) {
			audioTrack.setEnabled(!muted);
		}
		StreamEventType event = muted ? StreamEventType.audioMuted : StreamEventType.audioUnmuted;
		session.send(Session.json("type", "streamEvent", "callId", id, "event", event.name()));
	}

	public void sendDTMF(String value, DTMFType type) {
		session.send(Session.json("type", "dtmf", "callId", id, "value", value, "dtmfType", type.name()));
	}

	/**
	 * Runs on the SDK thread when the server reports a status for this call.
	 */
	void status(String newStatus) {
		if (isOver()) {
			return;
		}
		status = newStatus;
		if (newStatus.equals("FAILED") || newStatus.equals("FINISHED")) {
			releaseMedia();
		}
		if (callStatusEvent == null) {
			return;
		}
		switch (newStatus) {
			case "TRYING":
				callStatusEvent.onTrying(this);
				break;
			case "RING":
				callStatusEvent.onRing(this);
				break;
			case "ESTABLISHED":
				if (!established) {
					established = true;
					callStatusEvent.onEstablished(this);
				}
				break;
			case "BUSY":
				callStatusEvent.onBusy(this);
				break;
			case "HOLD":
				callStatusEvent.onHold(this);
				break;
			case "FAILED":
				callStatusEvent.onFailed(this);
				break;
			case "FINISHED":
				callStatusEvent.onFinished(this);
				break;
			default:
				Log.w(TAG, "unknown call status " + newStatus);
		}
	}

	private boolean isOver() {
		return status.equals("FAILED") || status.equals("FINISHED");
	}

	private void releaseMedia() {
		if (localMedia != null) {
			WebRTCMediaProvider.getInstance().releaseLocalMediaAccess(localMedia);
			localMedia = null;
		}
	}
}
