/*
 * Stand-in for Play services' GoogleApiAvailability: reports the services as available, since the
 * other stand-ins (Firebase Messaging token and so on) answer without them.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
