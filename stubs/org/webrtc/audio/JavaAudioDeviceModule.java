// Stand-in for the native media library org.webrtc: plain Java, no media; only the members the app and the call SDK use.
package org.webrtc.audio;

import android.content.Context;
import android.media.projection.MediaProjection;

/**
 * Opens no audio device; the callbacks are kept and never fired.
 */
public class JavaAudioDeviceModule implements AudioDeviceModule {

	public enum AudioRecordStartErrorCode {
	}

	public enum AudioTrackStartErrorCode {
	}

	public interface AudioRecordErrorCallback {

		void onWebRtcAudioRecordInitError(String errorMessage);

		void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

		void onWebRtcAudioRecordError(String errorMessage);
	}

	public interface AudioTrackErrorCallback {

		void onWebRtcAudioTrackInitError(String errorMessage);

		void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

		void onWebRtcAudioTrackError(String errorMessage);
	}

	public interface AudioRecordStateCallback {

		void onWebRtcAudioRecordStart();

		void onWebRtcAudioRecordStop();
	}

	public interface AudioTrackStateCallback {

		void onWebRtcAudioTrackStart();

		void onWebRtcAudioTrackStop();
	}

	public static Builder builder(Context context) {
		return new Builder();
	}

	public static class Builder {

		/**
		 * These setters ignore the callback, while WebRTC's builder stores it and calls it on
		 * audio errors or state changes.
		 */
		public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
			return this;
		}

		public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
			return this;
		}

		public Builder setAudioRecordStateCallback(AudioRecordStateCallback callback) {
			return this;
		}

		public Builder setAudioTrackStateCallback(AudioTrackStateCallback callback) {
			return this;
		}

		/**
		 * WebRTC's builder makes a module that records and plays through Android audio; this one
		 * drives no device.
		 */
		public AudioDeviceModule createAudioDeviceModule() {
			return new JavaAudioDeviceModule();
		}
	}

	@Override
	public void setMediaProjection(MediaProjection mediaProjection) {
	}

	@Override
	public void release() {
	}
}
