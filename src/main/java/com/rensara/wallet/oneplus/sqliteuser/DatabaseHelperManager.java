/*
 * Keeps one process-wide DatabaseHelper behind a lazily built singleton so all callers share it;
 * releasing only drops the reference, so the next pull builds a fresh helper.
 */
package com.rensara.wallet.oneplus.sqliteuser;

import android.content.Context;

public class DatabaseHelperManager {
	private static volatile DatabaseHelperManager singleton;
	private DatabaseHelper databaseHelper;
	private DatabaseHelperManager(){}

	public static DatabaseHelperManager getInstance(){
		if(singleton == null){
			synchronized (DatabaseHelperManager.class){
				if(singleton == null){
					singleton = new DatabaseHelperManager();
				}
			}
		}
		return singleton;
	}

	/**
	 * 获取或创建新的.
	 */
	public synchronized DatabaseHelper pullDatabaseHelper(Context context){
		// The context matters only on the first call; later calls return the existing helper
		// whatever context they pass.
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(context);
		}
		return databaseHelper;
	}

	/**
	 * 释放资源.
	 */
	public void releaseDatabaseHelper(){
		if(databaseHelper != null){
			databaseHelper = null;
		}
	}
}
