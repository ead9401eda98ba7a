package com.orange.blablablapp.es.contact;

import com.orange.blablablapp.es.utils.CallbackFunc;
import com.orange.blablablapp.es.utils.ObservableList;

/**
 * Loads the address book into a shared observable list of contacts.
 */
public interface ILoadContactService {

	boolean start();

	boolean stop();

	void setOnBeginLoadCallback(CallbackFunc<Object> callback);

	void setOnNewPhoneNumberCallback(CallbackFunc<String> callback);

	void setOnEndLoadCallback(CallbackFunc<Object> callback);

	/**
	 * Reads the address book again; true when every row was read.
	 */
	boolean load();

	boolean isLoading();

	/**
	 * True once a load has finished without error.
	 */
	boolean isReady();

	ObservableList<bContact> getObservableContacts();

	bContact newContact(int id, String displayName);

	bContact getContactByPhoneNumber(String phoneNumber);

	bContact getContactByUri(String uri);
}
