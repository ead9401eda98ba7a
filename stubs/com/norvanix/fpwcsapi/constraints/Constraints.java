// Working replacement for the call SDK's constraints.Constraints (missing from the first commit): a null part turns that medium off.
package com.norvanix.fpwcsapi.constraints;

public class Constraints {

	private final AudioConstraints audioConstraints;
	private final VideoConstraints videoConstraints;

	public Constraints(AudioConstraints audioConstraints, VideoConstraints videoConstraints) {
		this.audioConstraints = audioConstraints;
		this.videoConstraints = videoConstraints;
	}

	public AudioConstraints getAudioConstraints() {
		return audioConstraints;
	}

	public VideoConstraints getVideoConstraints() {
		return videoConstraints;
	}
}
