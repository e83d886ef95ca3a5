/*
 * Persists PreviewSummary entities with greenDAO and finds them by question id and user id.
 * getService lazily builds one shared instance, reading the PreviewSummaryDao from the DaoSession
 * that the AppApplication object owns. insertRescource and updateRescource hand the entity
 * straight to the DAO. insertOrUpdateRescource first queries by QUES_ID and USER_ID and overwrites
 * the first match, which keeps one row per pair as long as callers use it. queryFromDBbyQuesId
 * uses the same two columns to read a row back.
 */
package cn.com.melvonex.ebook.db.service.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.db.DaoSession;
import cn.com.melvonex.ebook.db.PreviewSummary;
import cn.com.melvonex.ebook.db.PreviewSummaryDao;
import cn.com.melvonex.ebook.db.service.IPreviewSummaryService;

import java.util.ArrayList;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition.StringCondition;

public class PreviewSummaryService implements IPreviewSummaryService {

    private static PreviewSummaryService previewSummaryService;
    private PreviewSummaryDao previewSummaryDao;

    private PreviewSummaryService(PreviewSummaryDao previewSummaryDao) {
        this.previewSummaryDao = previewSummaryDao;
    }

    /**
     * On the first call, getService fills both static fields from the application's DaoSession;
     * later calls return that instance whatever context is passed.
     */
    public static PreviewSummaryService getService(Context ctx) {
        if (previewSummaryService == null) {
            daoSession = ((AppApplication) ctx.getApplicationContext()).getDaoSession();
            previewSummaryService = new PreviewSummaryService(daoSession.getPreviewSummaryDao());
        }
        return previewSummaryService;
    }

    private static DaoSession daoSession;

    @Override
    public void insertRescource(PreviewSummary previewSummary) {
        // greenDAO's save inserts when the entity has no key yet and updates when it has one.
        previewSummaryDao.save(previewSummary);
    }

    @Override
    public void insertOrUpdateRescource(PreviewSummary previewSummary) {
        String ques_id = previewSummary.getQues_id();
        String user_id = previewSummary.getUser_id();
        QueryBuilder<PreviewSummary> qb = previewSummaryDao.queryBuilder();
        // Null ids are turned into the string "null" by String.valueOf before binding, so they
        // never match a NULL column value.
        ArrayList<PreviewSummary> previewSummaries = (ArrayList<PreviewSummary>) qb.where(new StringCondition("QUES_ID=? and USER_ID=?", String.valueOf(ques_id), String.valueOf(user_id))).list();
        if (previewSummaries != null && previewSummaries.size() > 0) {
            PreviewSummary summary = previewSummaries.get(0);
            // The incoming object takes the existing row's primary key, so the update replaces
            // that row's columns with the caller's values; with no match, save inserts a new row.
            previewSummary.setId(summary.getId());
            previewSummaryDao.update(previewSummary);
        } else {
            previewSummaryDao.save(previewSummary);
        }
    }

    @Override
    public void updateRescource(PreviewSummary previewSummary) {
        previewSummaryDao.update(previewSummary);
    }

    @Override
    public PreviewSummary queryFromDBbyQuesId(String ques_id, String user_id) {
        PreviewSummary previewSummary = null;
        // An empty ques_id returns null without any query; rows are not ordered, so with
        // duplicates the row returned is whichever the database lists first.
        if (!TextUtils.isEmpty(ques_id)) {
            QueryBuilder<PreviewSummary> qb = previewSummaryDao.queryBuilder();
            ArrayList<PreviewSummary> previewSummaries = (ArrayList<PreviewSummary>) qb.where(new StringCondition("QUES_ID=? and USER_ID=?", String.valueOf(ques_id), String.valueOf(user_id))).list();
            if (previewSummaries != null && previewSummaries.size() > 0) {
                previewSummary = previewSummaries.get(0);
            }
        }
        return previewSummary;
    }

}
