/*
 * Keeps past IPs with a class name and record time through greenDAO's THistoryIPDao, obtained from
 * the application's DaoSession and held by one instance that getService creates on first use.
 * addOrUpdateHistoryIP looks the IP up and either updates the first match or inserts a fresh
 * entity copied from the argument, so the passed bean itself is never handed to the DAO.
 * getHistoryIPList returns entries newest first, and clearHistoryIPRecords empties the table.
 */
package cn.com.melvonex.ebook.db.service.impl;

import android.content.Context;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.db.DaoSession;
import cn.com.melvonex.ebook.db.THistoryIP;
import cn.com.melvonex.ebook.db.THistoryIPDao;
import cn.com.melvonex.ebook.db.service.IHistoryIPListService;

import java.util.ArrayList;

public class HistoryIPListService implements IHistoryIPListService {
	private static DaoSession daoSession;
	private static HistoryIPListService historyIPListService;
	private THistoryIPDao tHistoryIPDao;

	private HistoryIPListService(THistoryIPDao tHistoryIPDao) {
		this.tHistoryIPDao = tHistoryIPDao;
	}

	/**
	 * Only the first call reads the context, which must resolve to an AppApplication; later calls
	 * return the cached instance.
	 */
	public static HistoryIPListService getService(Context context) {
		if (historyIPListService == null) {
			daoSession = ((AppApplication) context.getApplicationContext()).getDaoSession();
			historyIPListService = new HistoryIPListService(daoSession.getTHistoryIPDao());
		}
		return historyIPListService;
	}

	/**
	 * 添加或更新登录历史IP
	 * 
	 * @param bean
	 */
	@Override
	public void addOrUpdateHistoryIP(THistoryIP bean) {
		THistoryIP tHistoryIP = null;
		// Matches on exact IP text.
		ArrayList<THistoryIP> list = (ArrayList<THistoryIP>) tHistoryIPDao.queryBuilder().where(THistoryIPDao.Properties.Ip.eq(bean.getIp())).list();
		if (list != null && list.size() > 0) { // 该IP已有记录，则更新
			// If duplicates for the IP exist, only the first row is updated; the others stay as
			// they were.
			tHistoryIP = list.get(0);
			tHistoryIP.setIp(bean.getIp());
			tHistoryIP.setClassname(bean.getClassname());
			tHistoryIP.setRecord_time(bean.getRecord_time());
			tHistoryIPDao.update(tHistoryIP);

		} else { // 该IP没有记录，则新增
			// A new entity is filled instead of inserting the argument, so the caller's bean is
			// not attached to the DAO or given a key.
			tHistoryIP = new THistoryIP();
			tHistoryIP.setIp(bean.getIp());
			tHistoryIP.setClassname(bean.getClassname());
			tHistoryIP.setRecord_time(bean.getRecord_time());
			tHistoryIPDao.insert(tHistoryIP);
		}

	}

	/**
	 * 获取登录历史IP
	 * 
	 * @return
	 */
	@Override
	public ArrayList<THistoryIP> getHistoryIPList() {
		ArrayList<THistoryIP> list = null;
		// Sorted by record time, largest first: entries with times 100, 300 and 200 come back as
		// 300, 200, 100.
		list = (ArrayList<THistoryIP>) tHistoryIPDao.queryBuilder().orderDesc(THistoryIPDao.Properties.Record_time).list();
		return list;
	}

	/**
	 * 清除历史登录IP
	 */
	@Override
	public void clearHistoryIPRecords() {
		// deleteAll removes every stored entry.
		if (tHistoryIPDao != null) {
			tHistoryIPDao.deleteAll();
		}

	}

}
