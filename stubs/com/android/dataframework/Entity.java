/*
 * Working replacement for the DataFramework library's Entity: one row of a table of the open
 * DataFramework database; save() inserts it (or updates it once stored), delete() removes it.
 */
package com.android.dataframework;

import android.content.ContentValues;

public class Entity {

	private final String table;
	private final ContentValues values;
	private long id;

	public Entity(String table) {
		this(table, -1, new ContentValues());
	}

	Entity(String table, long id, ContentValues values) {
		this.table = table;
		this.id = id;
		this.values = values;
	}

	public String getString(String field) {
		return values.getAsString(field);
	}

	public void setValue(String field, String value) {
		values.put(field, value);
	}

	public void save() {
		if (id < 0)
			id = DataFramework.getInstance().getDatabase().insert(table, null, values);
		else
			DataFramework.getInstance().getDatabase().update(table, values, "_id = ?", new String[]{String.valueOf(id)});
	}

	public void delete() {
		if (id >= 0)
			DataFramework.getInstance().getDatabase().delete(table, "_id = ?", new String[]{String.valueOf(id)});
		id = -1;
	}
}
