/* Stand-in for the Play services Identity API entry point: gives the sign-in client stand-in. */
package com.google.android.gms.auth.api.identity;

import android.content.Context;

public class Identity {

	public static SignInClient getSignInClient(Context context) {
		return new SignInClient();
	}
}
