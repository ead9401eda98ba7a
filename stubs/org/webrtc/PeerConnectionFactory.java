// Stand-in for the native media library org.webrtc: plain Java, no media; only the members the app and the call SDK use.
package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;

/**
 * Makes plain stream, source and track objects; no audio device is opened.
 */
public class PeerConnectionFactory {

	public static class Options {
	}

	public static class InitializationOptions {

		public static Builder builder(Context context) {
			return new Builder();
		}

		public static class Builder {

			public InitializationOptions createInitializationOptions() {
				return new InitializationOptions();
			}
		}
	}

	public static class Builder {

		public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
			return this;
		}

		public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
			return this;
		}

		public Builder setOptions(Options options) {
			return this;
		}

		public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
			return this;
		}

		public PeerConnectionFactory createPeerConnectionFactory() {
			return new PeerConnectionFactory();
		}
	}

	public static void initialize(InitializationOptions options) {
	}

	public static Builder builder() {
		return new Builder();
	}

	public MediaStream createLocalMediaStream(String label) {
		return new MediaStream();
	}

	public AudioSource createAudioSource(MediaConstraints constraints) {
		return new AudioSource();
	}

	public AudioTrack createAudioTrack(String id, AudioSource source) {
		return new AudioTrack(id);
	}

	public VideoSource createVideoSource(boolean isScreencast) {
		return new VideoSource();
	}

	public VideoTrack createVideoTrack(String id, VideoSource source) {
		return new VideoTrack(id);
	}

	public void dispose() {
	}
}
