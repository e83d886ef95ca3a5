/*
 * Opens the app database through the generated DaoMaster.OpenHelper and supplies only the upgrade
 * step. On any version change it hands the twelve entity DAOs listed in onUpgrade to
 * MigrationHelper, which rebuilds each table in the new schema and copies its rows back.
 */
package cn.com.melvonex.ebook.db.greendaoupdatehelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.com.melvonex.ebook.db.DaoMaster;
import cn.com.melvonex.ebook.db.DrawBoardInfoDao;
import cn.com.melvonex.ebook.db.HomeworkSummaryDao;
import cn.com.melvonex.ebook.db.PreviewSummaryDao;
import cn.com.melvonex.ebook.db.ReviewSummaryDao;
import cn.com.melvonex.ebook.db.TDownFileDao;
import cn.com.melvonex.ebook.db.THistoryIPDao;
import cn.com.melvonex.ebook.db.THistoryLoginIPDao;
import cn.com.melvonex.ebook.db.TLocalMediaFileRelationDao;
import cn.com.melvonex.ebook.db.TResourceSummaryDao;
import cn.com.melvonex.ebook.db.TSearchSubjectTypeDao;
import cn.com.melvonex.ebook.db.TSubjectDao;
import cn.com.melvonex.ebook.db.TWifiIpInfoDao;

import org.greenrobot.greendao.database.Database;

/**
 * Open helper of the app database. Unlike DaoMaster.DevOpenHelper, an upgrade keeps the stored
 * rows: every table is migrated to the new schema by MigrationHelper.
 */
public class EBookSQLiteOpenHelper extends DaoMaster.OpenHelper {

    /**
     * name is the database file name and factory the cursor factory, both passed straight to the
     * platform SQLiteOpenHelper; a null factory means default cursors.
     */
    public EBookSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not looked at, so every upgrade runs the same full
        // snapshot, drop, create and restore pass over all twelve tables. A DAO that is not listed
        // here is not rebuilt by this call.
        MigrationHelper.migrate(db,
                TResourceSummaryDao.class,
                TSubjectDao.class,
                TWifiIpInfoDao.class,
                PreviewSummaryDao.class,
                HomeworkSummaryDao.class,
                ReviewSummaryDao.class,
                TDownFileDao.class,
                THistoryIPDao.class,
                THistoryLoginIPDao.class,
                TSearchSubjectTypeDao.class,
                TLocalMediaFileRelationDao.class,
                DrawBoardInfoDao.class);
    }
}
