/*
 * Stand-in for Play In-App Review's ReviewManager: the request succeeds and the launched flow
 * completes at once without showing anything (as the real one does when no review is due).
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {

	ReviewManager() {
	}

	public Task<ReviewInfo> requestReviewFlow() {
		return Tasks.forResult(new ReviewInfo());
	}

	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
		return Tasks.forResult(null);
	}
}
