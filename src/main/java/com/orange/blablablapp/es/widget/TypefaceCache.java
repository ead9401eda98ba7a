/*
 * A process-wide map of four fonts read once from the app's assets; init must run before any
 * getTypeface call.
 */
package com.orange.blablablapp.es.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {
	
	private static Map<String, Typeface> typefaceCache;
	private static boolean isInitiated;
	
	public static Typeface getTypeface (String typefaceName) {
		// Throws instead of returning null, so a missed init is not confused with an unknown font
		// name.
		if (!isInitiated) throw new IllegalStateException("Not initiated");
		return typefaceCache.get(typefaceName);
	}
	
	public static void init (Context context) {
		// Later calls are ignored, so the fonts stay those loaded with the first context's assets.
		if (isInitiated) return;
		typefaceCache = new HashMap<String, Typeface>();
		typefaceCache.put("roboto_light", Typeface.createFromAsset(context.getAssets(), "fonts/roboto_light.ttf"));
		typefaceCache.put("georgia_bold_italic", Typeface.createFromAsset(context.getAssets(), "fonts/georgia_bold_italic.ttf"));
		typefaceCache.put("roboto_bold", Typeface.createFromAsset(context.getAssets(), "fonts/roboto_bold.ttf"));
		typefaceCache.put("roboto_regular", Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf"));

		isInitiated = true;
	}
	
}
