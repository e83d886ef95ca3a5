/*
 * Links media files to a test, question and user in greenDAO, so their local paths can be looked
 * up later. getService makes one shared instance from the application's DaoSession the first time
 * it runs. Lists can be inserted in bulk. A single relation is written by matching on file name,
 * test id and question id. Reads return either every relation for a user, test and question, or
 * the first relation with a given file name.
 */
package cn.com.melvonex.ebook.db.service.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.db.DaoSession;
import cn.com.melvonex.ebook.db.TLocalMediaFileRelation;
import cn.com.melvonex.ebook.db.TLocalMediaFileRelationDao;
import cn.com.melvonex.ebook.db.service.ITLocalMediaFileRelationService;

import java.util.ArrayList;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition.StringCondition;

public class TLocalMediaFileRelationService implements ITLocalMediaFileRelationService {
    private static TLocalMediaFileRelationService tLocalMediaFileRelationService;
    private TLocalMediaFileRelationDao tLocalMediaFileRelationDao;

    private TLocalMediaFileRelationService(TLocalMediaFileRelationDao tLocalMediaFileRelationDao) {
        this.tLocalMediaFileRelationDao = tLocalMediaFileRelationDao;
    }

    public static TLocalMediaFileRelationService getService(Context ctx) {
        // The application context must be an AppApplication; ctx matters only on this first call.
        if (tLocalMediaFileRelationService == null) {
            daoSession = ((AppApplication) ctx.getApplicationContext()).getDaoSession();
            tLocalMediaFileRelationService = new TLocalMediaFileRelationService(daoSession.getTLocalMediaFileRelationDao());
        }
        return tLocalMediaFileRelationService;
    }

    private static DaoSession daoSession;

    @Override
    public void insertMediaList(ArrayList<TLocalMediaFileRelation> fileRelationArrayList) {
        // A null or empty list is skipped; otherwise every item is inserted inside one
        // transaction.
        if (fileRelationArrayList != null && fileRelationArrayList.size() != 0) {
            tLocalMediaFileRelationDao.insertInTx(fileRelationArrayList);
        }
    }

    @Override
    public void insertOrUpdate(TLocalMediaFileRelation fileRelation) {
        // A relation without a file name is dropped silently, since the file name is part of the
        // lookup key.
        if (fileRelation == null || TextUtils.isEmpty(fileRelation.getFile_name())) {
            return;
        }
        String test_id = fileRelation.getTest_id();
        String ques_id = fileRelation.getQues_id();
        String file_name = fileRelation.getFile_name();
        QueryBuilder<TLocalMediaFileRelation> qb = tLocalMediaFileRelationDao.queryBuilder();
        ArrayList<TLocalMediaFileRelation> fileRelations = (ArrayList<TLocalMediaFileRelation>) qb.where(
                new StringCondition("FILE_NAME=? and TEST_ID=? and QUES_ID=?", file_name, String.valueOf(test_id), String.valueOf(ques_id))).list();
        if (fileRelations != null && fileRelations.size() > 0) {
            TLocalMediaFileRelation tLocalMediaFileRelation = fileRelations.get(0);
            // Only the local path is copied onto the stored row; any other fields of the incoming
            // object are not written when a match exists.
            tLocalMediaFileRelation.setFile_local_path(fileRelation.getFile_local_path());
            tLocalMediaFileRelationDao.update(tLocalMediaFileRelation);
        } else {
            tLocalMediaFileRelationDao.save(fileRelation);
        }
    }

    @Override
    public ArrayList<TLocalMediaFileRelation> findLocalMedias(String userid, String test_id, String ques_id) {
        ArrayList<TLocalMediaFileRelation> resultList = null;
        // Null is returned when any argument is empty, whereas a query that finds nothing returns
        // an empty list, so callers must handle both.
        if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(test_id) && !TextUtils.isEmpty(ques_id)) {
            QueryBuilder<TLocalMediaFileRelation> qb = tLocalMediaFileRelationDao.queryBuilder();
            resultList = (ArrayList<TLocalMediaFileRelation>) qb.where(new StringCondition("USER_ID=? and TEST_ID=? and QUES_ID=?", userid, test_id, ques_id)).list();
        }
        return resultList;
    }

    @Override
    public TLocalMediaFileRelation findLocalMedias(String file_name) {
        TLocalMediaFileRelation tLocalMediaFileRelation = null;
        if (!TextUtils.isEmpty(file_name)) {
            QueryBuilder<TLocalMediaFileRelation> qb = tLocalMediaFileRelationDao.queryBuilder();
            // The lookup uses the file name alone, so with several rows for one file the first
            // returned is used regardless of user, test or question.
            ArrayList<TLocalMediaFileRelation> tLocalMediaFileRelations = (ArrayList<TLocalMediaFileRelation>) qb.where(TLocalMediaFileRelationDao.Properties.File_name.eq(file_name)).list();
            if (tLocalMediaFileRelations != null && tLocalMediaFileRelations.size() > 0) {
                tLocalMediaFileRelation = tLocalMediaFileRelations.get(0);
            }
        }
        return tLocalMediaFileRelation;
    }
}
