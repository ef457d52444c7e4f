// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase, which is served only as
// Android-native libraries that cannot load on the JVM. It hands on to
// android.database.sqlite.SQLiteDatabase with only the members the app calls; the content database is
// plain SQLite, opened with an empty password, which is how SQLCipher reads an unencrypted database.
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

	public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;

	public interface CursorFactory {
	}

	private final android.database.sqlite.SQLiteDatabase db;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * SQLCipher loads its native libraries here; plain SQLite needs nothing.
	 */
	public static void loadLibs(Context context) {
	}

	/**
	 * This stub ignores password and factory, unlike SQLCipher, which keys the database with the
	 * password.
	 */
	public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
		return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	public void close() {
		db.close();
	}
}
