/*
 * Wraps an ORMLite DAO for OrmDoctorBean, taken from the shared DBHelper at construction, and
 * forwards writes and lookups to it. Every SQLException is printed and swallowed, so callers get
 * no failure signal. A lookup returns null both on error and when no row matches.
 */
package com.gartenex.android.ormlite.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.gartenex.android.ormlite.bean.OrmDoctorBean;
import com.gartenex.android.ormlite.helper.DBHelper;

import java.sql.SQLException;

public class OrmDoctorDao {

	private DBHelper dbHelper;
	private Dao<OrmDoctorBean, Integer> doctorDao = null;

	public OrmDoctorDao(Context context) {
		dbHelper = DBHelper.getHelper(context);
		// Obtained once per instance; every method below reuses this DAO.
		doctorDao = dbHelper.getDao(OrmDoctorBean.class);
	}

	public void add(OrmDoctorBean odb) {
		try {
			doctorDao.create(odb);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ORMLite deletes and updates by the bean's id field, so the bean must carry the stored id.
	 */
	public void delete(OrmDoctorBean odb) {
		try {
			doctorDao.delete(odb);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void update(OrmDoctorBean odb) {
		try {
			doctorDao.update(odb);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no row has this id or when the query throws.
	 */
	public OrmDoctorBean queryForId(int id) {
		OrmDoctorBean odb = null;
		try {
			odb = doctorDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return odb;
	}

}
