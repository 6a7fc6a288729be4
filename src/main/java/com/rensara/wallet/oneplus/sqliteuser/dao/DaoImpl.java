/*
 * Implements IDao on the shared DatabaseHelper: the constructor pulls it from
 * DatabaseHelperManager and keeps its SqliteDaoManager, and each operation looks up a DAO by the
 * entity's runtime class or the class passed in. Single saves and deletes report success from
 * ORMLite's row counts, and list saves run inside one transaction.
 */
package com.rensara.wallet.oneplus.sqliteuser.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.DatabaseConnection;
import com.rensara.wallet.oneplus.sqliteuser.DatabaseHelper;
import com.rensara.wallet.oneplus.sqliteuser.DatabaseHelperManager;
import com.rensara.wallet.oneplus.sqliteuser.SqliteDaoManager;

import java.sql.Savepoint;
import java.util.List;

/**
 * 数据库操作类
 *
 */
public class DaoImpl implements IDao {

	private SqliteDaoManager sqliteDaoManager;

	public DaoImpl(Context context) {
		DatabaseHelperManager databaseHelperManager = DatabaseHelperManager.getInstance();
		DatabaseHelper databaseHelper = databaseHelperManager.pullDatabaseHelper(context);
		sqliteDaoManager = databaseHelper.getSqliteDaoManager();
	}

	@Override
	public <D extends Dao<T, ?>, T> boolean save(T t) throws Exception {
		boolean isSuccess = false;
		D detailDao;
		detailDao = (D) sqliteDaoManager.getDetailDao(t.getClass());
		Dao.CreateOrUpdateStatus result = detailDao.createOrUpdate(t);
		// Zero changed lines means nothing was written, so false is returned.
		if (result != null && result.getNumLinesChanged() > 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	@Override
	public <D extends Dao<T, ?>, T> boolean save(List<T> list) throws Exception {
		boolean isSuccess = false;
		String transactionPointName = "transactionPointName";
		// A null or empty list returns false without touching the database; the first element's
		// class picks the DAO used for every element.
		if (list != null && list.size() > 0) {
			D detailDao;
			detailDao = (D) sqliteDaoManager.getDetailDao(list.get(0).getClass());
			DatabaseConnection conn = detailDao.startThreadConnection();
			if (conn != null) {
				try {
					detailDao.setAutoCommit(conn, false);
					Savepoint savepoint = conn.setSavePoint(transactionPointName);
					boolean rollBack = false;
					// The first failing row ends the loop and rolls back to the savepoint, so a
					// three-row list failing on row two keeps none of its rows.
					for (T t : list) {
						try {
							detailDao.createOrUpdate(t);
						} catch (Exception e) {
							e.printStackTrace();
							rollBack = true;
							break;
						}
					}
					if (rollBack) {
						conn.rollback(savepoint);
					} else {
						conn.commit(savepoint);
						isSuccess = true;
					}
				} finally {
					// Auto-commit is restored and the thread connection released even when commit
					// or rollback throws.
					detailDao.setAutoCommit(conn, true);
					detailDao.endThreadConnection(conn);
				}
			}
		}
		return isSuccess;
	}

	@Override
	public <D extends Dao<T, ?>, T> boolean delete(T t) throws Exception {
		boolean isSuccess = false;
		D detailDao;
		detailDao = (D) sqliteDaoManager.getDetailDao(t.getClass());
		int result = detailDao.delete(t);
		if (result > 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <D extends Dao<T, ?>, T> List<T> queryAll(Class<T> type) throws Exception {
		List<T> list;
		D detailDao;
		detailDao = (D) sqliteDaoManager.getDetailDao(type);
		list = detailDao.queryForAll();
		return list;
	}

	@Override
	public <D extends Dao<T, ?>, T> T querySingle(Class<T> type, Object tableId) throws Exception {
		T t = null;
		D detailDao;
		detailDao = (D) sqliteDaoManager.getDetailDao(type);
		// Matches on the column named table_id; when several rows match, only the first is
		// returned.
		List<T> list = detailDao.queryForEq("table_id", tableId);
		if (list != null && list.size() > 0) {
			t = list.get(0);
		}
		return t;
	}

	public SqliteDaoManager getSqliteDaoManager() {
		return sqliteDaoManager;
	}
}
