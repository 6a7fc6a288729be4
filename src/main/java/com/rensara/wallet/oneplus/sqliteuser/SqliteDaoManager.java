package com.rensara.wallet.oneplus.sqliteuser;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class SqliteDaoManager {

	private DatabaseOperator initDatabase;

	public SqliteDaoManager(DatabaseOperator initDatabase) {
		this.initDatabase = initDatabase;
	}

	/**
	 * Returns null when the DAO cannot be created; the SQLException is only printed.
	 */
	public <T> Dao<T, Integer> getDetailDao(Class<T> clazz) {
		Dao<T, Integer> dao = null;
		try {
			dao = initDatabase.getDao(clazz);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dao;
	}

}
