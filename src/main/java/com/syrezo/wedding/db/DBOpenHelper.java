/*
 * Creates and opens the private SQLite database "wedding.db" at schema version 1, holding one
 * city_code table of city and code text pairs. Callers get a database from this helper and pass it
 * back into insert to add rows.
 */
package com.syrezo.wedding.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	private final static String name = "wedding.db";
	private final static int version = 1;

	public final static String TABLE = "city_code";

	public DBOpenHelper(Context context) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE + " (city varchar(20), code varchar(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns the new row id, or -1 if SQLite rejects the row.
	 */
	public long insert(SQLiteDatabase db, String city, String code) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("city", city);
		contentValues.put("code", code);
		return db.insert(TABLE, null, contentValues);
	}
}
