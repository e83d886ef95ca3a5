/*
 * Stores and queries per-user, per-Wi-Fi records holding server urls, tokens, a login time and a
 * serialized account, all through one DAO taken from the application's session. Most lookups
 * filter on Wi-Fi name and user id and sort descending, by id or by login time, so index 0 of the
 * result is the newest match. getService must be called first with a context whose application
 * object supplies the session, and every later call reuses that same instance. Two raw SQL queries
 * work on distinct user ids, one to count them and one to rebuild an account per user from that
 * user's latest row.
 */
package cn.com.melvonex.ebook.db.service.impl;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.db.DaoSession;
import cn.com.melvonex.ebook.db.TWifiIpInfo;
import cn.com.melvonex.ebook.db.TWifiIpInfoDao;
import cn.com.melvonex.ebook.db.service.ITWifiIpInfoService;

import java.util.ArrayList;
import java.util.List;

public class TWifiIpInfoSerive implements ITWifiIpInfoService {

    private TWifiIpInfoDao tWifiIpInfoDao;
    /**
     * Set only on the first getService call and kept for the life of the process.
     */
    private static DaoSession daoSession;
    private static TWifiIpInfoSerive tWifiIpInfoSerive;

    private TWifiIpInfoSerive(TWifiIpInfoDao tWifiIpInfoDao) {
        this.tWifiIpInfoDao = tWifiIpInfoDao;
    }

    /**
     * The context is used only on the first call, and its application context must be an
     * AppApplication or the cast throws.
     */
    public static TWifiIpInfoSerive getService(Context ctx) {
        if (tWifiIpInfoSerive == null) {
            daoSession = ((AppApplication) ctx.getApplicationContext()).getDaoSession();
            tWifiIpInfoSerive = new TWifiIpInfoSerive(daoSession.getTWifiIpInfoDao());
        }
        return tWifiIpInfoSerive;
    }

    @Override
    public void insertWifiIpInfo(TWifiIpInfo tWifiIpInfo) {
        tWifiIpInfoDao.insert(tWifiIpInfo);
    }

    @Override
    public TWifiIpInfo findWifiIpInfoByWifiName(String wifi_name,String user_id) {

        // Sorting by id descending makes index 0 the matching row with the highest id; the method
        // returns null when nothing matches.
        List<TWifiIpInfo> tWifiIpInfos = tWifiIpInfoDao.queryBuilder().where(TWifiIpInfoDao.Properties.Wifi_name.eq(wifi_name),TWifiIpInfoDao.Properties.User_id.eq(user_id)).orderDesc(TWifiIpInfoDao.Properties.Id).list();
        if (tWifiIpInfos != null && tWifiIpInfos.size() > 0) {
            return tWifiIpInfos.get(0);
        }
        return null;
    }

    @Override
    public void updateWifiIpInfo(TWifiIpInfo tWifiIpInfo) {
        tWifiIpInfoDao.update(tWifiIpInfo);
    }

    /**
     * Clears the server urls and tokens of the matching records.
     */
    @Override
    public void deleteWifiInfoByWifiName(String wifi_name,String user_id) {

        // Null or empty arguments skip the query, so nothing changes; matching rows stay in the
        // table, and each one is written back separately after its six fields are set to empty
        // strings.
        if (!TextUtils.isEmpty(wifi_name) && !TextUtils.isEmpty(user_id)) {
            List<TWifiIpInfo> tWifiIpInfos = tWifiIpInfoDao.queryBuilder().where(TWifiIpInfoDao.Properties.Wifi_name.eq(wifi_name),TWifiIpInfoDao.Properties.User_id.eq(user_id)).orderDesc(TWifiIpInfoDao.Properties.Id).list();
            if (tWifiIpInfos != null && tWifiIpInfos.size() > 0) {
                for (TWifiIpInfo tWifiIpInfo:tWifiIpInfos) {
                    tWifiIpInfo.setCould_url("");
                    tWifiIpInfo.setCould_token("");
                    tWifiIpInfo.setClass_url("");
                    tWifiIpInfo.setClass_token("");
                    tWifiIpInfo.setSchool_url("");
                    tWifiIpInfo.setSchool_token("");
                    updateWifiIpInfo(tWifiIpInfo);
                }
            }
        }
    }

    @Override
    public void deleteWifiByWifiName(String wifi_name, String user_id) {
        if (!TextUtils.isEmpty(wifi_name) && !TextUtils.isEmpty(user_id)) {
            List<TWifiIpInfo> tWifiIpInfos = tWifiIpInfoDao.queryBuilder().where(TWifiIpInfoDao.Properties.Wifi_name.eq(wifi_name),TWifiIpInfoDao.Properties.User_id.eq(user_id)).orderDesc(TWifiIpInfoDao.Properties.Id).list();
            if (tWifiIpInfos != null && tWifiIpInfos.size() > 0) {
                // All matches are removed in one transaction call rather than row by row.
                tWifiIpInfoDao.deleteInTx(tWifiIpInfos);
            }
        }
    }

    /**
     * Unlike the two-argument overloads, this removes the user's rows on every Wi-Fi name, and it
     * has no empty-argument guard.
     */
    @Override
    public void deleteWifiInfoByWifiName(String user_id) {
        List<TWifiIpInfo> tWifiIpInfos = tWifiIpInfoDao.queryBuilder().where(TWifiIpInfoDao.Properties.User_id.eq(user_id)).orderDesc(TWifiIpInfoDao.Properties.Id).list();
        if (tWifiIpInfos != null && tWifiIpInfos.size() > 0) {
            tWifiIpInfoDao.deleteInTx(tWifiIpInfos);
        }
    }

    @Override
    public TWifiIpInfo getUserInfoByTime(String wifi_name,String user_id) {
        if (!TextUtils.isEmpty(wifi_name) && !TextUtils.isEmpty(user_id)) {
            // Ordered by Login_time instead of id, so the row returned is the one stamped most
            // recently, whatever order the rows were inserted in.
            List<TWifiIpInfo> tWifiIpInfos = tWifiIpInfoDao.queryBuilder().where(TWifiIpInfoDao.Properties.Wifi_name.eq(wifi_name),TWifiIpInfoDao.Properties.User_id.eq(user_id)).orderDesc(TWifiIpInfoDao.Properties.Login_time).list();
            if (tWifiIpInfos != null && tWifiIpInfos.size() > 0) {
                return tWifiIpInfos.get(0);
            }
        }
        return null;
    }

    @Override
    public TWifiIpInfo getUserInfoByTime() {
        // No filter at all: this is the latest login across every user and network.
        List<TWifiIpInfo> tWifiIpInfos = tWifiIpInfoDao.queryBuilder().orderDesc(TWifiIpInfoDao.Properties.Login_time).list();
        if (tWifiIpInfos != null && tWifiIpInfos.size() > 0) {
            return tWifiIpInfos.get(0);
        }
        return null;
    }

    @Override
    public Account getUserInfoByTime(String user_id) {
        List<TWifiIpInfo> tWifiIpInfos = tWifiIpInfoDao.queryBuilder().where(TWifiIpInfoDao.Properties.User_id.eq(user_id)).orderDesc(TWifiIpInfoDao.Properties.Login_time).list();
        if (tWifiIpInfos != null && tWifiIpInfos.size() > 0) {
            // Only the newest row's account_json is parsed; the user's older rows are ignored.
            return GsonUtils.jsonToBean(tWifiIpInfos.get(0).getAccount_json(), Account.class);
        }
        return null;
    }

    @Override
    public ArrayList<TWifiIpInfo> getUserInfoListByUserId(String user_id) {
        // No ordering is applied, and an empty result gives null rather than an empty list.
        List<TWifiIpInfo> tWifiIpInfos = tWifiIpInfoDao.queryBuilder().where(TWifiIpInfoDao.Properties.User_id.eq(user_id)).list();
        if (tWifiIpInfos != null && tWifiIpInfos.size() > 0) {
            return (ArrayList<TWifiIpInfo>) tWifiIpInfos;
        }
        return null;
    }

    @Override
    public ArrayList<Account> getUserInfoList() {
        final String sql = "SELECT DISTINCT " + TWifiIpInfoDao.Properties.User_id.columnName + " FROM TWIFI_IP_INFO"
                + " ORDER BY " + TWifiIpInfoDao.Properties.Login_time.columnName + " DESC ";

        ArrayList<Account> accounts = new ArrayList<>();
        final Cursor cursor = tWifiIpInfoDao.getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        if (!TextUtils.isEmpty(cursor.getString(0))) {
                            // Each non-empty user id is turned into the account from that user's
                            // latest-login row, and ids whose lookup gives null are skipped; for
                            // example, three rows for u1 on two networks plus one row for u2 yield
                            // two accounts.
                            Account account = tWifiIpInfoSerive.getUserInfoByTime(cursor.getString(0));
                            if (account != null) {
                                accounts.add(account);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                // Closing in finally releases the cursor even if a per-user lookup throws.
                cursor.close();
            }
        }

        // Callers get null, not an empty list, when no account could be built.
        if (accounts.size() > 0) {
            return accounts;
        }
        return null;
    }

    @Override
    public int getUserInfoCount() {
        // Counts distinct user ids: rows for u1, u1 and u2 give 2.
        final String sql = "SELECT COUNT ( DISTINCT " + TWifiIpInfoDao.Properties.User_id.columnName + ") FROM TWIFI_IP_INFO";

        int size = 0;
        final Cursor cursor = tWifiIpInfoDao.getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // size stays 0 if the cursor is null or has no row.
                    size = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return size;
    }

    @Override
    public void deleteAllData() {
        // Removes every row for all users and networks.
        tWifiIpInfoDao.deleteAll();
    }
}
