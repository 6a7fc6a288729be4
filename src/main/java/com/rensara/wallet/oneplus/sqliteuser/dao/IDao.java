package com.rensara.wallet.oneplus.sqliteuser.dao;

import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * 数据库操作接口设计
 */
public interface IDao{

	<D extends Dao<T, ?>, T>
	boolean save(T t) throws Exception;

	<D extends Dao<T, ?>, T>
	boolean save(List<T> list) throws Exception;

	<D extends Dao<T, ?>, T>
	boolean delete(T t) throws Exception;

	<D extends Dao<T, ?>, T>
	List<T> queryAll(Class<T> type) throws Exception ;

	<D extends Dao<T, ?>, T> T querySingle(Class<T> type, Object object)  throws Exception;
}
