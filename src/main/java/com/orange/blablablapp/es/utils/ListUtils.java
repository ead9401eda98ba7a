package com.orange.blablablapp.es.utils;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.List;

public class ListUtils {

	/**
	 * Returns the first element that the predicate accepts, or null when none does.
	 */
	public static <T> T getFirstOrDefault(List<T> list, Predicate<? super T> predicate) {
		return Iterables.find(list, predicate, null);
	}
}
