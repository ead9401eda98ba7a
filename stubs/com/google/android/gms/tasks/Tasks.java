/*
 * Stand-in for the Play services Tasks factory: makes the finished tasks that the other stand-ins
 * (Firebase, Identity, In-App Review) return.
 */
package com.google.android.gms.tasks;

public final class Tasks {

	private Tasks() {
	}

	public static <TResult> Task<TResult> forResult(TResult result) {
		return new Task<>(result, null);
	}

	public static <TResult> Task<TResult> forException(Exception e) {
		return new Task<>(null, e);
	}
}
