/*
 * Declares storage of switched login IPs, implemented by HistoryLoginIPListService, where adding a
 * known IP updates its entry and entries are read back by record time.
 */
package cn.com.melvonex.ebook.db.service;

import cn.com.melvonex.ebook.db.THistoryLoginIP;

import java.util.ArrayList;

public interface IHistoryLoginIPListService {

	/**
	 * 添加或更新切换历史登录IP
	 * 
	 * @param bean
	 */
	void addOrUpdateHistoryLoginIP(THistoryLoginIP bean);

	/**
	 * 获取切换历史登录IP
	 * 
	 * @return
	 */
	ArrayList<THistoryLoginIP> getHistoryLoginIPList();

	/**
	 * Returns the entry with the latest record time, or null when nothing is stored.
	 */
	THistoryLoginIP getHistoryLoginIPByTime();

	/**
	 * 清空历史登录
	 */
	void clearHistoryIPRecords();

}
