/*
 * Checks DBHelp's search history on the app's shared database: repeated terms are stored once, the
 * shown list comes newest first, and deleteRecord empties it.
 */
package cn.com.ralnoren.framework.chj.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.ralnoren.framework.chj.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class DBHelpTest {

	@Test
	public void searchHistoryKeepsEachTermOnceNewestFirstAndClears() {
		SQLiteDatabase db = MyApplication.createDB.getWritableDatabase();
		for (String term : new String[] { "专利", "政策", "专利", "活动", "设备" }) {
			DBHelp.addSearchRecord(db, term);
		}
		assertEquals(4, DBHelp.AllSearchRecord(db).getCount());
		Cursor c = DBHelp.selectSearchRecord(db);
		StringBuilder shown = new StringBuilder();
		while (c.moveToNext()) {
			shown.append(c.getString(c.getColumnIndex("content"))).append(',');
		}
		// There are four distinct terms, but only three are shown. 专利, added first and again
		// third, is absent, so the repeat did not move it ahead of 政策.
		assertEquals("设备,活动,政策,", shown.toString());
		DBHelp.deleteRecord(db);
		assertEquals(0, DBHelp.selectSearchRecord(db).getCount());
	}
}
