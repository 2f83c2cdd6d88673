/*
 * Wraps one lazily created xUtils DbUtils over the file "xUtils.db". It uses the application's
 * getDbVersion() as the schema version and an upgrade listener that does nothing. Each helper
 * forwards to that instance and catches the database exception, so callers never see errors:
 * lookups return null, and writes either fail silently or only print a stack trace.
 */
package cn.com.dratavia.kpar.cache;

import android.content.Context;

import cn.com.dratavia.kpar.KApplication;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class Db {

	protected static Context getContext() {
		return KApplication.getInstance();
	}

	private static DbUtils db;

	/**
	 * Created on the first call, which needs KApplication's instance to exist by then.
	 */
	public static DbUtils getDbUitls() {
		if (db == null) {
			db = DbUtils.create(getContext(), "xUtils.db", KApplication.getInstance().getDbVersion(), new DbUtils.DbUpgradeListener() {

				@Override
				public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
				}
			});
		}
		return db;
	}

	public static <T> T findByID(Class<T> clazz, String id) {

		T t = null;

		// Returns null both for a missing row and for a failed query.
		try {
			t = getDbUitls().findById(clazz, id);
		} catch (DbException e) {
		}

		return t;
	}

	public static void replace(Object entity) {
		try {
			getDbUitls().replace(entity);
		} catch (DbException e) {
			
		}
	}

	public static <T> List<T> findAll(Selector selector) {
		List<T> list = null;
		try {
			list = getDbUitls().findAll(selector);
		} catch (DbException e) {
		}
		return list;
	}
	
	public static void deleteAll(List<?> entities){
		try {
			getDbUitls().deleteAll(entities);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	public static void deleteById(Class<?> entityType, Object idValue){
		try {
			getDbUitls().deleteById(entityType, idValue);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static void delete(Class<?> entityType, WhereBuilder whereBuilder){
		try {
			getDbUitls().delete(entityType, whereBuilder);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Catches any Exception here, not only DbException.
	 */
	public static void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames){
		try {
			getDbUitls().update(entity, whereBuilder, updateColumnNames);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
