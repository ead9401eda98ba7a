package com.orange.blablablapp.es.contact;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.common.base.Predicate;
import com.orange.blablablapp.es.utils.DataStore;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Address-book contact as LoadContactService builds it: id and name, the country found for its
 * first number (names in es/en/fr from prefijos.sqlite) and all its numbers.
 */
public class bContact {

	private final int mId;
	private final String mDisplayName;
	private int mPhotoId;
	private String mCountry;
	private String mEs;
	private String mEn;
	private String mFr;
	private String mInternationalNumber;
	private String mOriginalPhone;
	private final List<PhoneNumber> mPhoneNumbers = new ArrayList<>();

	public bContact(int id, String displayName) {
		mId = id;
		mDisplayName = displayName;
	}

	public int getId() {
		return mId;
	}

	/**
	 * Never null: a contact without a name gives "", which the contact list skips.
	 */
	public String getDisplayName() {
		return mDisplayName == null ? "" : mDisplayName;
	}

	public void setPhotoId(int photoId) {
		mPhotoId = photoId;
	}

	public void setCountry(String country) {
		mCountry = country;
	}

	public void setEs(String es) {
		mEs = es;
	}

	public void setEn(String en) {
		mEn = en;
	}

	public void setFr(String fr) {
		mFr = fr;
	}

	public void setInternationalNumber(String internationalNumber) {
		mInternationalNumber = internationalNumber;
	}

	public void setOriginalPhone(String originalPhone) {
		mOriginalPhone = originalPhone;
	}

	/**
	 * Same language rule as NumType and CCPrefixes: es, fr, otherwise English. Null when no
	 * prefix matched the contact's first number.
	 */
	public String getCountryByLang() {
		if (DataStore.mIdioma.toLowerCase().equals("es")) {
			return mEs;
		} else if (DataStore.mIdioma.toLowerCase().equals("fr")) {
			return mFr;
		}
		return mEn;
	}

	/**
	 * The number's type is not kept: nothing reads it.
	 */
	public void addPhoneNumber(PhoneNumber.PhoneType type, String number, String label) {
		mPhoneNumbers.add(new PhoneNumber(String.valueOf(mId), number, number, label, 0, true, false));
	}

	/**
	 * The contact's photo from the address book, or null when it has none.
	 */
	public Bitmap getPhoto(Context context) {
		if (mPhotoId == 0)
			return null;
		try {
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mId);
			InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
			if (in == null)
				return null;
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Flag of the contact's country from the asset flags/<country>.png (spaces become "-", as in
	 * the other flag lookups), or null when there is no country or no such file.
	 */
	public Bitmap getFlag(Context context) {
		if (mCountry == null)
			return null;
		try {
			InputStream in = context.getAssets().open("flags/" + mCountry.replaceAll("\\s+", "-") + ".png");
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Accepts a contact when one of its numbers equals the given number exactly.
	 */
	public static class ContactFilterByAnyPhoneNumber implements Predicate<bContact> {

		private final String mPhoneNumber;

		public ContactFilterByAnyPhoneNumber(String phoneNumber) {
			mPhoneNumber = phoneNumber;
		}

		@Override
		public boolean apply(bContact contact) {
			for (PhoneNumber number : contact.mPhoneNumbers) {
				if (number.getLocalId() != null && number.getLocalId().equals(mPhoneNumber))
					return true;
			}
			return false;
		}
	}
}
