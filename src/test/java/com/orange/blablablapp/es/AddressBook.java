/*
 * Robolectric serves the contacts authority from this provider, so the app's queries and the
 * tests' inserts meet in one in-memory SQLite table. Call install before add, because add writes
 * through the ContentResolver and each row reaches insert. query picks the view by URI, and insert
 * wakes anyone watching the contact list.
 */
package com.orange.blablablapp.es;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The tests' address book: the contacts provider's Contacts and Phone views over one table of
 * phone rows, which the tests fill through the ContentResolver; other views answer empty. A
 * change notifies Contacts.
 */
public class AddressBook extends ContentProvider {

	/**
	 * In-memory database made in onCreate; its rows live only as long as this provider instance.
	 */
	private SQLiteDatabase db;

	public static void install() {
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact with one mobile row per number. */
	public static void add(int id, String name, String... numbers) {
		for (String number : numbers) {
			ContentValues v = new ContentValues();
			v.put(Phone.CONTACT_ID, id);
			v.put(Phone.DISPLAY_NAME, name);
			v.put(Phone.NUMBER, number);
			v.put(Phone.TYPE, Phone.TYPE_MOBILE);
			RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, v);
		}
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		// data1, data2 and data3 are the column names behind Phone.NUMBER, Phone.TYPE and
		// Phone.LABEL, so values keyed by those constants land here; photo_id defaults to 0
		// because add never sets it.
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
				+ " data1 TEXT, data2 INTEGER, data3 TEXT, photo_id INTEGER DEFAULT 0)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// The LOCALIZED collation phrase is removed so that the sort clause can run on this plain
		// table.
		if (sort != null)
			sort = sort.replace("COLLATE LOCALIZED", "");
		if (uri.equals(Phone.CONTENT_URI))
			return db.query("phones", projection, selection, args, null, null, sort);
		// The contacts view has one row per contact_id, with _id and lookup both holding that id
		// and has_phone_number always 1; add(1, "Ana", "600", "601") gives two phone rows but one
		// contact row.
		if (uri.equals(ContactsContract.Contacts.CONTENT_URI))
			return db.query("(SELECT contact_id AS _id, display_name, 1 AS has_phone_number, photo_id,"
					+ " contact_id AS lookup FROM phones GROUP BY contact_id)", projection, selection, args, null, null, sort);
		// An empty cursor with the requested columns, or with no columns when the projection is
		// null.
		return new MatrixCursor(projection == null ? new String[0] : projection);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("phones", null, values);
		// Contacts is notified rather than the Phone URI, so that contact-list observers reload
		// after each add.
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
