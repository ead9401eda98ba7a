package com.google.android.play.core.review;

import android.content.Context;

/** Stand-in for Play In-App Review's ReviewManagerFactory: makes the ReviewManager stand-in. */
public class ReviewManagerFactory {

	public static ReviewManager create(Context context) {
		return new ReviewManager();
	}
}
