package com.orange.blablablapp.es.utils;

/**
 * Callback with one argument, used by services to report progress to their caller.
 */
public interface CallbackFunc<T> {
	void callback(T data);
}
