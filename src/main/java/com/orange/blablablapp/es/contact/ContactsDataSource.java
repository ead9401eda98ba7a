package com.orange.blablablapp.es.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;

/** 
 * data source for the Contact table in SQLite. This class allows contacts to be stored and queried.
 */
public class ContactsDataSource
{
  private static final String TAG = "ContactsDataSource";

  private final Context mContext;
  private final DataBaseOpenHelper mDbHelper;
  /**
   * Set only by open(). The query and insert methods fetch their own database from the helper and
   * do not use this field.
   */
  private SQLiteDatabase database;
  
  /** 
   * Creates an instance. 
   * 
   * @param context not null
   * @param dbHelper not null
   * @return a ContactsDataSource instance
   */
  public static ContactsDataSource create(final Context context, final DataBaseOpenHelper dbHelper)
  {
    return new ContactsDataSource(context, dbHelper);
  }
  
  private ContactsDataSource(final Context context, final DataBaseOpenHelper dbHelper)
  {
    mContext = context;
    mDbHelper = dbHelper;
  }

  /**
	* Open an SQLite connection
	*/
  public void open() throws SQLException
  {
    database = mDbHelper.getWritableDatabase();
  }
  
  /**
   * Closes connection to the sqLite database
   */
  public void close()
  {
    // Closes the shared helper, which affects every other holder of the same DataBaseOpenHelper
    // instance.
    mDbHelper.close();
  }

  /**
   * Deletes all phone numbers for given Contact from database
   *
   * @param contactId A contact ID
   */
  private void deletePhoneNumbersFor(final String contactId)
  {
    final SQLiteDatabase sdb = mDbHelper.getWritableDatabase();
    // Delete all the Number rows for the given contact.        
    sdb.execSQL(String.format("DELETE FROM %s WHERE %s = ?", DataBaseOpenHelper.TABLE_NUMBER, DataBaseOpenHelper.CONTACT_ID), new Object[] {contactId});
  }

  /**
   * @param requiredAction   an optional WHERE clause, or null if all contacts shall be queried
   * @param nameFilterRequest the partial name to filter by, or null if not required
   */
  public Cursor getContactsCursor(final String requiredAction, final CharSequence nameFilterRequest)
  {
    final SQLiteDatabase sdb = mDbHelper.getReadableDatabase();

    final StringBuilder queryBuilder = new StringBuilder("SELECT * FROM ");
    queryBuilder.append(DataBaseOpenHelper.TABLE_CONTACT);

    // requiredAction is pasted into the SQL as raw text, so it must be a complete and valid
    // condition.
    if (requiredAction != null)
    {
      queryBuilder.append(" WHERE ");
      queryBuilder.append(requiredAction);
    }

    String[] selectionArgs = null;
    if (nameFilterRequest != null && nameFilterRequest.length() > 0)
    {
      if (requiredAction != null)
      {
        queryBuilder.append(" AND");
      }
      else
      {
        queryBuilder.append(" WHERE");
      }
      // The parameter is a prefix: "Ann" becomes LIKE 'Ann%'. Wildcards inside the argument still
      // apply.
      queryBuilder.append(" Contact.name LIKE ? || '%'");
      selectionArgs = new String[] {nameFilterRequest.toString()};
    }

    // COLLATE LOCALIZED relies on setLocale in DataBaseOpenHelper.onOpen.
    queryBuilder.append(" ORDER BY Contact.name COLLATE LOCALIZED ASC");
    return sdb.rawQuery(queryBuilder.toString(), selectionArgs);
  }
  /**
   * Factory method to create a {@link android.database.Cursor} that can be used to retrieve a list of
   * Phone numbers for the provided contactId.
   *
   * @param contactId Contact ID
   * @return A {@link android.database.Cursor} that provides access to the telephone number table.
   */
  public Cursor getNumberCursorForContact(final String contactId)
  {
    final SQLiteDatabase sdb = mDbHelper.getReadableDatabase();
    final Cursor cursor = sdb.query(DataBaseOpenHelper.TABLE_NUMBER, null, DataBaseOpenHelper.CONTACT_ID + "= ?",
            new String[] {contactId},//Argument value
            null, null, null);//null => no default order
    return cursor;
  }

  /**
   * Inserts a {@link com.orange.blablablapp.es.contact.PhoneNumber} to the {@link com.orange.blablablapp.es.contact.DataBaseOpenHelper#TABLE_NUMBER} with the contactId.
   *
   * @param phoneNumbers Phone Numbers
   */
  public void insertPhoneNumbers(final Collection<PhoneNumber> phoneNumbers)
  {
    final SQLiteDatabase sdb = mDbHelper.getWritableDatabase();

    StopWatchUtil.startNewDebugStopWatch(TAG, "insertPhoneNumbers");

    // One ContentValues is reused across the loop. The flag columns are put only when true, and the
    // values are cleared for each number so no flag carries over from an earlier number.
    final ContentValues phoneNumberValues = new ContentValues();

    try
    {
      // Committing once for the whole collection is much faster than an implicit commit per
      // insert. An empty collection commits nothing.
      sdb.beginTransaction();

      for (PhoneNumber number : phoneNumbers)
      {
        phoneNumberValues.clear();
        phoneNumberValues.put(DataBaseOpenHelper.CONTACT_ID, number.getContactId());
        phoneNumberValues.put(DataBaseOpenHelper.LOCAL_ID, number.getLocalId());
        phoneNumberValues.put("rebtelId", number.getRebtelId());
        phoneNumberValues.put(DataBaseOpenHelper.LABEL, number.getLabel());
        phoneNumberValues.put(DataBaseOpenHelper.ENDPOINT_TYPE, number.getEndpointType());
        phoneNumberValues.put(DataBaseOpenHelper.INITIATE_SESSION_TOKEN, number.getInitiateSessionToken());

        if (number.isAlwaysOnline())
        {
          phoneNumberValues.put(DataBaseOpenHelper.IS_ALWAYS_ONLINE, 1);
        }
        if (number.isCustomer())
        {
          phoneNumberValues.put(DataBaseOpenHelper.IS_CUSTOMER, 1);
        }
        if (number.isAppUser())
        {
          phoneNumberValues.put(DataBaseOpenHelper.IS_APP_USER, 1);
        }
        if (number.isInternational())
        {
          phoneNumberValues.put(DataBaseOpenHelper.IS_INTERNATIONAL, 1);
        }
        // This is the wall-clock time of the insert, not of the number's own data.
        phoneNumberValues.put(DataBaseOpenHelper.INSERTED_TIMESTAMP, System.currentTimeMillis());
        if (number.hasBeenRostered())
        {
          phoneNumberValues.put(DataBaseOpenHelper.HAS_BEEN_ROSTERED, 1);
        }

        // Insert the number into the TABLE_NUMBER                
        sdb.insert(DataBaseOpenHelper.TABLE_NUMBER, null, phoneNumberValues);
      }

      sdb.setTransactionSuccessful();
      // endTransaction is not in the finally block, so an exception thrown in the loop leaves the
      // transaction open.
      sdb.endTransaction();
    }
    finally
    {
      StopWatchUtil.stopDebugStopWatch("insertPhoneNumbers");
    }
  }

  /**
   * Checks a given database table for any elements.
   *
   * @param tableName the table name
   * @return true if the table contains any elements, false otherwise
   */
  public boolean chkDB(final String tableName)
  {
    boolean retVal = false;
    final SQLiteDatabase sdb = mDbHelper.getReadableDatabase();

    // Select All Query
    String selectQuery = "SELECT * FROM " + tableName;

    // tableName is concatenated unquoted into the SQL. The cursor is closed before returning.
    Cursor cursor = sdb.rawQuery(selectQuery, null);

    if (cursor.moveToFirst())
    {
      retVal = true;
    }
    cursor.close();
    return retVal;
  }

}
