/*
 * Hands out DAOs with Integer ids from the shared DatabaseOperator, turning the checked
 * SQLException from DAO creation into an unchecked RuntimeException so callers need no throws
 * clause.
 */
package com.rensara.wallet.oneplus.sqliteuser;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class SqliteDaoManager {

	private DatabaseOperator databaseOperator;

	public SqliteDaoManager(DatabaseOperator databaseOperator) {
		this.databaseOperator = databaseOperator;
	}

	/**
	 * Throws the SQLException, wrapped, when the DAO cannot be created.
	 */
	public <T> Dao<T, Integer> getDetailDao(Class<T> clazz) {
		Dao<T, Integer> dao = null;
		try {
			dao = databaseOperator.getDao(clazz);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return dao;
	}

}
