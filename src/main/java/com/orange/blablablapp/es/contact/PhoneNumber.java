/*
 * Value object for one phone number of a contact, plus Guava predicates and a function for
 * filtering or mapping collections of numbers. Every shorter constructor delegates to the
 * 13-argument one and fills the fields it does not take with null, false or 0. Most fields are
 * final; only userId, isSupportedForAirtime, insertedTimestamp and hasBeenRostered are not, and
 * only userId (public) and isSupportedForAirtime (setter) are changed after construction in the
 * shown code. The class is Serializable, so its field layout is part of its stored form.
 */
package com.orange.blablablapp.es.contact;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.io.Serializable;

public class PhoneNumber implements Serializable {

	/**
	 * Fixed so that serialized instances still load after compatible changes; changing it makes
	 * earlier serialized numbers fail to deserialize.
	 */
	private static final long serialVersionUID = 5879833383777018052L;

	/**
	 * Shared stateless instance for Guava filtering; like the other predicates here it
	 * dereferences its argument, so a null element throws a NullPointerException.
	 */
	final public static Predicate<PhoneNumber> isApplicationUser = new Predicate<PhoneNumber>() {
		@Override
		public boolean apply(PhoneNumber phone) {
			return phone.isAppUser();
		}
	};

	/**
	 * Unlike the constant predicates, this builds a new Predicate on every call, keeping only
	 * numbers whose hasBeenRostered flag is false.
	 */
	public static Predicate<PhoneNumber> hasNotRosteredNumber() {
		return new Predicate<PhoneNumber>() {

			@Override
			public boolean apply(PhoneNumber phone) {
				return !phone.hasBeenRostered();
			}
		};
	}

	/**
	 * The country is derived from rebtelId, not localId, so numbers built only from a local id
	 * hand a null rebtelId to the lookup.
	 */
	final public static Function<PhoneNumber, String> phoneNumberToCountryCode = new Function<PhoneNumber, String>() {
		@Override
		public String apply(PhoneNumber phone) {
			return Country.getCountryIdFromNumber(phone.getRebtelId(), true);
		}
	};

	final public static Predicate<PhoneNumber> whereInitSessionTokenExist = new Predicate<PhoneNumber>() {

		@Override
		public boolean apply(PhoneNumber phone) {
			return phone.getInitiateSessionToken() != null;
		}
	};

	final public static Predicate<PhoneNumber> isInternationalNumber = new Predicate<PhoneNumber>() {

		@Override
		public boolean apply(PhoneNumber phone) {
			return phone.isInternational();
		}
	};

	/**
	 * Kind of number as the address book labels it; LoadContactService passes it with each number
	 * it adds to a bContact.
	 */
	public enum PhoneType {
		MOBILE, HOME, WORK, OTHER
	}

	/**
	 * Maps an address-book type (Phone.TYPE_*) to PhoneType; every type without a value of its own,
	 * such as fax or pager, is OTHER.
	 */
	public static PhoneType fromAndroid2LocalType(int androidPhoneType) {
		switch (androidPhoneType) {
			case Phone.TYPE_MOBILE:
			case Phone.TYPE_WORK_MOBILE:
				return PhoneType.MOBILE;
			case Phone.TYPE_HOME:
				return PhoneType.HOME;
			case Phone.TYPE_WORK:
				return PhoneType.WORK;
			default:
				return PhoneType.OTHER;
		}
	}

	/**
	 * Only the 13-argument constructor can set id; every other constructor passes null, so getId()
	 * is null for those instances.
	 */
	private final String id;
	private final String contactId;
	private final String localId;
	/**
	 * A null rebtelId is what isNotANumber() reports as "not a number".
	 */
	private final String rebtelId;
	private final String label;
	private final int endpointType;
	private final String initiateSessionToken;
	private final boolean isAlwaysOnline;
	private final boolean isCustomer;
	private final boolean isAppUser;
	/**
	 * Public and non-final, and only the userId constructor sets it; all other constructors leave
	 * it null until a caller assigns it.
	 */
	public String userId;
	private final boolean isInternational;
	private long insertedTimestamp;
	private boolean hasBeenRostered;
	/**
	 * Never set by a constructor; it starts false and changes only through setSupportedForAirtime.
	 */
	private boolean isSupportedForAirtime = false;

	public PhoneNumber(String id, String contactId, String localId, String rebtelId, String label, int endpointType, String initiateSessionToken, boolean isAlwaysOnline, boolean isCustomer, boolean isAppUser, boolean isInternational, long insertedTimestamp, boolean hasBeenRostered) {
		this.id = id;
		this.contactId = contactId;
		this.localId = localId;
		this.rebtelId = rebtelId;
		this.label = label;
		this.endpointType = endpointType;
		this.initiateSessionToken = initiateSessionToken;
		this.isAlwaysOnline = isAlwaysOnline;
		this.isCustomer = isCustomer;
		this.isAppUser = isAppUser;
		this.isInternational = isInternational;
		this.insertedTimestamp = insertedTimestamp;
		this.hasBeenRostered = hasBeenRostered;
	}

	/**
	 * Constructor for only local id. All other fields are left empty, false or 0.
	 */
	public PhoneNumber(String localId) {
		this(null, null, localId, null, null, 0, null, false, false, false, false, 0, false);
	}

	public PhoneNumber(String contactId, String localId, String rebtelId, int endpointType) {
		this(null, contactId, localId, rebtelId, null, endpointType, null, false, false, false, false, 0, false);
	}

	/**
	 * userId is assigned after delegation because the main constructor has no userId parameter.
	 */
	public PhoneNumber(String contactId, String localId, String rebtelId, String label, int endpointType, String initiateSessionToken, boolean isAlwaysOnline, boolean isCustomer, boolean isAppUser, boolean isInternational, long insertedTimestamp, boolean hasBeenRostered, String userId) {
		this(null, contactId, localId, rebtelId, label, endpointType, initiateSessionToken, isAlwaysOnline, isCustomer, isAppUser, isInternational, insertedTimestamp, hasBeenRostered);
		this.userId = userId;
	}

	public PhoneNumber(String contactId, String localId, String rebtelId, String label, int endpointType, boolean isInternational, boolean hasBeenRostered) {
		this(null, contactId, localId, rebtelId, label, endpointType, null, false, false, false, isInternational, 0, hasBeenRostered);
	}

	public PhoneNumber(String localId, String rebtelId, boolean isInternational, boolean hasBeenRostered) {
		this(null, null, localId, rebtelId, null, 0, null, false, false, false, isInternational, 0, hasBeenRostered);
	}

	public String getContactId() {
		return contactId;
	}

	public int getEndpointType() {
		return endpointType;
	}

	public String getId() {
		return id;
	}

	public String getInitiateSessionToken() {
		return initiateSessionToken;
	}

	public long getInsertedTimestamp() {
		return insertedTimestamp;
	}

	public String getLabel() {
		return label;
	}

	public String getLocalId() {
		return localId;
	}

	public String getRebtelId() {
		return rebtelId;
	}

	public String getUserId() {
		return userId;
	}

	public boolean hasBeenRostered() {
		return hasBeenRostered;
	}

	public boolean isAlwaysOnline() {
		return isAlwaysOnline;
	}

	public boolean isAppUser() {
		return isAppUser;
	}

	public boolean isCustomer() {
		return isCustomer;
	}

	public boolean isInternational() {
		return isInternational;
	}

	/**
	 * For example new PhoneNumber("612345678") leaves rebtelId null, so this returns true.
	 */
	public boolean isNotANumber() {
		return rebtelId == null;
	}

	/**
	 * Always false in this class.
	 */
	public boolean isRated() {
		return false;
	}

	public boolean isSupportedForAirtime() {
		return isSupportedForAirtime;
	}

	public void setSupportedForAirtime(boolean isSupportedForAirtime) {
		this.isSupportedForAirtime = isSupportedForAirtime;
	}

	@Override
	public String toString() {
		// Leaves out label and insertedTimestamp, and takes hasRate from the method rather than a
		// field.
		return "PhoneNumber [id=" + id + ", contactId=" + contactId + ", localId=" + localId + ", rebtelId=" + rebtelId + ", endpointType=" + endpointType + ", initiateSessionToken=" + initiateSessionToken + ", isAlwaysOnline=" + isAlwaysOnline + ", isCustomer=" + isCustomer + ", isAppUser=" + isAppUser + ", isInternational=" + isInternational + ", hasBeenRostered=" + hasBeenRostered + ", hasRate=" + hasRate() + ", isSupportedForAirtime=" + isSupportedForAirtime + ", userId=" + userId + "]";
	}

	/**
	 * Always false, so toString always shows hasRate=false.
	 */
	public boolean hasRate() {
		return false;
	}

}
