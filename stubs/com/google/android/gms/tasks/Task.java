/*
 * Stand-in for the Play services Task: every task handed out is already finished, with a result
 * or with an exception (see Tasks). Listeners run at once, on the thread that adds them.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {

	private final TResult result;
	private final Exception exception;

	Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public TResult getResult() {
		if (exception != null)
			throw new RuntimeException(exception);
		return result;
	}

	public Exception getException() {
		return exception;
	}

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		listener.onComplete(this);
		return this;
	}

	public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
		if (exception == null)
			listener.onSuccess(result);
		return this;
	}

	public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
		return addOnSuccessListener(listener);
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener) {
		if (exception != null)
			listener.onFailure(exception);
		return this;
	}
}
