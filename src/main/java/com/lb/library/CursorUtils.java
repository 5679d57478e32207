package com.lb.library;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Closes a cursor and its database together.
 */
public class CursorUtils {

	/**
	 * Closes the cursor, then the database; either may be null or already closed.
	 */
	public static void closeCursor(Cursor cursor, SQLiteDatabase db) {
		// The cursor is closed before its database, while that database is still open.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
