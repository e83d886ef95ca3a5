/*
 * Declares storage of TWifiIpInfo records per user and wifi name, together with reads that return
 * Account objects, a row count, and deletes by wifi name, by user or of all data.
 */
package cn.com.melvonex.ebook.db.service;

import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.db.TWifiIpInfo;

import java.util.ArrayList;

public interface ITWifiIpInfoService {

	void insertWifiIpInfo(TWifiIpInfo tWifiIpInfo);

	void updateWifiIpInfo(TWifiIpInfo tWifiIpInfo);

	public ArrayList<Account> getUserInfoList();

	public ArrayList<TWifiIpInfo> getUserInfoListByUserId(String id);

	/**
	 * getUserInfoByTime has three overloads with different results: by user id it returns an
	 * Account, by wifi name and user id a TWifiIpInfo, and with no arguments a TWifiIpInfo.
	 */
	public Account getUserInfoByTime(String userId);

	public TWifiIpInfo getUserInfoByTime(String wifiName, String userId);

	public int getUserInfoCount();

	public void deleteWifiByWifiName(String wifiName, String userId);

	public void deleteAllData();

	/**
	 * This overload of deleteWifiInfoByWifiName takes only a user id; the one below also takes a
	 * wifi name.
	 */
	public void deleteWifiInfoByWifiName(String userId);

	public TWifiIpInfo getUserInfoByTime();

	public void deleteWifiInfoByWifiName(String wifiName, String userId);

	public TWifiIpInfo findWifiIpInfoByWifiName(String wifiName, String userId);

}
