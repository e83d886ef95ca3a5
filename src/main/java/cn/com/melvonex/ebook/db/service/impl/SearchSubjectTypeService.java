/*
 * Remembers, for each user and module type, a TSearchSubjectType record, and returns the newest
 * one by Last_opt_time. getService builds one shared instance from the application's DaoSession on
 * first use. Writes are skipped unless both user_id and module_type are present.
 */
package cn.com.melvonex.ebook.db.service.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.db.DaoSession;
import cn.com.melvonex.ebook.db.TSearchSubjectType;
import cn.com.melvonex.ebook.db.TSearchSubjectTypeDao;
import cn.com.melvonex.ebook.db.service.ISearchSubjectTypeService;

import java.util.ArrayList;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition.StringCondition;

public class SearchSubjectTypeService implements ISearchSubjectTypeService {
    private static SearchSubjectTypeService searchSubjectTypeService;
    private TSearchSubjectTypeDao tSearchSubjectTypeDao;

    private SearchSubjectTypeService(TSearchSubjectTypeDao tSearchSubjectTypeDao) {
        this.tSearchSubjectTypeDao = tSearchSubjectTypeDao;
    }

    public static SearchSubjectTypeService getService(Context ctx) {
        if (searchSubjectTypeService == null) {
            daoSession = ((AppApplication) ctx.getApplicationContext()).getDaoSession();
            searchSubjectTypeService = new SearchSubjectTypeService(daoSession.getTSearchSubjectTypeDao());
        }
        return searchSubjectTypeService;
    }

    private static DaoSession daoSession;

    @Override
    public void insertOrUpdate(TSearchSubjectType tSearchSubjectType) {
        // With an empty user_id or module_type nothing is written and no error is raised;
        // otherwise greenDAO issues INSERT OR REPLACE, so a row with the same key is overwritten.
        if (!TextUtils.isEmpty(tSearchSubjectType.getUser_id()) && !TextUtils.isEmpty(tSearchSubjectType.getModule_type())) {
            tSearchSubjectTypeDao.insertOrReplace(tSearchSubjectType);
        }
    }

    @Override
    public TSearchSubjectType querySubjectType(String userId, String moduleType) {
        TSearchSubjectType tSearchSubjectType = null;
        QueryBuilder<TSearchSubjectType> qb = tSearchSubjectTypeDao.queryBuilder();
        // When several rows share the user and module, sorting by Last_opt_time descending makes
        // the first element the most recently used one; null arguments are bound as the text
        // "null".
        ArrayList<TSearchSubjectType> searchSubjectTypes = (ArrayList<TSearchSubjectType>) qb.where(new StringCondition("user_id=? and module_type=?", String.valueOf(userId), String.valueOf(moduleType)))
                .orderDesc(TSearchSubjectTypeDao.Properties.Last_opt_time).list();
        if (searchSubjectTypes != null && searchSubjectTypes.size() > 0) {
            tSearchSubjectType = searchSubjectTypes.get(0);
        }
        return tSearchSubjectType;
    }

}
