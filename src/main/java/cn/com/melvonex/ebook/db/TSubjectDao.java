/*
 * Persists TSubject objects in the three-column TSUBJECT table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. bindValues writes id, subject_type and subject_name
 * to statement parameters 1 to 3, and readEntity reads them back from cursor columns offset to
 * offset + 2. After an insert, updateKeyAfterInsert stores the new row id in the entity, so getKey
 * and hasKey then report it.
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
 * DAO for table "TSUBJECT".
*/
public class TSubjectDao extends AbstractDao<TSubject, Long> {

    public static final String TABLENAME = "TSUBJECT";

    /**
     * Properties of entity TSubject.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 fix each property's bind parameter (ordinal + 1) and cursor column
         * (offset + ordinal).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Subject_type = new Property(1, String.class, "subject_type", false, "SUBJECT_TYPE");
        public final static Property Subject_name = new Property(2, String.class, "subject_name", false, "SUBJECT_NAME");
    }


    public TSubjectDao(DaoConfig config) {
        super(config);
    }
    
    public TSubjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a repeat call on an existing table does nothing; with false,
        // SQLite reports an error for an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column besides the key has a constraint, so rows repeating the same subject_type or
        // subject_name are accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"TSUBJECT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SUBJECT_TYPE\" TEXT ," + // 1: subject_type
                "\"SUBJECT_NAME\" TEXT);"); // 2: subject_name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TSUBJECT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TSubject entity) {
        // Cleared so that a null field skipped below binds as NULL, not as a reused statement's
        // earlier value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, and SQLite then assigns the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String subject_type = entity.getSubject_type();
        if (subject_type != null) {
            stmt.bindString(2, subject_type);
        }
 
        String subject_name = entity.getSubject_name();
        if (subject_name != null) {
            stmt.bindString(3, subject_name);
        }
    }

    /**
     * Same binding for Android's SQLiteStatement; the two overloads must stay in step, because the
     * base class may use either.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TSubject entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String subject_type = entity.getSubject_type();
        if (subject_type != null) {
            stmt.bindString(2, subject_type);
        }
 
        String subject_name = entity.getSubject_name();
        if (subject_name != null) {
            stmt.bindString(3, subject_name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id from cursor column offset + 0; an offset of 0 means this table's columns start
        // the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TSubject readEntity(Cursor cursor, int offset) {
        // isNull is checked before each read so that SQL NULL becomes Java null.
        TSubject entity = new TSubject( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // subject_type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // subject_name
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TSubject entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSubject_type(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubject_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TSubject entity, long rowId) {
        // rowId is the SQLite rowid, which equals _id for this table, so it becomes the entity's
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TSubject entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TSubject entity) {
        // Requires a non-null entity; it is false until an id is set by an insert, a load or the
        // caller.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
