/*
 * Saves and reads ReviewSummary entities through greenDAO, with the question id and user id pair
 * used to find a record. getService creates the single instance the first time it is called, using
 * the ReviewSummaryDao from the application's DaoSession. Direct saves and updates pass through to
 * the DAO. insertOrUpdateRescource looks up the pair first and overwrites the first match.
 * queryFromDBbyQuesId returns the first row for the pair, or null.
 */
package cn.com.melvonex.ebook.db.service.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.db.DaoSession;
import cn.com.melvonex.ebook.db.ReviewSummary;
import cn.com.melvonex.ebook.db.ReviewSummaryDao;
import cn.com.melvonex.ebook.db.service.IReviewSummaryService;

import java.util.ArrayList;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition.StringCondition;

public class ReviewSummaryService implements IReviewSummaryService {
    private static ReviewSummaryService reviewSummaryService;
    private ReviewSummaryDao reviewSummaryDao;

    private ReviewSummaryService(ReviewSummaryDao reviewSummaryDao) {
        this.reviewSummaryDao = reviewSummaryDao;
    }

    /**
     * Casting the application context to AppApplication is required; the context is only used on
     * the first call.
     */
    public static ReviewSummaryService getService(Context ctx) {
        if (reviewSummaryService == null) {
            daoSession = ((AppApplication) ctx.getApplicationContext()).getDaoSession();
            reviewSummaryService = new ReviewSummaryService(daoSession.getReviewSummaryDao());
        }
        return reviewSummaryService;
    }

    private static DaoSession daoSession;

    @Override
    public void insertRescource(ReviewSummary reviewSummary) {
        reviewSummaryDao.save(reviewSummary);
    }

    @Override
    public void insertOrUpdateRescource(ReviewSummary reviewSummary) {
        String ques_id = reviewSummary.getQues_id();
        String user_id = reviewSummary.getUser_id();
        QueryBuilder<ReviewSummary> qb = reviewSummaryDao.queryBuilder();
        // A null ques_id or user_id becomes the literal "null" through String.valueOf, so the
        // query matches on that text.
        ArrayList<ReviewSummary> matches = (ArrayList<ReviewSummary>) qb.where(new StringCondition("QUES_ID=? and USER_ID=?", String.valueOf(ques_id), String.valueOf(user_id))).list();
        if (matches != null && matches.size() > 0) {
            ReviewSummary summary = matches.get(0);
            // Reusing the found row's id turns the write into an update of that row; otherwise
            // save adds a new row because the entity has no matching key.
            reviewSummary.setId(summary.getId());
            reviewSummaryDao.update(reviewSummary);
        } else {
            reviewSummaryDao.save(reviewSummary);
        }
    }

    @Override
    public void updateRescource(ReviewSummary reviewSummary) {
        reviewSummaryDao.update(reviewSummary);
    }

    @Override
    public ReviewSummary queryFromDBbyQuesId(String ques_id, String user_id) {
        ReviewSummary reviewSummary = null;
        // The query runs only when ques_id is non-empty; user_id is not checked, and with no
        // ordering the first of several matches is arbitrary.
        if (!TextUtils.isEmpty(ques_id)) {
            QueryBuilder<ReviewSummary> qb = reviewSummaryDao.queryBuilder();
            ArrayList<ReviewSummary> reviewSummaries = (ArrayList<ReviewSummary>) qb.where(new StringCondition("QUES_ID=? and USER_ID=?", String.valueOf(ques_id), String.valueOf(user_id))).list();
            if (reviewSummaries != null && reviewSummaries.size() > 0) {
                reviewSummary = reviewSummaries.get(0);
            }
        }
        return reviewSummary;
    }

}
