package com.google.android.gms.tasks;

/** Stand-in for the Play services Task failure listener. */
public interface OnFailureListener {
	void onFailure(Exception e);
}
