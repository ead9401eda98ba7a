/*
 * Application object that runs TypefaceCache.init at startup and hands out shared objects built
 * only on first request: two Palanquin fonts and one analytics tracker.
 */
package com.orange.blablablapp.es;

import android.app.Application;
import android.graphics.Typeface;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.orange.blablablapp.es.utils.Utils;
import com.orange.blablablapp.es.widget.TypefaceCache;

/**
 * The application: holds the Palanquin typefaces that every screen uses, loaded once from the
 * assets, and the analytics tracker.
 */
public class BlablabAPP extends Application {

	private Typeface palanquinRegular;
	private Typeface palanquinSemibold;
	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		TypefaceCache.init(this);
	}

	public Typeface getPalanquinRegular() {
		// The first call reads the font through Utils.getFont, and later calls return that same
		// instance.
		if (palanquinRegular == null) {
			palanquinRegular = Utils.getFont(this, "Palanquin-Regular.ttf");
		}
		return palanquinRegular;
	}

	public Typeface getPalanquinSemibold() {
		if (palanquinSemibold == null) {
			palanquinSemibold = Utils.getFont(this, "Palanquin-SemiBold.ttf");
		}
		return palanquinSemibold;
	}

	/**
	 * Synchronized so that concurrent first calls create only one tracker.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker("");
		}
		return mTracker;
	}
}
