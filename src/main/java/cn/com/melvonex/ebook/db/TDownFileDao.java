/*
 * Maps TDownFile objects to rows of the TDOWN_FILE SQLite table for greenDAO. Properties fixes
 * each field's ordinal and column, createTable and dropTable manage the schema, and the
 * bindValues, readKey and readEntity overrides convert between entity and row. Property ordinal n,
 * bind index n+1 and cursor column offset+n all name the same column, so the CREATE statement,
 * Properties, bind calls and cursor reads must change together. On insert a null id is left
 * unbound, SQLite assigns one, and updateKeyAfterInsert writes it back into the entity.
 */
package cn.com.melvonex.ebook.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TDownFileDao extends AbstractDao<TDownFile, Long> {

    public static final String TABLENAME = "TDOWN_FILE";

    /**
     * Properties of entity TDownFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Filename = new Property(1, String.class, "filename", false, "FILENAME");
        public final static Property File_size = new Property(2, String.class, "file_size", false, "FILE_SIZE");
        public final static Property Lesson_name = new Property(3, String.class, "lesson_name", false, "LESSON_NAME");
        public final static Property File_type = new Property(4, String.class, "file_type", false, "FILE_TYPE");
        public final static Property Src = new Property(5, String.class, "src", false, "SRC");
        public final static Property Created_time = new Property(6, String.class, "created_time", false, "CREATED_TIME");
        public final static Property Host_name = new Property(7, String.class, "host_name", false, "HOST_NAME");
        public final static Property Host_filename = new Property(8, String.class, "host_filename", false, "HOST_FILENAME");
    }


    public TDownFileDao(DaoConfig config) {
        super(config);
    }

    public TDownFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so a second call
        // on an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns are listed in ordinal order 0 to 8; AUTOINCREMENT on _id lets SQLite pick a new
        // key when none is bound, and FILENAME is the only column declared NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TDOWN_FILE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILENAME\" TEXT NOT NULL ," + // 1: filename
                "\"FILE_SIZE\" TEXT," + // 2: file_size
                "\"LESSON_NAME\" TEXT," + // 3: lesson_name
                "\"FILE_TYPE\" TEXT," + // 4: file_type
                "\"SRC\" TEXT," + // 5: src
                "\"CREATED_TIME\" TEXT," + // 6: created_time
                "\"HOST_NAME\" TEXT," + // 7: host_name
                "\"HOST_FILENAME\" TEXT);"); // 8: host_filename
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS so dropping a table that is absent does not raise an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TDOWN_FILE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TDownFile entity) {
        // Clearing first makes any parameter skipped below bind as NULL rather than keep a value
        // left from an earlier entity on the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite assigns the next key; an id that
        // is set is written as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check because FILENAME is NOT NULL; the entity's filename must be
        // set before it is inserted or updated.
        stmt.bindString(2, entity.getFilename());

        // Bind indices are the ordinal plus one because SQLite parameters start at 1: file_size
        // has ordinal 2 and goes to parameter 3.
        String file_size = entity.getFile_size();
        if (file_size != null) {
            stmt.bindString(3, file_size);
        }
 
        String lesson_name = entity.getLesson_name();
        if (lesson_name != null) {
            stmt.bindString(4, lesson_name);
        }
 
        String file_type = entity.getFile_type();
        if (file_type != null) {
            stmt.bindString(5, file_type);
        }
 
        String src = entity.getSrc();
        if (src != null) {
            stmt.bindString(6, src);
        }
 
        String created_time = entity.getCreated_time();
        if (created_time != null) {
            stmt.bindString(7, created_time);
        }
 
        String host_name = entity.getHost_name();
        if (host_name != null) {
            stmt.bindString(8, host_name);
        }
 
        String host_filename = entity.getHost_filename();
        if (host_filename != null) {
            stmt.bindString(9, host_filename);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TDownFile entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getFilename());
 
        String file_size = entity.getFile_size();
        if (file_size != null) {
            stmt.bindString(3, file_size);
        }
 
        String lesson_name = entity.getLesson_name();
        if (lesson_name != null) {
            stmt.bindString(4, lesson_name);
        }
 
        String file_type = entity.getFile_type();
        if (file_type != null) {
            stmt.bindString(5, file_type);
        }
 
        String src = entity.getSrc();
        if (src != null) {
            stmt.bindString(6, src);
        }
 
        String created_time = entity.getCreated_time();
        if (created_time != null) {
            stmt.bindString(7, created_time);
        }
 
        String host_name = entity.getHost_name();
        if (host_name != null) {
            stmt.bindString(8, host_name);
        }
 
        String host_filename = entity.getHost_filename();
        if (host_filename != null) {
            stmt.bindString(9, host_filename);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; offset is where this entity's columns begin in the row, so
        // with offset 0 the id comes from column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TDownFile readEntity(Cursor cursor, int offset) {
        // Column offset+n feeds constructor argument n, so the argument order must match the
        // Properties ordinals; with offset 3, for example, filename is read from column 4. NULL
        // text columns become null fields.
        TDownFile entity = new TDownFile(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // filename
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // file_size
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lesson_name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // file_type
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // src
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // created_time
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // host_name
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // host_filename
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TDownFile entity, int offset) {
        // Fills an existing entity in place with the same column mapping as the constructor-based
        // readEntity, overwriting every field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // FILENAME is read without an isNull check, relying on its NOT NULL constraint.
        entity.setFilename(cursor.getString(offset + 1));
        entity.setFile_size(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLesson_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFile_type(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSrc(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreated_time(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHost_name(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHost_filename(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TDownFile entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the SQLite rowid is the _id value, so the row id from
        // the insert becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TDownFile entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TDownFile entity) {
        // Expects a non-null entity; true once an id has been set by the caller or by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class the entity's fields may be changed in place, which
        // matches the setters used by readEntity and updateKeyAfterInsert.
        return true;
    }
    
}
