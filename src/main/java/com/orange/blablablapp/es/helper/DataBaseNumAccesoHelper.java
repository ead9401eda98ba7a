/*
 * Opens the local SQLite database "accesos.sqlite", which holds a "numbers" table of text id and
 * number pairs. The constructor checks whether the file exists in the app's database folder. If it
 * does not, getReadableDatabase makes SQLiteOpenHelper create it and run onCreate. The file is
 * then opened read-write into the public myDataBase field that callers query, and close releases
 * both that handle and the helper's own.
 */
package com.orange.blablablapp.es.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class DataBaseNumAccesoHelper extends SQLiteOpenHelper {
	private String DB_PATH;
	private static String DB_NAME = "accesos.sqlite";
	public SQLiteDatabase myDataBase;
	private Context mycontext;

	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NUMBERS = "numbers";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NUMBER = "number";
	private static final String DATABASE_CREATE = 
			"create table " + TABLE_NUMBERS + "(" + COLUMN_ID + " text primary key , "
					+ COLUMN_NUMBER			+ " text not null);";		

	public DataBaseNumAccesoHelper(Context context) throws IOException {
		super(context, DB_NAME, null, DATABASE_VERSION);

		mycontext = context;
		String packageName = mycontext.getApplicationContext().getPackageName();
		// The folder where SQLiteOpenHelper places DB_NAME.
		DB_PATH = mycontext.getDatabasePath(DB_NAME).getParent() + "/";
		boolean dbexist = checkdatabase();
		if (dbexist) {			
			try {
				opendatabase();
			} catch (SQLException e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_OpenDatabase_" + e.getLocalizedMessage()));
			}
		} else {
			createdatabase();
			try {
				opendatabase();
			} catch (SQLException e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_OpenDatabase_" + e.getLocalizedMessage()));
			}
		}
	}

	public void createdatabase() {
		boolean dbexist = checkdatabase();
		if (!dbexist) {
			// Going through the helper creates the file and runs onCreate to build the table; the
			// helper's handle stays open until close.
			this.getReadableDatabase();
		}
	}

	private boolean checkdatabase() {
		boolean checkdb = false;
		try {
			String myPath = DB_PATH + DB_NAME;
			File dbfile = new File(myPath);
			checkdb = dbfile.exists();
		} catch (SQLiteException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_CheckDatabase_" + e.getLocalizedMessage()));
		}
		return checkdb;
	}

	public void opendatabase() throws SQLException {
		String mypath = DB_PATH + DB_NAME;
		// This handle is separate from the helper's. A failure to open is reported as an unchecked
		// android.database.sqlite.SQLiteException, which the java.sql.SQLException catch in the
		// constructor does not intercept.
		myDataBase = SQLiteDatabase.openDatabase(mypath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	@Override
	public synchronized void close() {

		// myDataBase is null if opening failed, hence the check before closing it.
		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase database){
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The version is 1, so this runs only after DATABASE_VERSION is raised; it drops the
		// numbers table and recreates it empty, losing all stored numbers.
		Log.w(DataBaseNumAccesoHelper.class.getName(), "Upgrading database from version " + oldVersion + " to "+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NUMBERS);
		onCreate(db);
	}	
}
