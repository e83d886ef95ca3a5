/*
 * Maps THistoryIP objects to rows of THISTORY_IP for greenDAO's AbstractDao, which calls these
 * overrides on insert, update, load and refresh. Strings and the id bind directly, while
 * record_time crosses the boundary as a long: bindValues stores Date.getTime() and the readEntity
 * methods rebuild a Date from it. Properties ordinals, createTable columns, bind indexes and
 * cursor offsets share one order that must be kept in step when a column changes.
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
 * DAO for table "THISTORY_IP".
*/
public class THistoryIPDao extends AbstractDao<THistoryIP, Long> {

    public static final String TABLENAME = "THISTORY_IP";

    /**
     * Properties of entity THistoryIP.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ip = new Property(1, String.class, "ip", false, "IP");
        public final static Property Classname = new Property(2, String.class, "classname", false, "CLASSNAME");
        /**
         * A Date-typed property whose column is INTEGER milliseconds, so query values for it go in
         * as Dates and compare as numbers.
         */
        public final static Property Record_time = new Property(3, java.util.Date.class, "record_time", false, "RECORD_TIME");
    }


    public THistoryIPDao(DaoConfig config) {
        super(config);
    }
    
    public THistoryIPDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The IF NOT EXISTS prefix turns a repeat creation into a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"THISTORY_IP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"IP\" TEXT ," + // 1: ip
                "\"CLASSNAME\" TEXT ," + // 2: classname
                "\"RECORD_TIME\" INTEGER);"); // 3: record_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"THISTORY_IP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, THistoryIP entity) {
        // Clearing ensures every null field reaches the database as NULL, not as a value from an
        // earlier use of this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving a null id unbound makes parameter 1 NULL, so SQLite's AUTOINCREMENT picks the
        // key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(2, ip);
        }
 
        String classname = entity.getClassname();
        if (classname != null) {
            stmt.bindString(3, classname);
        }
 
        java.util.Date record_time = entity.getRecord_time();
        if (record_time != null) {
            // getTime() gives milliseconds since the epoch; new Date(1500) binds 1500, and the
            // readers turn 1500 back into an equal Date.
            stmt.bindLong(4, record_time.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, THistoryIP entity) {
        // Android SQLiteStatement twin of the binding above; both must bind the same columns at
        // the same indexes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(2, ip);
        }
 
        String classname = entity.getClassname();
        if (classname != null) {
            stmt.bindString(3, classname);
        }
 
        java.util.Date record_time = entity.getRecord_time();
        if (record_time != null) {
            stmt.bindLong(4, record_time.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so the key is read at offset
        // and record_time at offset + 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public THistoryIP readEntity(Cursor cursor, int offset) {
        // A NULL RECORD_TIME gives a null Date instead of new Date(0), keeping "never recorded"
        // apart from the epoch.
        THistoryIP entity = new THistoryIP( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ip
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // classname
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // record_time
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, THistoryIP entity, int offset) {
        // Refreshes in place: every field, the Date included, is replaced, and NULL columns become
        // nulls.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIp(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setClassname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRecord_time(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(THistoryIP entity, long rowId) {
        // The row id generated by the insert, such as 1 for the first row of an empty table, is
        // written back so the entity can later be updated or deleted.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(THistoryIP entity) {
        // Returns null for a null entity, which hasKey below does not accept.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(THistoryIP entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class fill existing THistoryIP instances through the three-argument
        // readEntity.
        return true;
    }
    
}
