/*
 * Stand-in for Firebase Dynamic Links: no link service is asked. The task finishes at once with
 * the launch intent's own http(s) data URI as the link, or with null when the intent has none.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

	private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

	public static FirebaseDynamicLinks getInstance() {
		return INSTANCE;
	}

	public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
		Uri data = intent != null ? intent.getData() : null;
		if (data != null && ("http".equals(data.getScheme()) || "https".equals(data.getScheme())))
			return Tasks.forResult(new PendingDynamicLinkData(data));
		return Tasks.forResult(null);
	}
}
