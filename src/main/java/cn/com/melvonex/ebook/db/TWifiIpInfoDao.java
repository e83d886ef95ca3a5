/*
 * Persists TWifiIpInfo objects in the TWIFI_IP_INFO table through greenDAO's AbstractDao, keyed by
 * a Long _id. Each row holds a wifi_name, a user_id, three URL strings, three token strings, a
 * nullable serverType, an account_json string and a login_time. The bindValues overloads write the
 * twelve fields into statement parameters 1 to 12, readEntity and readKey read them from cursor
 * columns offset to offset + 11, and updateKeyAfterInsert stores the id that SQLite assigns. Two
 * values are converted on the way: serverType between Integer and a long, and login_time between
 * Date and milliseconds.
 */
package cn.com.melvonex.ebook.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TWIFI_IP_INFO".
*/
public class TWifiIpInfoDao extends AbstractDao<TWifiIpInfo, Long> {

    /**
     * Must match the quoted name in createTable and dropTable, which build their SQL from a
     * literal.
     */
    public static final String TABLENAME = "TWIFI_IP_INFO";

    /**
     * Properties of entity TWifiIpInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n means bind parameter n + 1 and cursor column offset + n; for example,
         * Account_json, ordinal 10, is bound at 11 and read from offset + 10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Wifi_name = new Property(1, String.class, "wifi_name", false, "WIFI_NAME");
        public final static Property User_id = new Property(2, String.class, "user_id", false, "USER_ID");
        public final static Property Could_url = new Property(3, String.class, "could_url", false, "COULD_URL");
        public final static Property School_url = new Property(4, String.class, "school_url", false, "SCHOOL_URL");
        public final static Property Class_url = new Property(5, String.class, "class_url", false, "CLASS_URL");
        public final static Property Could_token = new Property(6, String.class, "could_token", false, "COULD_TOKEN");
        public final static Property School_token = new Property(7, String.class, "school_token", false, "SCHOOL_TOKEN");
        public final static Property Class_token = new Property(8, String.class, "class_token", false, "CLASS_TOKEN");
        /**
         * ServerType is a boxed Integer, so it may be null, and its INTEGER column has no NOT NULL
         * constraint.
         */
        public final static Property ServerType = new Property(9, Integer.class, "serverType", false, "SERVER_TYPE");
        public final static Property Account_json = new Property(10, String.class, "account_json", false, "ACCOUNT_JSON");
        /**
         * Declared with Date type, while its INTEGER column holds the Date's getTime()
         * milliseconds.
         */
        public final static Property Login_time = new Property(11, java.util.Date.class, "login_time", false, "LOGIN_TIME");
    }


    public TWifiIpInfoDao(DaoConfig config) {
        super(config);
    }
    
    public TWifiIpInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a repeat call on an existing table does nothing; with false,
        // SQLite reports an error for an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals; reordering it without changing
        // bindValues and readEntity would put values into the wrong columns.
        db.execSQL("CREATE TABLE " + constraint + "\"TWIFI_IP_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"WIFI_NAME\" TEXT ," + // 1: wifi_name
                "\"USER_ID\" TEXT ," + // 2: user_id
                "\"COULD_URL\" TEXT ," + // 3: could_url
                "\"SCHOOL_URL\" TEXT ," + // 4: school_url
                "\"CLASS_URL\" TEXT ," + // 5: class_url
                "\"COULD_TOKEN\" TEXT ," + // 6: could_token
                "\"SCHOOL_TOKEN\" TEXT ," + // 7: school_token
                "\"CLASS_TOKEN\" TEXT ," + // 8: class_token
                "\"SERVER_TYPE\" INTEGER ," + // 9: serverType
                "\"ACCOUNT_JSON\" TEXT ," + // 10: account_json
                "\"LOGIN_TIME\" INTEGER);"); // 11: login_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes the table with all its rows; with ifExists false, SQLite reports an error when
        // the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TWIFI_IP_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TWifiIpInfo entity) {
        // Cleared so that each null field skipped below binds as NULL, not as a value left from an
        // earlier entity on the same statement.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so an insert lets SQLite assign the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String wifi_name = entity.getWifi_name();
        if (wifi_name != null) {
            stmt.bindString(2, wifi_name);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(3, user_id);
        }
 
        String could_url = entity.getCould_url();
        if (could_url != null) {
            stmt.bindString(4, could_url);
        }
 
        String school_url = entity.getSchool_url();
        if (school_url != null) {
            stmt.bindString(5, school_url);
        }
 
        String class_url = entity.getClass_url();
        if (class_url != null) {
            stmt.bindString(6, class_url);
        }
 
        String could_token = entity.getCould_token();
        if (could_token != null) {
            stmt.bindString(7, could_token);
        }
 
        String school_token = entity.getSchool_token();
        if (school_token != null) {
            stmt.bindString(8, school_token);
        }
 
        String class_token = entity.getClass_token();
        if (class_token != null) {
            stmt.bindString(9, class_token);
        }
 
        // The Integer is unboxed and widened to long for binding; a null serverType leaves
        // parameter 10 NULL.
        Integer serverType = entity.getServerType();
        if (serverType != null) {
            stmt.bindLong(10, serverType);
        }
 
        String account_json = entity.getAccount_json();
        if (account_json != null) {
            stmt.bindString(11, account_json);
        }
 
        // Stored as milliseconds: a login_time with getTime() 90000 binds 90000, and readEntity
        // rebuilds it as new Date(90000).
        java.util.Date login_time = entity.getLogin_time();
        if (login_time != null) {
            stmt.bindLong(12, login_time.getTime());
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement; the base class uses
     * either one, so both must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TWifiIpInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String wifi_name = entity.getWifi_name();
        if (wifi_name != null) {
            stmt.bindString(2, wifi_name);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(3, user_id);
        }
 
        String could_url = entity.getCould_url();
        if (could_url != null) {
            stmt.bindString(4, could_url);
        }
 
        String school_url = entity.getSchool_url();
        if (school_url != null) {
            stmt.bindString(5, school_url);
        }
 
        String class_url = entity.getClass_url();
        if (class_url != null) {
            stmt.bindString(6, class_url);
        }
 
        String could_token = entity.getCould_token();
        if (could_token != null) {
            stmt.bindString(7, could_token);
        }
 
        String school_token = entity.getSchool_token();
        if (school_token != null) {
            stmt.bindString(8, school_token);
        }
 
        String class_token = entity.getClass_token();
        if (class_token != null) {
            stmt.bindString(9, class_token);
        }
 
        Integer serverType = entity.getServerType();
        if (serverType != null) {
            stmt.bindLong(10, serverType);
        }
 
        String account_json = entity.getAccount_json();
        if (account_json != null) {
            stmt.bindString(11, account_json);
        }
 
        java.util.Date login_time = entity.getLogin_time();
        if (login_time != null) {
            stmt.bindLong(12, login_time.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id from cursor column offset + 0; with offset 3, the key comes from column 3 and
        // login_time from column 14.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TWifiIpInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow the TWifiIpInfo constructor order, which equals column order; each
        // column is tested with isNull so that SQL NULL becomes Java null.
        TWifiIpInfo entity = new TWifiIpInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // wifi_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // could_url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // school_url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // class_url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // could_token
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // school_token
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // class_token
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // serverType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // account_json
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)) // login_time
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TWifiIpInfo entity, int offset) {
        // Refreshes an existing object by overwriting all twelve fields, including id, from the
        // cursor row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWifi_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCould_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSchool_url(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setClass_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCould_token(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSchool_token(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setClass_token(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // The isNull test keeps a missing server type as null rather than reading it as a number.
        entity.setServerType(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setAccount_json(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLogin_time(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TWifiIpInfo entity, long rowId) {
        // rowId is the SQLite rowid, which equals _id here, so storing it gives the entity the key
        // used by later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TWifiIpInfo entity) {
        // Returns null for a null entity instead of dereferencing it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TWifiIpInfo entity) {
        // Requires a non-null entity; it is false until an id is set by an insert, a load or the
        // caller.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports to AbstractDao that rows of this type may be updated after insert.
        return true;
    }
    
}
