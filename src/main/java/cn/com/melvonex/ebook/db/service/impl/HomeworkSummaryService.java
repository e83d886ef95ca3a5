/*
 * Stores and reads HomeworkSummary rows through greenDAO, keyed in practice by the pair of
 * question id and user id. getService creates one shared instance on first use and takes the
 * HomeworkSummaryDao from the DaoSession held by the application object, so every caller works on
 * the same DAO. Writes go in three ways: saved as given, updated by primary key, or matched on
 * QUES_ID and USER_ID first so that an existing row is reused. queryFromDBbyQuesId reads rows back
 * by that same pair.
 */
package cn.com.melvonex.ebook.db.service.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.db.DaoSession;
import cn.com.melvonex.ebook.db.HomeworkSummary;
import cn.com.melvonex.ebook.db.HomeworkSummaryDao;
import cn.com.melvonex.ebook.db.service.IHomeworkSummaryService;

import java.util.ArrayList;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition.StringCondition;

public class HomeworkSummaryService implements IHomeworkSummaryService {
    private static HomeworkSummaryService homeworkSummaryService;
    private HomeworkSummaryDao homeworkSummaryDao;

    private HomeworkSummaryService(HomeworkSummaryDao homeworkSummaryDao) {
        this.homeworkSummaryDao = homeworkSummaryDao;
    }

    /**
     * The application object behind ctx must be an AppApplication or the cast throws; after the
     * first call ctx is ignored and the stored instance is returned.
     */
    public static HomeworkSummaryService getService(Context ctx) {
        if (homeworkSummaryService == null) {
            daoSession = ((AppApplication) ctx.getApplicationContext()).getDaoSession();
            homeworkSummaryService = new HomeworkSummaryService(daoSession.getHomeworkSummaryDao());
        }
        return homeworkSummaryService;
    }

    private static DaoSession daoSession;

    @Override
    public void insertRescource(HomeworkSummary homeworkSummary) {
        homeworkSummaryDao.save(homeworkSummary);
    }

    @Override
    public void insertOrUpdateRescource(HomeworkSummary homeworkSummary) {
        String ques_id = homeworkSummary.getQues_id();
        String user_id = homeworkSummary.getUser_id();
        QueryBuilder<HomeworkSummary> qb = homeworkSummaryDao.queryBuilder();
        // String.valueOf turns a null id into the text "null", so a missing ques_id or user_id
        // only matches rows that hold that exact text.
        ArrayList<HomeworkSummary> matches = (ArrayList<HomeworkSummary>) qb.where(new StringCondition("QUES_ID=? and USER_ID=?", String.valueOf(ques_id), String.valueOf(user_id))).list();
        if (matches != null && matches.size() > 0) {
            HomeworkSummary summary = matches.get(0);
            // Giving the incoming entity the stored row's id makes update overwrite that row
            // instead of adding a second one for the same pair; if several rows match, only the
            // first one returned is overwritten.
            homeworkSummary.setId(summary.getId());
            homeworkSummaryDao.update(homeworkSummary);
        } else {
            homeworkSummaryDao.save(homeworkSummary);
        }
    }

    @Override
    public void updateRescource(HomeworkSummary homeworkSummary) {
        homeworkSummaryDao.update(homeworkSummary);
    }

    @Override
    public HomeworkSummary queryFromDBbyQuesId(String ques_id, String user_id) {
        HomeworkSummary homeworkSummary = null;
        // Only ques_id is checked here: an empty or null ques_id returns null without a query,
        // while user_id is passed on even when empty.
        if (!TextUtils.isEmpty(ques_id)) {
            QueryBuilder<HomeworkSummary> qb = homeworkSummaryDao.queryBuilder();
            ArrayList<HomeworkSummary> homeworkSummaries = (ArrayList<HomeworkSummary>) qb.where(new StringCondition("QUES_ID=? and USER_ID=?", String.valueOf(ques_id), String.valueOf(user_id))).list();
            if (homeworkSummaries != null && homeworkSummaries.size() > 0) {
                homeworkSummary = homeworkSummaries.get(0);
            }
        }
        return homeworkSummary;
    }

}
