/*
 * Provides the prefix database "prefijos.sqlite", shipped as an app asset and copied into the
 * app's database folder. On first run, createdatabase has SQLiteOpenHelper create an empty file
 * and then overwrites it with the asset. When the file already exists, it is copied again from the
 * asset on each construction, so changes written to it do not survive. Either way the copy is then
 * opened read-write into the public myDataBase field. onCreate and onUpgrade do nothing because
 * the schema and data come from the asset.
 */
package com.orange.blablablapp.es.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class DataBasePrefixHelper extends SQLiteOpenHelper {
	private String DB_PATH =  null;
	private static String DB_NAME = "prefijos.sqlite";
	public SQLiteDatabase myDataBase;
	private Context mycontext; 

	public DataBasePrefixHelper(Context context) throws IOException {

		super(context, DB_NAME, null, 3);

		mycontext = context;
		String packageName = mycontext.getApplicationContext().getPackageName();
		DB_PATH = mycontext.getDatabasePath(DB_NAME).getParent() + "/";
		boolean dbexist = checkdatabase();
		
		if (dbexist) {
			try {				
				copydatabase();
				opendatabase();				
			} catch (SQLException e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_OpenDatabasePrefixE_" + e.getLocalizedMessage()));
			} 
		} else {
			createdatabase();				
			try {
				opendatabase();				
			} catch (SQLException e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_OpenDatabasePrefix_" + e.getLocalizedMessage()));
			}


		}
	}

	public void createdatabase(){
		boolean dbexist = checkdatabase();
		if (!dbexist) {
			// Opening through the helper makes sure the folder and file exist; closing it straight
			// away keeps the file from being held open while copydatabase overwrites it.
			this.getReadableDatabase().close();
			try {
				copydatabase();
			} catch (IOException e) {
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_CreateDatabasePrefix_" + e.getLocalizedMessage()));
				// The Error is not caught by the constructor's SQLException handlers, so a failed
				// copy makes construction fail.
				throw new Error("Error copying database");
			}
		}
	}

	private boolean checkdatabase() {
		boolean checkdb = false;
		try{
			String myPath = DB_PATH + DB_NAME;
			File dbfile = new File(myPath);
			checkdb = dbfile.exists();
		}catch(SQLiteException e){ 
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_CheckDatabasePrefix_" + e.getLocalizedMessage()));
		}
		return checkdb;
	}

	private void copydatabase() throws IOException {
		InputStream myinput = mycontext.getAssets().open(DB_NAME);		
		try {
			String outfilename = DB_PATH + DB_NAME;		
			OutputStream myOutput = new FileOutputStream(outfilename);
			try {
				byte[] buffer = new byte[1024];
				int length;
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream; a
				// 2500-byte asset is written as 1024, 1024 and 452 bytes.
				while ((length = myinput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
			} finally {
				// The nested finally blocks close both streams even when a read or write throws.
				myOutput.close();
			}
		} finally {
			myinput.close();
		}
	}

	public void opendatabase() throws SQLException {
		String mypath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(mypath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	@Override
	public synchronized void close() {

		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}		
}
