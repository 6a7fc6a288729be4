/*
 * Names the three model tables the database holds and creates or drops them together through
 * ORMLite's TableUtils.
 */
package com.rensara.wallet.oneplus.sqliteuser;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.rensara.wallet.oneplus.model.GetMoneyBackInfo;
import com.rensara.wallet.oneplus.model.Transaction;
import com.rensara.wallet.oneplus.model.TransactionUptoServer;

import java.sql.SQLException;

public class TableOperator {

	public static void dropTables(ConnectionSource connectionSource) throws SQLException {
		// The true flag ignores errors, so a table that does not exist, as on a fresh database,
		// does not stop the others from being dropped.
		TableUtils.dropTable(connectionSource, Transaction.class, true);
		TableUtils.dropTable(connectionSource, TransactionUptoServer.class, true);
		TableUtils.dropTable(connectionSource, GetMoneyBackInfo.class, true);
	}

	public static void createTables(ConnectionSource connectionSource) throws SQLException {
		// createTableIfNotExists makes repeated calls harmless; a model class missing from this
		// list gets no table.
		TableUtils.createTableIfNotExists(connectionSource, Transaction.class);
		TableUtils.createTableIfNotExists(connectionSource, TransactionUptoServer.class);
		TableUtils.createTableIfNotExists(connectionSource, GetMoneyBackInfo.class);
	}
}
