/*
 * Wraps an ORMLite connection source around the given open helper and uses it to create tables,
 * drop tables and look up DAOs. Inside onCreate and onUpgrade the helper's database is already
 * open, so generateTables and dropTables first register it as the special connection, run
 * TableOperator, then clear it only if they set it. close shuts the source and releases both the
 * ORMLite helper manager and the shared DatabaseHelper.
 */
package com.rensara.wallet.oneplus.sqliteuser;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * 做三件事情，一是获得数据库连接，二是创建和删除表，三是获取dao
 * 
 */
public class DatabaseOperator {
	public static final String DATABASE_NAME = "Wallet.db";
	/**
	 * Raising this value makes DatabaseHelper.onUpgrade drop and recreate every table.
	 */
	public static final int DATABASE_VERSION = 5;
	private AndroidConnectionSource connectionSource;

	public DatabaseOperator(SQLiteOpenHelper helper) {
		connectionSource = new AndroidConnectionSource(helper);
	}

	/**
	 * Returns true only when this call saved a new special connection, telling the caller to clear
	 * it afterwards; an existing one is reused and left in place.
	 */
	private boolean openConnection(SQLiteDatabase database) {
		boolean clearSpecial = false;
		DatabaseConnection conn = connectionSource.getSpecialConnection();
		if (conn == null) {
			conn = new AndroidDatabaseConnection(database, true);
			try {
				connectionSource.saveSpecialConnection(conn);
				clearSpecial = true;
			} catch (SQLException e) {
				throw new IllegalStateException("Could not save special connection", e);
			}
		}
		return clearSpecial;
	}

	private void clearConnection() {
		DatabaseConnection conn = connectionSource.getSpecialConnection();
		if (conn != null && connectionSource != null) {
			connectionSource.clearSpecialConnection(conn);
		}
	}

	public void generateTables(SQLiteDatabase database) {
		boolean clearSpecial = openConnection(database);
		try {
			TableOperator.createTables(connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (clearSpecial) {
				clearConnection();
			}
		}
	}

	public void dropTables(SQLiteDatabase database) {
		boolean clearSpecial = openConnection(database);
		try {
			TableOperator.dropTables(connectionSource);
		} catch (SQLException e) {
		} finally {
			if (clearSpecial) {
				clearConnection();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
		Dao<T, ?> dao = DaoManager.lookupDao(connectionSource, clazz);
		if (dao == null) {
			DatabaseTableConfig<T> tableConfig = DatabaseTableConfigUtil.fromClass(connectionSource, clazz);
			if (tableConfig == null) {
				dao = DaoManager.createDao(connectionSource, clazz);
			} else {
				dao = DaoManager.createDao(connectionSource, tableConfig);
			}
		}
		return (D) dao;
	}

	public void close() {
		if (connectionSource != null) {
			clearConnection();
			connectionSource.close();
			connectionSource = null;
		}
		OpenHelperManager.releaseHelper();
		DatabaseHelperManager.getInstance().releaseDatabaseHelper();
	}
}
