/*
 * Stand-in for FirebaseApp: there is no Firebase project behind the app, so initialising does
 * nothing and hands back one plain instance.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

	private static final FirebaseApp INSTANCE = new FirebaseApp();

	public static FirebaseApp initializeApp(Context context) {
		return INSTANCE;
	}
}
