/*
 * Keeps TResourceSummary rows in greenDAO, finds them by user with question id or token, and pages
 * them by calendar day of create_time. One shared instance is made lazily in getService from the
 * AppApplication's DaoSession. insertRescource replaces all rows for a USER_ID and QUES_ID pair
 * with the given one. insertOrUpdateRescource reuses the first matching row's id and token.
 * queryFromDBbyToken and queryFromDBbyTestId read single rows back. queryFromDBbySubjectType
 * returns whole days of rows at a time, newest first.
 */
package cn.com.melvonex.ebook.db.service.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.db.DaoSession;
import cn.com.melvonex.ebook.db.TResourceSummary;
import cn.com.melvonex.ebook.db.TResourceSummaryDao;
import cn.com.melvonex.ebook.db.service.IResourceSummaryService;

import java.util.ArrayList;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition.StringCondition;

public class ResourceSummaryService implements IResourceSummaryService {
    private static ResourceSummaryService resourceSummaryService;
    private TResourceSummaryDao tResourceSummaryDao;

    private ResourceSummaryService(TResourceSummaryDao tResourceSummaryDao) {
        this.tResourceSummaryDao = tResourceSummaryDao;
    }

    /**
     * The application object must be an AppApplication; once the instance exists the ctx argument
     * is no longer read.
     */
    public static ResourceSummaryService getService(Context ctx) {
        if (resourceSummaryService == null) {
            daoSession = ((AppApplication) ctx.getApplicationContext()).getDaoSession();
            resourceSummaryService = new ResourceSummaryService(daoSession.getTResourceSummaryDao());
        }
        return resourceSummaryService;
    }

    private static DaoSession daoSession;

    @Override
    public void insertRescource(TResourceSummary tResourceSummary) {
        QueryBuilder<TResourceSummary> qb = tResourceSummaryDao.queryBuilder();
        // Every row with the same user_id and ques_id is deleted in one transaction before the
        // save, so repeated calls leave one row for the pair instead of piling up copies.
        ArrayList<TResourceSummary> list = (ArrayList<TResourceSummary>) qb.where(new StringCondition("USER_ID=? and QUES_ID=?", String.valueOf(tResourceSummary.getUser_id()), String.valueOf(tResourceSummary.getQues_id()))).list();
        if (list != null && list.size() > 0) {
            tResourceSummaryDao.deleteInTx(list);
        }
        tResourceSummaryDao.save(tResourceSummary);
    }

    @Override
    public void updateRescource(TResourceSummary tResourceSummary) {
        tResourceSummaryDao.update(tResourceSummary);
    }

    @Override
    public void insertOrUpdateRescource(TResourceSummary tResourceSummary) {
        String ques_id = tResourceSummary.getQues_id();
        String user_id = tResourceSummary.getUser_id();
        QueryBuilder<TResourceSummary> qb = tResourceSummaryDao.queryBuilder();
        ArrayList<TResourceSummary> matches = (ArrayList<TResourceSummary>) qb.where(new StringCondition("USER_ID=? and QUES_ID=?", String.valueOf(user_id), String.valueOf(ques_id))).list();
        if (matches != null && matches.size() > 0) {
            TResourceSummary summary = matches.get(0);
            tResourceSummary.setId(summary.getId());
            // The stored token is copied over the caller's, so an updated row keeps the token it
            // had and queryFromDBbyToken still finds it.
            tResourceSummary.setToken(summary.getToken());
            tResourceSummaryDao.update(tResourceSummary);
        } else {
            // Unlike the other writes here, a new row is added with insert rather than save.
            tResourceSummaryDao.insert(tResourceSummary);
        }
    }

    @Override
    public TResourceSummary queryFromDBbyToken(String user_id, String token) {
        TResourceSummary tResourceSummary = null;
        // Both arguments must be non-empty; otherwise null is returned without querying.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(user_id)) {
            QueryBuilder<TResourceSummary> qb = tResourceSummaryDao.queryBuilder();
            ArrayList<TResourceSummary> tResourceSummaries = (ArrayList<TResourceSummary>) qb.where(new StringCondition("USER_ID=? and TOKEN=?", user_id, token)).list();
            if (tResourceSummaries != null && tResourceSummaries.size() > 0) {
                tResourceSummary = tResourceSummaries.get(0);
            }
        }
        return tResourceSummary;
    }

    @Override
    public TResourceSummary queryFromDBbyTestId(String user_id, String test_id) {
        TResourceSummary tResourceSummary = null;
        if (!TextUtils.isEmpty(test_id) && !TextUtils.isEmpty(user_id)) {
            QueryBuilder<TResourceSummary> qb = tResourceSummaryDao.queryBuilder();
            // test_id is bound to the QUES_ID column, the same column the write methods match on,
            // and the first returned row is used.
            ArrayList<TResourceSummary> tResourceSummaries = (ArrayList<TResourceSummary>) qb.where(new StringCondition("USER_ID=? and QUES_ID=?", user_id, test_id)).list();
            if (tResourceSummaries != null && tResourceSummaries.size() > 0) {
                tResourceSummary = tResourceSummaries.get(0);
            }
        }
        return tResourceSummary;
    }

    @Override
    public ArrayList<TResourceSummary> queryFromDBbySubjectType(int pageNo, int paSize, int subjectType) {
        ArrayList<TResourceSummary> tResourceSummaries;
        // -1 means no subject filter. Otherwise the date page is chosen among rows of that
        // subject_type, and then only rows of that subject_type are kept.
        if (subjectType != -1) {
            QueryBuilder<TResourceSummary> qb = tResourceSummaryDao.queryBuilder();
            // Paging counts distinct days, not rows: pageNo is 1-based, and for pageNo 2 and
            // paSize 10 the offset is (2 - 1) * 10 = 10. That selects days 11 to 20 in descending
            // order among rows of this subject_type, and every row from those days is returned. A
            // page can therefore hold any number of rows.
            qb.where(new StringCondition("date(create_time) in (select date(create_time) from TResource_summary where subject_type = ?" +
                    " group by date(create_time) order by date(create_time) desc limit " + paSize + " offset " + ((pageNo - 1) * paSize) + ") and subject_type = " + subjectType, subjectType));
            qb.orderDesc(TResourceSummaryDao.Properties.Create_time);
            tResourceSummaries = (ArrayList<TResourceSummary>) qb.list();
        } else {
            QueryBuilder<TResourceSummary> qb = tResourceSummaryDao.queryBuilder();
            qb.where(new StringCondition("date(create_time) in (select date(create_time) from TResource_summary" +
                    " group by date(create_time) order by date(create_time) desc limit " + paSize + " offset " + ((pageNo - 1) * paSize) + ")"));
            // After the filter, rows are sorted newest first by create_time, so rows of the same
            // day appear together in time order.
            qb.orderDesc(TResourceSummaryDao.Properties.Create_time);
            tResourceSummaries = (ArrayList<TResourceSummary>) qb.list();
        }
        return tResourceSummaries;
    }

}
