/*
 * Checks that the open helper's upgrade keeps rows written under an older schema and makes them
 * readable through the current DAOs. The test deletes any leftover database, then builds three old
 * tables by hand with raw SQL and a few rows. It runs onUpgrade from one version below
 * DaoMaster.SCHEMA_VERSION inside a transaction. It then reads every table back through a
 * DaoSession, inserts into a table the old schema lacked, and confirms that no temporary tables
 * remain.
 */
package cn.com.melvonex.ebook.db;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.melvonex.ebook.db.greendaoupdatehelper.EBookSQLiteOpenHelper;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The open helper's upgrade must keep the rows already stored: the login rows, downloads and
 * saved answers live only on the pad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EBookSQLiteOpenHelperTest {

    @Test
    public void upgradeKeepsRowsAndFitsThemToTheNewSchema() {
        Context context = RuntimeEnvironment.getApplication();
        String name = "upgrade-test.db";
        // Deleting first means a file left by an earlier run cannot add tables or rows to the old
        // schema built below.
        context.deleteDatabase(name);

        // An older schema: TDOWN_FILE without HOST_FILENAME, TLOCAL_MEDIA_FILE_RELATION without the
        // NOT NULL FILE_TYPE column, and no TSUBJECT table at all.
        SQLiteDatabase old = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE \"TDOWN_FILE\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"FILENAME\" TEXT NOT NULL ,"
                + "\"FILE_SIZE\" TEXT,\"LESSON_NAME\" TEXT,\"FILE_TYPE\" TEXT,\"SRC\" TEXT,\"CREATED_TIME\" TEXT,\"HOST_NAME\" TEXT)");
        // Both rows set only FILENAME, FILE_SIZE and HOST_NAME, so every other column stays NULL,
        // and AUTOINCREMENT gives them ids 1 and 2.
        old.execSQL("INSERT INTO TDOWN_FILE (FILENAME, FILE_SIZE, HOST_NAME) VALUES (?, ?, ?)", new Object[]{"a.pdf", "12KB", "h1"});
        old.execSQL("INSERT INTO TDOWN_FILE (FILENAME, FILE_SIZE, HOST_NAME) VALUES (?, ?, ?)", new Object[]{"b.doc", "3KB", "h2"});
        old.execSQL("CREATE TABLE \"TLOCAL_MEDIA_FILE_RELATION\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"TEST_ID\" TEXT NOT NULL ,"
                + "\"QUES_ID\" TEXT NOT NULL ,\"USER_ID\" TEXT NOT NULL ,\"FILE_NAME\" TEXT NOT NULL ,\"FILE_LOCAL_PATH\" TEXT)");
        old.execSQL("INSERT INTO TLOCAL_MEDIA_FILE_RELATION (TEST_ID, QUES_ID, USER_ID, FILE_NAME, FILE_LOCAL_PATH) VALUES (?, ?, ?, ?, ?)",
                new Object[]{"t1", "q1", "u1", "rec.amr", "/sdcard/rec.amr"});
        old.execSQL("CREATE TABLE \"TWIFI_IP_INFO\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"WIFI_NAME\" TEXT ,\"USER_ID\" TEXT ,"
                + "\"ACCOUNT_JSON\" TEXT ,\"LOGIN_TIME\" INTEGER)");
        // LOGIN_TIME is written as a plain integer of milliseconds; the check further down reads
        // it back as a Date whose getTime() must be 1000.
        old.execSQL("INSERT INTO TWIFI_IP_INFO (WIFI_NAME, USER_ID, ACCOUNT_JSON, LOGIN_TIME) VALUES (?, ?, ?, ?)",
                new Object[]{"\"room\"", "u1", "{}", 1000L});

        EBookSQLiteOpenHelper helper = new EBookSQLiteOpenHelper(context, name, null);
        // SQLiteOpenHelper calls onUpgrade inside a transaction, so the test opens one here too
        // and marks it successful only if onUpgrade returns without throwing.
        old.beginTransaction();
        try {
            // The versions are one step apart, so the upgrade sees the same version pair it would
            // see on a device one schema behind.
            helper.onUpgrade(new StandardDatabase(old), DaoMaster.SCHEMA_VERSION - 1, DaoMaster.SCHEMA_VERSION);
            old.setTransactionSuccessful();
        } finally {
            old.endTransaction();
        }

        DaoSession session = new DaoMaster(old).newSession();
        // The order by Id fixes which row is which: a.pdf (id 1) comes first and b.doc (id 2)
        // second.
        List<TDownFile> files = session.getTDownFileDao().queryBuilder().orderAsc(TDownFileDao.Properties.Id).list();
        assertEquals(2, files.size());
        assertEquals("a.pdf", files.get(0).getFilename());
        assertEquals("12KB", files.get(0).getFile_size());
        assertEquals("h2", files.get(1).getHost_name());
        // HOST_FILENAME did not exist in the old table, so a kept row must come back with null
        // there rather than lose the row.
        assertNull(files.get(1).getHost_filename());

        List<TLocalMediaFileRelation> medias = session.getTLocalMediaFileRelationDao().loadAll();
        assertEquals(1, medias.size());
        assertEquals("rec.amr", medias.get(0).getFile_name());
        // The old table had no FILE_TYPE column; the upgraded row must come back with 0 there even
        // though the new column is NOT NULL.
        assertEquals(0, medias.get(0).getFile_type());

        List<TWifiIpInfo> wifis = session.getTWifiIpInfoDao().loadAll();
        assertEquals(1, wifis.size());
        assertEquals("u1", wifis.get(0).getUser_id());
        assertEquals(1000L, wifis.get(0).getLogin_time().getTime());
        // ServerType did not exist in the old TWIFI_IP_INFO, so the kept login row reads it as
        // null.
        assertNull(wifis.get(0).getServerType());

        // Tables that did not exist before are created, and new rows get the next ids.
        TSubject subject = new TSubject();
        subject.setSubject_type("3");
        subject.setSubject_name("English");
        session.getTSubjectDao().insert(subject);
        // TSubject had no table before the upgrade, so this insert only works if the upgrade
        // created the table.
        assertEquals(1, session.getTSubjectDao().count());
        TDownFile added = new TDownFile();
        added.setFilename("c.png");
        session.getTDownFileDao().insert(added);
        // Two old rows used ids 1 and 2; getting 3 shows that the upgraded table still continues
        // the old AUTOINCREMENT sequence instead of starting again at 1.
        assertEquals(Long.valueOf(3), added.getId());

        // No temporary copies are left behind.
        Cursor c = old.rawQuery("SELECT COUNT(*) FROM sqlite_temp_master WHERE type = 'table'", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
        old.close();
    }
}
