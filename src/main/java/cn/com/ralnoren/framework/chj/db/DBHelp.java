/*
 * Static helpers over the tables CreateDB makes; callers pass an open database and own any cursor
 * returned.
 */
package cn.com.ralnoren.framework.chj.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBHelp {



public static void addSearchRecord(SQLiteDatabase db,String content) {
	// String.valueOf turns a null argument into the text "null", which is then stored; a row is
	// inserted only when no row already has the same content, keeping values unique.
	String value=String.valueOf(content);
	String selectsql="select * from history where content = ?";
	if(db.rawQuery(selectsql, new String[]{value}).getCount()<=0){
		String sql="insert into history(content) values(?)";
		db.execSQL(sql, new Object[]{value});
	}
}
public static void addAnnouncementRecord(SQLiteDatabase db,String rid) {
	String value=String.valueOf(rid);
	String selectsql="select * from announcement where rid = ?";
	if(db.rawQuery(selectsql, new String[]{value}).getCount()<=0){
		String sql="insert into announcement(rid) values(?)";
		db.execSQL(sql, new Object[]{value});
	}
}

public static Cursor selectSearchRecord(SQLiteDatabase db) {
	// LIMIT 0,3 skips no rows and returns at most three, newest first by hid.
	String sql="SELECT * FROM history ORDER BY hid DESC LIMIT 0,3";
	return db.rawQuery(sql, null);
}

public static Cursor AllSearchRecord(SQLiteDatabase db) {
	String sql="SELECT * FROM history";
	return db.rawQuery(sql, null);
}

public static Cursor selectAnnouncementRecord(SQLiteDatabase db) {
	String sql="select * from announcement";
	return db.rawQuery(sql, null);
}
public static void deleteRecord(SQLiteDatabase db) {
	String sql="DELETE FROM history";
	db.execSQL(sql);
}



}
