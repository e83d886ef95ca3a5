/*
 * Persists TSearchSubjectType objects in the TSEARCH_SUBJECT_TYPE table through greenDAO's
 * AbstractDao, keyed by a Long _id. createTable and dropTable manage the schema. The bindValues
 * overloads write an entity's six fields into statement parameters 1 to 6, and readEntity or
 * readKey read them back from cursor columns offset to offset + 5. The one non-text value,
 * last_opt_time, is converted between java.util.Date and a long millisecond count on every write
 * and read.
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
 * DAO for table "TSEARCH_SUBJECT_TYPE".
*/
public class TSearchSubjectTypeDao extends AbstractDao<TSearchSubjectType, Long> {

    public static final String TABLENAME = "TSEARCH_SUBJECT_TYPE";

    /**
     * Properties of entity TSearchSubjectType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n of each Property is column n in createTable, bind parameter n + 1 and cursor
         * column offset + n.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, String.class, "user_id", false, "USER_ID");
        public final static Property Module_type = new Property(2, String.class, "module_type", false, "MODULE_TYPE");
        public final static Property Subject_type = new Property(3, String.class, "subject_type", false, "SUBJECT_TYPE");
        public final static Property Subject_name = new Property(4, String.class, "subject_name", false, "SUBJECT_NAME");
        /**
         * Declared with Date type, while createTable gives its column INTEGER storage, which holds
         * the Date's getTime() value.
         */
        public final static Property Last_opt_time = new Property(5, java.util.Date.class, "last_opt_time", false, "LAST_OPT_TIME");
    }


    public TSearchSubjectTypeDao(DaoConfig config) {
        super(config);
    }
    
    public TSearchSubjectTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a repeat call on an existing table does nothing; with false,
        // SQLite reports an error if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id carries a constraint, so several rows with the same USER_ID and MODULE_TYPE can
        // coexist.
        db.execSQL("CREATE TABLE " + constraint + "\"TSEARCH_SUBJECT_TYPE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT ," + // 1: user_id
                "\"MODULE_TYPE\" TEXT ," + // 2: module_type
                "\"SUBJECT_TYPE\" TEXT ," + // 3: subject_type
                "\"SUBJECT_NAME\" TEXT ," + // 4: subject_name
                "\"LAST_OPT_TIME\" INTEGER);"); // 5: last_opt_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TSEARCH_SUBJECT_TYPE\"";
        // Drops the table with all its rows; with ifExists false, SQLite reports an error if the
        // table is missing.
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TSearchSubjectType entity) {
        // Cleared so that fields skipped below when null bind as NULL, not as values left over
        // from an earlier use of the same statement.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so an insert receives a key from SQLite.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(2, user_id);
        }
 
        String module_type = entity.getModule_type();
        if (module_type != null) {
            stmt.bindString(3, module_type);
        }
 
        String subject_type = entity.getSubject_type();
        if (subject_type != null) {
            stmt.bindString(4, subject_type);
        }
 
        String subject_name = entity.getSubject_name();
        if (subject_name != null) {
            stmt.bindString(5, subject_name);
        }
 
        // A Date is bound as its getTime() milliseconds: a Date with getTime() 1500 stores 1500,
        // and readEntity turns 1500 back into an equal Date.
        java.util.Date last_opt_time = entity.getLast_opt_time();
        if (last_opt_time != null) {
            stmt.bindLong(6, last_opt_time.getTime());
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement; the base class picks
     * one by statement type, so any change must be made to both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TSearchSubjectType entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(2, user_id);
        }
 
        String module_type = entity.getModule_type();
        if (module_type != null) {
            stmt.bindString(3, module_type);
        }
 
        String subject_type = entity.getSubject_type();
        if (subject_type != null) {
            stmt.bindString(4, subject_type);
        }
 
        String subject_name = entity.getSubject_name();
        if (subject_name != null) {
            stmt.bindString(5, subject_name);
        }
 
        java.util.Date last_opt_time = entity.getLast_opt_time();
        if (last_opt_time != null) {
            stmt.bindLong(6, last_opt_time.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from cursor column offset + 0, so a caller whose columns begin at position
        // 2 passes offset 2.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TSearchSubjectType readEntity(Cursor cursor, int offset) {
        // A NULL LAST_OPT_TIME yields a null Date, not a Date at millisecond 0, because isNull is
        // tested before getLong.
        TSearchSubjectType entity = new TSearchSubjectType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // module_type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // subject_type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // subject_name
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)) // last_opt_time
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TSearchSubjectType entity, int offset) {
        // Overwrites every field of the given object, including id, from the cursor row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModule_type(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubject_type(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubject_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLast_opt_time(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TSearchSubjectType entity, long rowId) {
        // Because _id is the SQLite rowid, the returned rowId is the new key, and it is stored so
        // that later updates and deletes address this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TSearchSubjectType entity) {
        // Returns null for a null entity instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TSearchSubjectType entity) {
        // Requires a non-null entity; it is false for an object that has not been inserted or
        // loaded with an id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
