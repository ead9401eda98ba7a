/*
 * Null-tolerant helpers for comparing and parsing strings.
 */
package com.orange.blablablapp.es.utils;

public class StringUtils {
	public static String nullValue()
	{
		return "(null)";
	}

	public static boolean isNullOrEmpty (String str)
	{
		return str == null || "".equals(str);
	}

	public static boolean startsWith (String expr, String with, boolean ignoreCase)
	{
		// Two nulls match; exactly one null gives false.
		if (expr == null || with == null) return expr == null && with == null;
		if (ignoreCase) return expr.toLowerCase().startsWith(with.toLowerCase());
		else return expr.startsWith(with);
	}

	public static boolean equals (String expr, String comparison, boolean ignoreCase)
	{
		// As with startsWith, two nulls are equal and one null is not.
		if (expr == null || comparison == null) return expr == null && comparison == null;
		if (ignoreCase) return expr.equalsIgnoreCase(comparison);
		else return expr.equals(comparison);
	}

	/**
	 * Null or "" returns aDefault; "12a" or " 5" also returns it after the stack trace prints,
	 * since Integer.parseInt does not trim.
	 */
	public static int parseInt (String expr, int aDefault) {
		try {
			if (isNullOrEmpty(expr)) return aDefault;
			return  Integer.parseInt(expr);
		} catch(NumberFormatException e) {
			e.printStackTrace();
			return aDefault;
		}
	}

}
