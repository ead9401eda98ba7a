package com.orange.blablablapp.es.services.impl;

/**
 * Common superclass of the app's background services (today only LoadContactService); each
 * service declares its own start/stop contract in its interface.
 */
public abstract class BaseServiceImpl {
}
