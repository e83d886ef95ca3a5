/*
 * Keeps a table of subjects, each added once per subject_type and removed only when exactly one
 * copy exists. getService lazily creates one shared instance using the TSubjectDao from the
 * application's DaoSession.
 */
package cn.com.melvonex.ebook.db.service.impl;

import android.content.Context;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.db.DaoSession;
import cn.com.melvonex.ebook.db.TSubject;
import cn.com.melvonex.ebook.db.TSubjectDao;
import cn.com.melvonex.ebook.db.service.ISubjectService;

import java.util.ArrayList;

import org.greenrobot.greendao.query.QueryBuilder;

public class SubjectService implements ISubjectService {

    private static SubjectService subjectService;
    private TSubjectDao tSubjectDao;

    private SubjectService(TSubjectDao tSubjectDao) {
        this.tSubjectDao = tSubjectDao;
    }

    public static SubjectService getService(Context ctx) {
        // Built once from the AppApplication's DaoSession; later calls return the same object.
        if (subjectService == null) {
            daoSession = ((AppApplication) ctx.getApplicationContext()).getDaoSession();
            subjectService = new SubjectService(daoSession.getTSubjectDao());
        }
        return subjectService;
    }

    private static DaoSession daoSession;

    @Override
    public void insertSubjectIfNotExsit(String subject_type, String subject_name) {
        QueryBuilder<TSubject> qb = tSubjectDao.queryBuilder();
        ArrayList<TSubject> lists = (ArrayList<TSubject>) qb.where(TSubjectDao.Properties.Subject_type.eq(subject_type)).list();
        // A new row is inserted only when no row has this subject_type yet; an existing row keeps
        // its old name even if subject_name differs.
        if (lists == null || lists.size() == 0) {
            TSubject tSubject = new TSubject();
            tSubject.setSubject_type(subject_type);
            tSubject.setSubject_name(subject_name);
            tSubjectDao.insert(tSubject);
        }
    }

    @Override
    public void deleteSubjectIfOnlyOne(String subject_type) {
        QueryBuilder<TSubject> qb = tSubjectDao.queryBuilder();
        ArrayList<TSubject> lists = (ArrayList<TSubject>) qb.where(TSubjectDao.Properties.Subject_type.eq(subject_type)).list();
        if (lists != null && lists.size() == 1) {
            // The single row matching subject_type is deleted.
            // Nothing is deleted when zero or several rows match.
            tSubjectDao.delete(lists.get(0));
        }
    }

    @Override
    public ArrayList<TSubject> queryAllSubjects() {
        // Returns every subject row as greenDAO loads it, with no ordering or filtering.
        ArrayList<TSubject> lists = (ArrayList<TSubject>) tSubjectDao.loadAll();
        return lists;
    }
}
