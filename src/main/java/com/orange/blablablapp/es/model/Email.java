/*
 * Immutable holder pairing an email value and description with a type, all fixed at construction.
 */
package com.orange.blablablapp.es.model;

public class Email {

	private final EmailType mType;
	
    /**
     * None is the sole constant, so every Email carries that type or null.
     */
    public enum EmailType {
		None
    }
    
    private final String mDescription;

	private final String mValue;

	public Email(final EmailType type, final String value, final String description) {
		mType = type;
		mValue = value;
		mDescription = description;
	}

	public String getValue() {
		return mValue;
	}
	
	public EmailType getPhoneType() {
		return mType;
	}
	
	public String getDescription() {
		return mDescription;
	}
}
