/*
 * Stand-in for the Play services sign-in client (phone-number hint): there is no sign-in service,
 * so the hint task fails with an ApiException and reading a number from a result throws one;
 * the caller's fallback (typing the number) runs.
 */
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SignInClient {

	private static final int API_NOT_CONNECTED = 17;

	public Task<PendingIntent> getPhoneNumberHintIntent(GetPhoneNumberHintIntentRequest request) {
		return Tasks.forException(new ApiException(API_NOT_CONNECTED, "no sign-in service"));
	}

	public String getPhoneNumberFromIntent(Intent data) throws ApiException {
		throw new ApiException(API_NOT_CONNECTED, "no sign-in service");
	}
}
