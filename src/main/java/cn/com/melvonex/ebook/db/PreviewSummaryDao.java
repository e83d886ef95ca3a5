/*
 * Maps PreviewSummary objects to rows of PREVIEW_SUMMARY for greenDAO's AbstractDao, which calls
 * these overrides when it inserts, updates, loads or refreshes entities. createTable builds the
 * table. bindValues copies fields into statement parameters 1 to 4, readKey and the readEntity
 * methods copy cursor columns back, and updateKeyAfterInsert stores the new row id. The Properties
 * ordinals, the createTable column list, the bind indexes and the cursor offsets all share one
 * order, so a column added or moved must change in every one of them.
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
 * DAO for table "PREVIEW_SUMMARY".
*/
public class PreviewSummaryDao extends AbstractDao<PreviewSummary, Long> {

    public static final String TABLENAME = "PREVIEW_SUMMARY";

    /**
     * Properties of entity PreviewSummary.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark _id as the primary key; each ordinal plus one is that
         * column's bind index in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ques_id = new Property(1, String.class, "ques_id", false, "QUES_ID");
        public final static Property User_id = new Property(2, String.class, "user_id", false, "USER_ID");
        public final static Property Ques_cotent = new Property(3, String.class, "ques_cotent", false, "QUES_COTENT");
    }


    public PreviewSummaryDao(DaoConfig config) {
        super(config);
    }
    
    public PreviewSummaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this against a database that already has the table does
        // nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PREVIEW_SUMMARY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"QUES_ID\" TEXT ," + // 1: ques_id
                "\"USER_ID\" TEXT ," + // 2: user_id
                "\"QUES_COTENT\" TEXT);"); // 3: ques_cotent
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PREVIEW_SUMMARY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PreviewSummary entity) {
        // Clearing first makes every field skipped below a SQL NULL rather than a value left over
        // from an earlier use of this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite's INTEGER PRIMARY KEY
        // AUTOINCREMENT assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ques_id = entity.getQues_id();
        if (ques_id != null) {
            stmt.bindString(2, ques_id);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(3, user_id);
        }
 
        String ques_cotent = entity.getQues_cotent();
        if (ques_cotent != null) {
            stmt.bindString(4, ques_cotent);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PreviewSummary entity) {
        // Same binding as the DatabaseStatement overload, for Android's SQLiteStatement; the two
        // bodies must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ques_id = entity.getQues_id();
        if (ques_id != null) {
            stmt.bindString(2, ques_id);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(3, user_id);
        }
 
        String ques_cotent = entity.getQues_cotent();
        if (ques_cotent != null) {
            stmt.bindString(4, ques_cotent);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin: id sits at offset and
        // ques_cotent at offset + 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PreviewSummary readEntity(Cursor cursor, int offset) {
        PreviewSummary entity = new PreviewSummary( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ques_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // ques_cotent
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PreviewSummary entity, int offset) {
        // Every field is overwritten, nulls included, so a refreshed entity keeps nothing from its
        // earlier state.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQues_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQues_cotent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PreviewSummary entity, long rowId) {
        // rowId comes from the insert. The first insert into an empty table gives 1, and storing
        // it on the entity lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PreviewSummary entity) {
        // Unlike hasKey below, this accepts a null entity and returns null for it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PreviewSummary entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that existing entities may be filled in place through the
        // three-argument readEntity.
        return true;
    }
    
}
