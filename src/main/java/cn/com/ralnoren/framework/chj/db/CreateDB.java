/*
 * Opens the SQLite database "chj.db" at version 1, creating two tables on first use: history for
 * search strings and announcement for rid values, each keyed by an auto-increment id.
 */
package cn.com.ralnoren.framework.chj.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CreateDB extends SQLiteOpenHelper{
	private static final String name="chj.db";
	private static final int version=1;
	public CreateDB(Context context) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql="CREATE TABLE history(hid INTEGER PRIMARY KEY AUTOINCREMENT,content VARCHAR)";
		db.execSQL(sql);
		String sql1="CREATE TABLE announcement(aid INTEGER PRIMARY KEY AUTOINCREMENT,rid INTEGER)";
		db.execSQL(sql1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
