package com.orange.blablablapp.es.utils;

import java.util.Observable;

/**
 * Base class of the app's observable models (CCPrefixes, ObservableList); subclasses call
 * setChanged() and notifyObservers() themselves when their data changes.
 */
public class ObservableObject extends Observable {
}
