/*
 * Stand-in for Firebase Cloud Messaging: no registration with a push service; the token task
 * finishes at once with a fixed local token, so the app's token upload runs.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

	private static final String TOKEN = "local-fcm-token";
	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public Task<String> getToken() {
		return Tasks.forResult(TOKEN);
	}
}
