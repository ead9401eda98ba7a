package com.orange.blablablapp.es.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

public class DateTimeUtils {

	/**
	 * Date of a call for the history list: only the time for today, otherwise the abbreviated
	 * date and the time, e.g. "10:30" or "3 mar., 10:30", in the default locale.
	 */
	public static String getFriendlyDateString(Context context, Date date) {
		long millis = date.getTime();
		int flags = DateUtils.FORMAT_SHOW_TIME;
		if (!DateUtils.isToday(millis))
			flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
		return DateUtils.formatDateTime(context, millis, flags);
	}
}
