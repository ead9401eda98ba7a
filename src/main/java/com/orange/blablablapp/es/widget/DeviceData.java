package com.orange.blablablapp.es.widget;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;

/**
 * Facts about the device that the widgets size themselves by.
 */
public class DeviceData {

	public static int getOsVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int dp2px(Context context, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}
}
