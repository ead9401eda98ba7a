/*
 * Working replacement for the DataFramework library, written from the app's callers
 * (FavoritosActivity, DetailsActivity): one SQLite database whose tables are read from the
 * package's res/xml/tables.xml (<database name version><table name><field name/>), each table
 * with an integer key _id and text fields; rows are handed out as Entity objects.
 */
package com.android.dataframework;

import android.content.Context;
import android.content.ContentValues;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataFramework {

	private static final DataFramework INSTANCE = new DataFramework();

	private SQLiteDatabase db;

	public static DataFramework getInstance() {
		return INSTANCE;
	}

	/** Opens the database, creating its tables on first use; does nothing while already open. */
	public synchronized void open(Context context, String pkg) throws XmlPullParserException, IOException {
		if (db != null && db.isOpen())
			return;
		String name = "dataframework.db";
		int version = 1;
		final Map<String, List<String>> tables = new LinkedHashMap<>();
		List<String> fields = null;
		XmlResourceParser parser = context.getResources().getXml(context.getResources().getIdentifier("tables", "xml", pkg));
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG)
					continue;
				if (parser.getName().equals("database")) {
					name = parser.getAttributeValue(null, "name");
					version = parser.getAttributeIntValue(null, "version", 1);
				} else if (parser.getName().equals("table")) {
					fields = new ArrayList<>();
					tables.put(parser.getAttributeValue(null, "name"), fields);
				} else if (parser.getName().equals("field") && fields != null) {
					fields.add(parser.getAttributeValue(null, "name"));
				}
			}
		} finally {
			parser.close();
		}
		db = new SQLiteOpenHelper(context.getApplicationContext(), name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase database) {
				for (Map.Entry<String, List<String>> table : tables.entrySet()) {
					StringBuilder sql = new StringBuilder("CREATE TABLE " + table.getKey() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
					for (String field : table.getValue())
						sql.append(", ").append(field).append(" TEXT");
					database.execSQL(sql.append(")").toString());
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
				for (String table : tables.keySet())
					database.execSQL("DROP TABLE IF EXISTS " + table);
				onCreate(database);
			}
		}.getWritableDatabase();
	}

	public synchronized void close() {
		if (db != null)
			db.close();
		db = null;
	}

	public List<Entity> getEntityList(String table) {
		return getEntityList(table, null);
	}

	/** The rows of the table that match the where clause (null for all), in _id order. */
	public List<Entity> getEntityList(String table, String where) {
		List<Entity> list = new ArrayList<>();
		Cursor c = db.query(table, null, where, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				ContentValues values = new ContentValues();
				long id = -1;
				for (int i = 0; i < c.getColumnCount(); i++) {
					if (c.getColumnName(i).equals("_id"))
						id = c.getLong(i);
					else
						values.put(c.getColumnName(i), c.getString(i));
				}
				list.add(new Entity(table, id, values));
			}
		} finally {
			c.close();
		}
		return list;
	}

	SQLiteDatabase getDatabase() {
		return db;
	}
}
