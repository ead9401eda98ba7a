/*
 * Keeps one shared SQLiteOpenHelper for the bbb.db database, which holds Contact, Number and
 * recent_calls tables; their column names and cursor positions are exposed as constants for the
 * data-access code. getInstance builds the single instance lazily, and openContactsDataSource
 * hands a ContactsDataSource the stored application context together with this helper. A new
 * database gets the latest schema at once in onCreate, tables before indices. An older one is
 * brought forward by onUpgrade, which runs the migration steps from its version onward in order.
 * onOpen sets the database locale on each open so localized collation follows the device language.
 */
package com.orange.blablablapp.es.contact;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

/**
 * Manages an SQLite database for some standard objects that cannot be saved as Preferences:
 * 1. Contacts: indexed by contact id.
 * 2. Numbers: contact's phone number data that is relevant for the app. Indexed by local phone number.
 * 3. Recent calls: calls history
 */
public class DataBaseOpenHelper extends SQLiteOpenHelper
{
  //TABLE -> Contact        
  public static final String ID = "_id";
  public static final String CONTACT_ID = "contactId";
  public static final String NAME = "name";
  public static final String FAVORITE = "favorite";
  public static final String IS_APP_USER = "isAppUser";
  public static final String IS_INTERNATIONAL = "isInternational";
  public static final String COUNTRY_CODE = "countryCode";
  public static final String IS_BBB_FAVORITE = "isBBBFavorite";
  public static final String BBB_FAVORITE_INSERTION_TIMESTAMP = "FavoriteInsertionTimestamp";

  public static final String FAVORITE_PRIORITY = FAVORITE + "Priority";
  public static final String CONTACT_BACKGROUND_IMAGE = "contactBackgroundImage";

  /**
   * Column positions in a SELECT * cursor on Contact, following the column order in
   * createContactTable; they must change together with that statement.
   */
  public static final int CONTACT_INDEX_ID = 0;
  public static final int CONTACT_INDEX_CONTACT_ID = 1;
  public static final int CONTACT_INDEX_NAME = 2;
  public static final int CONTACT_INDEX_FAVORITE = 3;
  public static final int CONTACT_INDEX_IS_APP_USER = 4;
  public static final int CONTACT_INDEX_IS_INTERNATIONAL = 5;
  public static final int CONTACT_INDEX_COUNTRY_CODE = 6;

  //TABLE -> Number
  public static final String LOCAL_ID = "localId";
  public static final String BBB_ID = "bbbId";
  public static final String LABEL = "label";
  public static final String DISPLAY_NAME = "displayName";
  public static final String ENDPOINT_TYPE = "endpointType";
  public static final String INITIATE_SESSION_TOKEN = "initiateSessionToken";
  public static final String IS_ALWAYS_ONLINE = "isAlwaysOnline";
  public static final String IS_CUSTOMER = "isCustomer";
  public static final String INSERTED_TIMESTAMP = "insertedTimestamp";
  public static final String HAS_BEEN_ROSTERED = "hasBeenRostered";
  public static final String BBB_USER_ID = "bbbUserId";

  /**
   * Positions in a SELECT * cursor on Number, matching the order in createNumberTable; for example
   * NUMBER_INDEX_REBTEL_ID (3) is the rebtelId column and NUMBER_INDEX_LAST_UPDATED (11) is the
   * insertedTimestamp column.
   */
  public static final int NUMBER_INDEX_ID = 0;
  public static final int NUMBER_INDEX_CONTACT_ID = 1;
  public static final int NUMBER_INDEX_LOCAL_ID = 2;
  public static final int NUMBER_INDEX_REBTEL_ID = 3;
  public static final int NUMBER_INDEX_LABEL = 4;
  public static final int NUMBER_INDEX_ENDPOINT_TYPE = 5;
  public static final int NUMBER_INDEX_INITIATE_SESSION_TOKEN = 6;
  public static final int NUMBER_INDEX_IS_ALWAYS_ONLINE = 7;
  public static final int NUMBER_INDEX_IS_CUSTOMER = 8;
  public static final int NUMBER_INDEX_IS_APP_USER = 9;
  public static final int NUMBER_INDEX_IS_INTERNATIONAL = 10;
  public static final int NUMBER_INDEX_LAST_UPDATED = 11;
  public static final int NUMBER_INDEX_HAS_BEEN_ROSTERED = 12;

  //TABLE -> recent calls
  public static final String RECENT_LOG_TABLE_NAME = "recent_calls";
  public static final String RECENT_LOG_ATTRIBUTE_ID = "id";
  public static final String RECENT_LOG_ATTRIBUTE_TIME = "time";
  public static final String RECENT_LOG_ATTRIBUTE_CONTACT_ID = "contactId";
  public static final String RECENT_LOG_ATTRIBUTE_DURATION = "duration";
  public static final String RECENT_LOG_ATTRIBUTE_NAME = "name";
  public static final String RECENT_LOG_ATTRIBUTE_IDENTITY = "identity";
  public static final String RECENT_LOG_ATTRIBUTE_CALL_DIRECTION = "direction";
  public static final String RECENT_LOG_ATTRIBUTE_REBTEL_TYPE = "type";
  public static final String RECENT_LOG_ATTRIBUTE_SETUP_DURATION = "setup_duration";
  public static final String RECENT_LOG_ATTRIBUTE_INITIATE_SESSION_TOKEN = "initiate_session_token";
  public static final String RECENT_LOG_ATTRIBUTE_SESSION_ID = "session_id";
  public static final String RECENT_LOG_ATTRIBUTE_DESTINATION_INSTANCE_ID = "destination_instance_id";
  public static final String RECENT_LOG_ATTRIBUTE_RESULT = "result";
  public static final String RECENT_LOG_ATTRIBUTE_SERVER_UNSYNCED = "server_unsynced";

  /**
   * WHERE fragments with a single ? placeholder, meant to be passed as a selection with a
   * one-element argument array.
   */
  public static final String SELECTION_LOCALID = "localId = ?";
  public static final String SELECTION_REBTELID = "bbbId = ?";

  public static final String TABLE_CONTACT = "Contact";
  public static final String TABLE_NUMBER = "Number";
  public static final String DATABASE_NAME = "bbb.db";

  private static final String TAG = "DataBaseOpenHelper";

  /**
   * Schema versions that onUpgrade steps through.
   */
  private static final int VERSION_1 = 1;
  private static final int VERSION_3 = 3;
  private static final int VERSION_4 = 4;
  private static final int VERSION_5 = 5;
  private static final int VERSION_6 = 6;
  private static final int VERSION_7 = 7;
  private static final int VERSION_8 = 8;
  /**
   * The latest schema, which onCreate builds. Older databases pass through the VERSION_* steps.
   */
  private static final int CURRENT_DATABASE_VERSION = VERSION_8;

  /**
   * Both static fields are set together on the first getInstance call and never reset, so the
   * first caller's application context serves every later call.
   */
  private static Context appContext;
  private static DataBaseOpenHelper instance;

  private DataBaseOpenHelper(final Context context)
  {
    // Passing CURRENT_DATABASE_VERSION makes SQLiteOpenHelper call onCreate or onUpgrade when the
    // database is first opened through this helper; the null factory gives default cursors.
    super(context, DATABASE_NAME, null, CURRENT_DATABASE_VERSION);
  }

  public static DataBaseOpenHelper getInstance(final Context context)
  {
    if (instance == null)
    {
      // The application context is stored, so the static field does not keep an Activity alive; a
      // later call with another context returns this same instance.
      instance = new DataBaseOpenHelper(context.getApplicationContext());
      appContext = context.getApplicationContext();
    }
    return instance;
  }

  public ContactsDataSource openContactsDataSource()
  {
    // Each call creates a new ContactsDataSource sharing this helper, so close() on any of them
    // closes the shared database; a later getReadableDatabase or getWritableDatabase call opens it
    // again.
    return ContactsDataSource.create(appContext, this);
  }

  @Override
  public void onCreate(final SQLiteDatabase database)
  {
    // Tables are created before createAllIndices because the index statements refer to them.
    createNumberTable(database);
    createContactTable(database);
    createRecentCallsTable(database);
    createAllIndices(database);
  }

  @Override
  public void onOpen(final SQLiteDatabase database)
  {
    // Runs on every open, so the LOCALIZED collation used when ContactsDataSource sorts by
    // Contact.name follows the current default locale.
    database.setLocale(Locale.getDefault());
  }

  /**
   * Applies the schema changes step by step, starting at the old version.
   */
  @Override
  public void onUpgrade(final SQLiteDatabase database, int oldVersion, final int newVersion)
  {
    // Each step advances oldVersion so the next if runs too; for example, a version 4 database
    // gets the favorite and background-image columns, then rebtelUserId, then passes from 6 to 7
    // and finally gets the indices.
    if (oldVersion == VERSION_1)
    {
      addCountryCodeToContactTable(database);
      addHasBeenRosteredToNumberTable(database);
      oldVersion = VERSION_3;
    }
    // The version 3 and version 6 steps change nothing and only advance to the next version.
    if (oldVersion == VERSION_3)
    {
      oldVersion = VERSION_4;
    }
    if (oldVersion == VERSION_4)
    {
      addPotentialFavoriteColumnsToContactTable(database);
      addBackgroundImageColumnToContactTable(database);
      oldVersion = VERSION_5;
    }
    if (oldVersion == VERSION_5)
    {
      addRebtelUserIdColumnToNumberTable(database);
      oldVersion = VERSION_6;
    }
    if (oldVersion == VERSION_6)
    {
      oldVersion = VERSION_7;
    }
    // The last step only creates the indices; it sets no new version because no step follows it.
    if (oldVersion == VERSION_7)
    {
      createAllIndices(database);
    }
  }

  private void createNumberTable(final SQLiteDatabase database)
  {
    // Builds the full current Number table, including hasBeenRostered and rebtelUserId, which
    // older databases receive through ALTER statements in onUpgrade.
    database.execSQL(String.format("create table %s (%s integer primary key autoincrement, %s integer, %s text, %s text, %s text, %s integer, %s text, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s string);",
        TABLE_NUMBER, ID, CONTACT_ID, LOCAL_ID, "rebtelId", LABEL, ENDPOINT_TYPE, INITIATE_SESSION_TOKEN,
        IS_ALWAYS_ONLINE, IS_CUSTOMER, IS_APP_USER, IS_INTERNATIONAL, INSERTED_TIMESTAMP, HAS_BEEN_ROSTERED,
        "rebtelUserId"));
  }

  private void createContactTable(final SQLiteDatabase database)
  {
    // The favorite-related and background-image columns are declared with defaults, so inserts may
    // omit them.
    database.execSQL(String.format("create table %s (%s integer primary key autoincrement, %s integer, %s text, %s integer, %s integer, %s integer, %s text, %s integer default 0, %s integer default 0, %s integer default 0, %s integer default 1);",
        TABLE_CONTACT, ID, CONTACT_ID, NAME, FAVORITE, IS_APP_USER, IS_INTERNATIONAL, COUNTRY_CODE,
        "isRebtelFavorite", FAVORITE_PRIORITY, "rebtelFavoriteInsertionTimestamp", CONTACT_BACKGROUND_IMAGE));
  }

  private void createRecentCallsTable(final SQLiteDatabase database)
  {
    // The not null columns (duration, direction, type, setup_duration, result) must be supplied on
    // every insert into recent_calls, or the insert fails.
    database.execSQL(String.format("create table %s (%s integer primary key autoincrement, %s integer, %s integer, %s integer not null, %s text, %s text, %s integer not null, %s integer not null, %s integer not null, %s text, %s text, %s text, %s integer not null, %s integer);",
        RECENT_LOG_TABLE_NAME, ID, RECENT_LOG_ATTRIBUTE_TIME, RECENT_LOG_ATTRIBUTE_CONTACT_ID,
        RECENT_LOG_ATTRIBUTE_DURATION, RECENT_LOG_ATTRIBUTE_NAME, RECENT_LOG_ATTRIBUTE_IDENTITY,
        RECENT_LOG_ATTRIBUTE_CALL_DIRECTION, RECENT_LOG_ATTRIBUTE_REBTEL_TYPE, RECENT_LOG_ATTRIBUTE_SETUP_DURATION,
        RECENT_LOG_ATTRIBUTE_INITIATE_SESSION_TOKEN, RECENT_LOG_ATTRIBUTE_SESSION_ID,
        RECENT_LOG_ATTRIBUTE_DESTINATION_INSTANCE_ID, RECENT_LOG_ATTRIBUTE_RESULT,
        RECENT_LOG_ATTRIBUTE_SERVER_UNSYNCED));
  }

  private void createAllIndices(final SQLiteDatabase database)
  {
    createContactTableIndices(database);
    createNumberTableIndices(database);
  }

  private void createContactTableIndices(final SQLiteDatabase database)
  {
    // With "if not exists" the statement does nothing when the index is already there, which lets
    // both onCreate and the version 7 upgrade call it; the name expands to
    // Contact_contactId_index.
    database.execSQL(String.format("create index if not exists %s_%s_index on %s(%s)", TABLE_CONTACT, CONTACT_ID,
        TABLE_CONTACT, CONTACT_ID));
  }

  private void createNumberTableIndices(final SQLiteDatabase database)
  {
    // Same pattern for Number, giving Number_localId_index on the localId column that
    // SELECTION_LOCALID looks up.
    database.execSQL(String.format("create index if not exists %s_%s_index on %s(%s)", TABLE_NUMBER, LOCAL_ID,
        TABLE_NUMBER, LOCAL_ID));
  }

  private void addCountryCodeToContactTable(final SQLiteDatabase database)
  {
    // No default is given, so existing contacts hold null in countryCode.
    database.execSQL(String.format("alter table %s add column %s text", TABLE_CONTACT, COUNTRY_CODE));
  }

  private void addHasBeenRosteredToNumberTable(final SQLiteDatabase database)
  {
    // The column must exist before the following update; existing rows start at 0 from the
    // default.
    database.execSQL(String.format("alter table %s add column %s integer default 0", TABLE_NUMBER, HAS_BEEN_ROSTERED));
    // Rows that already carry a rebtelId are marked as rostered (1); rows whose rebtelId is null
    // keep 0.
    database.execSQL(String.format("update %s set %s = 1 where %s is not null", TABLE_NUMBER, HAS_BEEN_ROSTERED,
        "rebtelId"));
  }

  private void addPotentialFavoriteColumnsToContactTable(final SQLiteDatabase database)
  {
    // Existing contacts get 0 in each added column from its default.
    database.execSQL(String.format("alter table %s add column %s integer default 0", TABLE_CONTACT, "isRebtelFavorite"));
    database.execSQL(String.format("alter table %s add column %s integer default 0", TABLE_CONTACT, FAVORITE_PRIORITY));
    database.execSQL(String.format("alter table %s add column %s integer default 0", TABLE_CONTACT,
        "rebtelFavoriteInsertionTimestamp"));
  }

  private void addBackgroundImageColumnToContactTable(final SQLiteDatabase database)
  {
    database.execSQL(String.format("alter table %s add column %s integer default 0", TABLE_CONTACT,
        CONTACT_BACKGROUND_IMAGE));
  }

  private void addRebtelUserIdColumnToNumberTable(final SQLiteDatabase database)
  {
    // Added without a default, so existing Number rows hold null in rebtelUserId.
    database.execSQL(String.format("alter table %s add column %s text", TABLE_NUMBER, "rebtelUserId"));
  }

}
