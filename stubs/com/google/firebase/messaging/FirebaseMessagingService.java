/*
 * Stand-in for the Firebase Cloud Messaging service: nothing delivers pushes; a subclass gets a
 * message only when onMessageReceived is called with one (as a test does).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
