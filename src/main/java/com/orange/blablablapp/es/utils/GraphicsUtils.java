package com.orange.blablablapp.es.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;

public class GraphicsUtils {

	/**
	 * Scales the bitmap to exactly width x height pixels, with filtering.
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Converts a size in dp to pixels for this device's density, e.g. 48 dp at density 2 is 96 px.
	 */
	public static int getSizeInPixel(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
