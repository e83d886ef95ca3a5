/*
 * Keeps switched login IPs with a class name and record time through greenDAO's
 * THistoryLoginIPDao, obtained from the application's DaoSession and held by one instance that
 * getService creates on first use. addOrUpdateHistoryLoginIP looks the IP up and either updates
 * the first match or inserts a fresh copy of the argument, so adding a known IP refreshes its
 * class name and time instead of adding a row. getHistoryLoginIPList lists entries by record time,
 * newest first, and getHistoryLoginIPByTime takes the head of that same ordering as the most
 * recent entry.
 */
package cn.com.melvonex.ebook.db.service.impl;

import android.content.Context;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.db.DaoSession;
import cn.com.melvonex.ebook.db.THistoryLoginIP;
import cn.com.melvonex.ebook.db.THistoryLoginIPDao;
import cn.com.melvonex.ebook.db.service.IHistoryLoginIPListService;

import java.util.ArrayList;

public class HistoryLoginIPListService implements IHistoryLoginIPListService {
	private static DaoSession daoSession;
	private static HistoryLoginIPListService historyLoginIPListService;
	private THistoryLoginIPDao tHistoryLoginIPDao;

	private HistoryLoginIPListService(THistoryLoginIPDao tHistoryLoginIPDao) {
		this.tHistoryLoginIPDao = tHistoryLoginIPDao;
	}

	/**
	 * Only the first call reads the context, which must resolve to an AppApplication; later calls
	 * return the cached instance.
	 */
	public static HistoryLoginIPListService getService(Context context) {
		if (historyLoginIPListService == null) {
			daoSession = ((AppApplication) context.getApplicationContext()).getDaoSession();
			historyLoginIPListService = new HistoryLoginIPListService(daoSession.getTHistoryLoginIPDao());
		}
		return historyLoginIPListService;
	}

	/**
	 * 添加或更新登录历史IP
	 * 
	 * @param bean
	 */
	@Override
	public void addOrUpdateHistoryLoginIP(THistoryLoginIP bean) {
		THistoryLoginIP tHistoryIP = null;
		// Matches on exact IP text, so the same address with a new class name updates the existing
		// entry.
		ArrayList<THistoryLoginIP> list = (ArrayList<THistoryLoginIP>) tHistoryLoginIPDao.queryBuilder().where(THistoryLoginIPDao.Properties.Ip.eq(bean.getIp())).list();
		if (list != null && list.size() > 0) { // 该IP已有记录，则更新
			// If duplicates for the IP exist, only the first row is updated.
			tHistoryIP = list.get(0);
			tHistoryIP.setIp(bean.getIp());
			tHistoryIP.setClass_name(bean.getClass_name());
			tHistoryIP.setRecord_time(bean.getRecord_time());
			tHistoryLoginIPDao.update(tHistoryIP);

		} else { // 该IP没有记录，则新增
			// A new entity is filled instead of inserting the argument, so the caller's bean is
			// not attached to the DAO or given a key.
			tHistoryIP = new THistoryLoginIP();
			tHistoryIP.setIp(bean.getIp());
			tHistoryIP.setClass_name(bean.getClass_name());
			tHistoryIP.setRecord_time(bean.getRecord_time());
			tHistoryLoginIPDao.insert(tHistoryIP);
		}

	}

	/**
	 * 获取登录历史IP
	 * 
	 * @return
	 */
	@Override
	public ArrayList<THistoryLoginIP> getHistoryLoginIPList() {
		ArrayList<THistoryLoginIP> list = null;
		// Sorted by record time, largest first: times 100, 300 and 200 come back as 300, 200, 100.
		list = (ArrayList<THistoryLoginIP>) tHistoryLoginIPDao.queryBuilder().orderDesc(THistoryLoginIPDao.Properties.Record_time).list();
		return list;
	}

	/**
	 * 获取最近一次的登录历史IP
	 * 
	 * @return
	 */
	@Override
	public THistoryLoginIP getHistoryLoginIPByTime() {
		THistoryLoginIP model = null;
		// Loads every entry in descending time order and keeps only the head; with times 100, 300
		// and 200 the entry at 300 is returned.
		ArrayList<THistoryLoginIP> list = (ArrayList<THistoryLoginIP>) tHistoryLoginIPDao.queryBuilder().orderDesc(THistoryLoginIPDao.Properties.Record_time).list();
		if (list != null && list.size() > 0) {
			model = list.get(0);
		}

		// Null when no entry is stored.
		return model;
	}

	/**
	 * 清除历史登录IP
	 */
	@Override
	public void clearHistoryIPRecords() {
		// deleteAll removes every stored login IP entry.
		if (tHistoryLoginIPDao != null) {
			tHistoryLoginIPDao.deleteAll();
		}

	}

}
