/*
 * Holds one writable SQLite connection from AccountBookDbHelper; open has to run before subclasses
 * use database, and close afterwards.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class DatabaseAccess {
	protected SQLiteDatabase database;
	private final AccountBookDbHelper helper;

	public DatabaseAccess(Context context) {
		helper = new AccountBookDbHelper(context);
	}

	public void open() {
		database = helper.getWritableDatabase();
	}

	public void close() {
		database.close();
	}
}
