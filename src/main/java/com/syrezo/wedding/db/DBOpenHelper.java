package com.syrezo.wedding.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	private final static String name = "wedding.db";
	private final static int version = 1;

	public final static String TABLE = "city_code";
	/** 与assets/wedding.db中相同的城市代码, 未复制该文件时写入 */
	private final static String[][] CITIES = { { "北京", "101010100" }, { "上海", "101020100" },
			{ "天津", "101030100" }, { "重庆", "101040100" }, { "广州", "101280101" },
			{ "深圳", "101280601" }, { "杭州", "101210101" }, { "南京", "101190101" },
			{ "武汉", "101200101" }, { "成都", "101270101" }, { "西安", "101110101" } };

	public DBOpenHelper(Context context) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE + " (city varchar(20), code varchar(20))");
		for (String[] city : CITIES) {
			insert(db, city[0], city[1]);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public long insert(SQLiteDatabase db, String name, String code) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("city", name);
		contentValues.put("code", code);
		return db.insert(TABLE, null, contentValues);
	}
}
