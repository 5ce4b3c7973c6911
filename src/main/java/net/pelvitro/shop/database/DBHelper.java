/*
 * Opens the SQLite database orange.db, which keeps a single table, First, recording which version
 * ids have been seen. getInstance creates one shared helper. getFirst and getFirstInstall read
 * through that shared instance and close their database handles at the end of each call.
 */
package net.pelvitro.shop.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {

	private static DBHelper mInstance;
	public static String userNameOrange = "sysorange";

	public static DBHelper getInstance(Context con) {
		if (mInstance == null) {
			mInstance = new DBHelper(con);
		}
		return mInstance;
	}


	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The version argument is ignored; the schema version is always 8.
		super(context, name, factory, 8);
	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		this(context, name, factory, 8);
	}

	public DBHelper(Context context, String name) {
		this(context, name, null);
	}

	public DBHelper(Context context) {
		// Builds the path from the files directory, so for example /data/data/app/files becomes
		// /data/data/app/databases/orange.db.
		this(context, new StringBuilder(context.getFilesDir().getAbsolutePath()
				.replace("files", "databases")).append(File.separator)
				.append("orange.db").toString());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("create TABLE IF NOT EXISTS First(version_id varchar(20),firset varchar(20))");


	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only reruns the IF NOT EXISTS create, so existing rows survive a version
		// change.
		onCreate(db);
	}


	/**
	 * Returns true only on the first call for a version id and inserts a row for it in the same
	 * transaction; later calls find that row and return false. A thrown exception is swallowed,
	 * and the method returns first as it stands at that point.
	 */
	public Boolean getFirst(String version_id) {
		Boolean first = false;
		try {
			SQLiteDatabase compDB = mInstance.getReadableDatabase();
			SQLiteDatabase comDB = mInstance.getWritableDatabase();
			comDB.beginTransaction();
			Cursor cursor = compDB.rawQuery(
					"select * from First where version_id=?",
					new String[] { version_id });
			if (cursor.moveToNext()) {
				first = false;
			} else {

				ContentValues values = new ContentValues();
				values.put("version_id", version_id);
				values.put("firset", "true");
				comDB.insert("First", null, values);
				first = true;
			}
			comDB.setTransactionSuccessful();
			comDB.endTransaction();
			cursor.close();
			compDB.close();
			comDB.close();
		} catch (Exception e) {

		}
		return first;
	}

	public Boolean getFirstInstall() {
		Boolean first = false;
		try {
			SQLiteDatabase compDB = mInstance.getReadableDatabase();
			Cursor cursor = compDB.rawQuery(
					"select * from First", null);
			// With one row only the current version has been seen, so the result is true; two or
			// more rows mean an earlier version was recorded, which gives false.
			if (cursor.getCount()<=1) {
				first = true;
			} 
			cursor.close();
			compDB.close();
		} catch (Exception e) {

		}
		return first;
	}

}
