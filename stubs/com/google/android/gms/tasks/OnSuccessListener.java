package com.google.android.gms.tasks;

/** Stand-in for the Play services Task success listener. */
public interface OnSuccessListener<TResult> {
	void onSuccess(TResult result);
}
