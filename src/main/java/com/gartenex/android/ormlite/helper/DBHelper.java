/*
 * Opens the app's ORMLite SQLite database through a single lazily created helper. getHelper builds
 * the helper once from the application context. onCreate creates the OrmDoctorBean table and
 * onUpgrade drops and recreates it. getDao turns ORMLite's checked SQLException into an unchecked
 * exception.
 */
package com.gartenex.android.ormlite.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.gartenex.android.ormlite.bean.OrmDoctorBean;

import java.sql.SQLException;

/**
 * One shared helper for the app's ORMLite database, which holds the OrmDoctorBean table.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "doctor.db";
	private static final int DATABASE_VERSION = 1;

	private static DBHelper instance;

	private DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DBHelper getHelper(Context context) {
		if (instance == null) {
			// The application context is kept instead of the caller's, so the long-lived static
			// helper does not hold on to an activity.
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, OrmDoctorBean.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Any version change drops the table with all its rows before recreating it, and the
			// true argument ignores errors if the table is absent.
			TableUtils.dropTable(connectionSource, OrmDoctorBean.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}

	/**
	 * Same as the inherited getDao, but an SQLException comes out as a RuntimeException, since
	 * callers do not catch it.
	 */
	@Override
	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
		try {
			return super.getDao(clazz);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
