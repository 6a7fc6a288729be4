/*
 * Opens the SQLite database named and versioned by DatabaseOperator, builds its tables on first
 * creation, and on an upgrade drops every table and recreates them, so stored rows are lost. Each
 * helper owns one DatabaseOperator and one SqliteDaoManager built on it.
 */
package com.rensara.wallet.oneplus.sqliteuser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private DatabaseOperator databaseOperator;
	private SqliteDaoManager sqliteDaoManager;

	public DatabaseHelper(Context context) {
		super(context, DatabaseOperator.DATABASE_NAME, null,
				DatabaseOperator.DATABASE_VERSION);
		databaseOperator = new DatabaseOperator(this);
		sqliteDaoManager = new SqliteDaoManager(databaseOperator);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		databaseOperator.generateTables(database);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		databaseOperator.dropTables(database);
		databaseOperator.generateTables(database);
	}

	@Override
	public void close() {
		super.close();
	}

	/**
	 * Closes the operator's connection source and clears the shared helper reference; failures are
	 * printed rather than thrown.
	 */
	public void releaseAll() {
		try {
			databaseOperator.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SqliteDaoManager getSqliteDaoManager() {
		return sqliteDaoManager;
	}
}
