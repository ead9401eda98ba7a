package com.orange.blablablapp.es.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List that tells its observers after every change. Callers lock on the ObservableList object
 * itself while they swap or read its contents.
 */
public class ObservableList<T> extends ObservableObject {

	private final List<T> mList = new ArrayList<>();

	/**
	 * Returns the live list, not a copy; changes made through it notify nobody.
	 */
	public List<T> getList() {
		return mList;
	}

	public void add(T item) {
		mList.add(item);
		setChanged();
		notifyObservers();
	}

	public void add(Collection<? extends T> items) {
		mList.addAll(items);
		setChanged();
		notifyObservers();
	}

	public void clear() {
		mList.clear();
		setChanged();
		notifyObservers();
	}
}
