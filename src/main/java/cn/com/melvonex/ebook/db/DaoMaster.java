/*
 * Entry point to the greenDAO database of twelve tables. The constructor registers each DAO class
 * under schema version 1, and newSession passes the collected configs to a DaoSession through
 * which the DAOs are used. The nested helpers open the SQLite file and create every table on first
 * open; DevOpenHelper also rebuilds them on a version change. createAllTables, dropAllTables and
 * the constructor list the same DAOs, so a new entity has to be added in all three.
 */
package cn.com.melvonex.ebook.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;


/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helper compares this with the version stored in the database file, so raising it
     * sends an existing install through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has some tables only adds
        // the missing ones.
        TResourceSummaryDao.createTable(db, ifNotExists);
        TSubjectDao.createTable(db, ifNotExists);
        TWifiIpInfoDao.createTable(db, ifNotExists);
        PreviewSummaryDao.createTable(db, ifNotExists);
        HomeworkSummaryDao.createTable(db, ifNotExists);
        ReviewSummaryDao.createTable(db, ifNotExists);
        TDownFileDao.createTable(db, ifNotExists);
        THistoryIPDao.createTable(db, ifNotExists);
        THistoryLoginIPDao.createTable(db, ifNotExists);
        TSearchSubjectTypeDao.createTable(db, ifNotExists);
        TLocalMediaFileRelationDao.createTable(db, ifNotExists);
        DrawBoardInfoDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, a missing table is skipped instead of raising an SQL error, so
        // onUpgrade can run on a partly built file.
        TResourceSummaryDao.dropTable(db, ifExists);
        TSubjectDao.dropTable(db, ifExists);
        TWifiIpInfoDao.dropTable(db, ifExists);
        PreviewSummaryDao.dropTable(db, ifExists);
        HomeworkSummaryDao.dropTable(db, ifExists);
        ReviewSummaryDao.dropTable(db, ifExists);
        TDownFileDao.dropTable(db, ifExists);
        THistoryIPDao.dropTable(db, ifExists);
        THistoryLoginIPDao.dropTable(db, ifExists);
        TSearchSubjectTypeDao.dropTable(db, ifExists);
        TLocalMediaFileRelationDao.dropTable(db, ifExists);
        DrawBoardInfoDao.dropTable(db, ifExists);
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file, running onCreate or onUpgrade before the
        // session is built.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    /**
     * Wraps a plain Android SQLiteDatabase in greenDAO's Database interface and hands it to the
     * constructor below.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(TResourceSummaryDao.class);
        registerDaoClass(TSubjectDao.class);
        registerDaoClass(TWifiIpInfoDao.class);
        registerDaoClass(PreviewSummaryDao.class);
        registerDaoClass(HomeworkSummaryDao.class);
        registerDaoClass(ReviewSummaryDao.class);
        registerDaoClass(TDownFileDao.class);
        registerDaoClass(THistoryIPDao.class);
        registerDaoClass(THistoryLoginIPDao.class);
        registerDaoClass(TSearchSubjectTypeDao.class);
        registerDaoClass(TLocalMediaFileRelationDao.class);
        registerDaoClass(DrawBoardInfoDao.class);
    }

    public DaoSession newSession() {
        // Session scope: within one session, loading the same row twice gives back the same cached
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // IdentityScopeType.None skips that cache, so each load builds a new object.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because a new file has no tables yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drop then recreate: every saved row is lost and the tables come back empty at the
            // new schema.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
