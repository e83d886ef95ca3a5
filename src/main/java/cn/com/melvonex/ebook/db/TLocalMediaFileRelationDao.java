/*
 * Maps TLocalMediaFileRelation objects to rows of the TLOCAL_MEDIA_FILE_RELATION table for
 * greenDAO. Properties fixes ordinals and column names, createTable and dropTable manage the
 * schema, and bindValues, readKey and readEntity convert between entity and row, with ordinal n,
 * bind index n+1 and cursor column offset+n naming the same column. Five of the seven columns are
 * NOT NULL, so test_id, ques_id, user_id, file_type and file_name are bound unconditionally and
 * must be set before writing. Only file_local_path and the auto-assigned id may be null.
 */
package cn.com.melvonex.ebook.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TLocalMediaFileRelationDao extends AbstractDao<TLocalMediaFileRelation, Long> {

    public static final String TABLENAME = "TLOCAL_MEDIA_FILE_RELATION";

    /**
     * Properties of entity TLocalMediaFileRelation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Test_id = new Property(1, String.class, "test_id", false, "TEST_ID");
        public final static Property Ques_id = new Property(2, String.class, "ques_id", false, "QUES_ID");
        public final static Property User_id = new Property(3, String.class, "user_id", false, "USER_ID");
        /**
         * file_type is a primitive int, so it is never null and maps to an INTEGER NOT NULL
         * column.
         */
        public final static Property File_type = new Property(4, int.class, "file_type", false, "FILE_TYPE");
        public final static Property File_name = new Property(5, String.class, "file_name", false, "FILE_NAME");
        public final static Property File_local_path = new Property(6, String.class, "file_local_path", false, "FILE_LOCAL_PATH");
    }


    public TLocalMediaFileRelationDao(DaoConfig config) {
        super(config);
    }

    public TLocalMediaFileRelationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // IF NOT EXISTS is added only when ifNotExists is true; column order 0 to 6 must match the
        // Properties ordinals, bind indices and cursor offsets.
        db.execSQL("CREATE TABLE " + constraint + "\"TLOCAL_MEDIA_FILE_RELATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TEST_ID\" TEXT NOT NULL ," + // 1: test_id
                "\"QUES_ID\" TEXT NOT NULL ," + // 2: ques_id
                "\"USER_ID\" TEXT NOT NULL ," + // 3: user_id
                "\"FILE_TYPE\" INTEGER NOT NULL ," + // 4: file_type
                "\"FILE_NAME\" TEXT NOT NULL ," + // 5: file_name
                "\"FILE_LOCAL_PATH\" TEXT);"); // 6: file_local_path
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS avoids an SQL error when the table is already gone.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TLOCAL_MEDIA_FILE_RELATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TLocalMediaFileRelation entity) {
        // Clearing first makes skipped parameters (a null id or path) bind as NULL instead of
        // keeping values from the statement's previous use.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so AUTOINCREMENT picks the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // These strings are bound without null checks to match their NOT NULL columns; the entity
        // must have them set before insert or update.
        stmt.bindString(2, entity.getTest_id());
        stmt.bindString(3, entity.getQues_id());
        stmt.bindString(4, entity.getUser_id());
        // The int widens to long for bindLong; a file_type of 2, for example, is stored as the
        // integer 2 in parameter 5.
        stmt.bindLong(5, entity.getFile_type());
        stmt.bindString(6, entity.getFile_name());
 
        String file_local_path = entity.getFile_local_path();
        if (file_local_path != null) {
            stmt.bindString(7, file_local_path);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TLocalMediaFileRelation entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getTest_id());
        stmt.bindString(3, entity.getQues_id());
        stmt.bindString(4, entity.getUser_id());
        stmt.bindLong(5, entity.getFile_type());
        stmt.bindString(6, entity.getFile_name());
 
        String file_local_path = entity.getFile_local_path();
        if (file_local_path != null) {
            stmt.bindString(7, file_local_path);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the _id column at offset is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TLocalMediaFileRelation readEntity(Cursor cursor, int offset) {
        // Argument n comes from column offset+n; file_type is read with getInt, and only
        // file_local_path is checked for NULL because the other columns are NOT NULL.
        TLocalMediaFileRelation entity = new TLocalMediaFileRelation(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // test_id
                cursor.getString(offset + 2), // ques_id
                cursor.getString(offset + 3), // user_id
                cursor.getInt(offset + 4), // file_type
                cursor.getString(offset + 5), // file_name
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // file_local_path
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TLocalMediaFileRelation entity, int offset) {
        // Overwrites every field of an existing entity using the same column mapping as the
        // constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTest_id(cursor.getString(offset + 1));
        entity.setQues_id(cursor.getString(offset + 2));
        entity.setUser_id(cursor.getString(offset + 3));
        entity.setFile_type(cursor.getInt(offset + 4));
        entity.setFile_name(cursor.getString(offset + 5));
        entity.setFile_local_path(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TLocalMediaFileRelation entity, long rowId) {
        // For an INTEGER PRIMARY KEY the insert's row id equals _id, so it becomes both the
        // entity's id and the returned key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TLocalMediaFileRelation entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TLocalMediaFileRelation entity) {
        // Needs a non-null entity; true only after an id has been assigned.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
