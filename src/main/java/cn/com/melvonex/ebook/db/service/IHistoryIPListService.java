/*
 * Declares storage of past IP entries, implemented by HistoryIPListService: adding an IP already
 * stored updates that entry, listing returns newest first, and clearing removes all entries.
 */
package cn.com.melvonex.ebook.db.service;

import cn.com.melvonex.ebook.db.THistoryIP;

import java.util.ArrayList;

public interface IHistoryIPListService {

	/**
	 * 添加更新历史登录IP
	 * 
	 * @param bean
	 */
	void addOrUpdateHistoryIP(THistoryIP bean);

	/**
	 * 获取历史登录IP
	 * 
	 * @return
	 */
	ArrayList<THistoryIP> getHistoryIPList();

	/**
	 * 删除历史登录IP
	 */
	void clearHistoryIPRecords();

}
