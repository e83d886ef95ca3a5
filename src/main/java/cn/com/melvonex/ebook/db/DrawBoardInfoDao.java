/*
 * Maps DrawBoardInfo entities to rows of the DRAW_BOARD_INFO table with greenDAO. It creates and
 * drops the table, binds entity fields to statement parameters for insert and update, and reads
 * cursor rows back into entities. Column order is fixed by the Properties ordinals 0 to 6, and the
 * SQL, the bind positions (ordinal plus one) and the cursor offsets all follow it. The long id is
 * the primary key; when it is null on insert, SQLite assigns one and updateKeyAfterInsert writes
 * it back into the entity.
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
 * DAO for table "DRAW_BOARD_INFO".
*/
public class DrawBoardInfoDao extends AbstractDao<DrawBoardInfo, Long> {

    public static final String TABLENAME = "DRAW_BOARD_INFO";

    /**
     * Properties of entity DrawBoardInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key stored in column _id; the other properties map field names
         * to upper-case column names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Test_id = new Property(1, String.class, "test_id", false, "TEST_ID");
        public final static Property Ques_id = new Property(2, String.class, "ques_id", false, "QUES_ID");
        public final static Property User_id = new Property(3, String.class, "user_id", false, "USER_ID");
        public final static Property Token = new Property(4, String.class, "token", false, "TOKEN");
        public final static Property Create_time = new Property(5, String.class, "create_time", false, "CREATE_TIME");
        public final static Property Draw_list_bean = new Property(6, String.class, "draw_list_bean", false, "DRAW_LIST_BEAN");
    }


    public DrawBoardInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DrawBoardInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Five text columns are NOT NULL; only DRAW_LIST_BEAN may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DRAW_BOARD_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TEST_ID\" TEXT NOT NULL ," + // 1: test_id
                "\"QUES_ID\" TEXT NOT NULL ," + // 2: ques_id
                "\"USER_ID\" TEXT NOT NULL ," + // 3: user_id
                "\"TOKEN\" TEXT NOT NULL ," + // 4: token
                "\"CREATE_TIME\" TEXT NOT NULL ," + // 5: create_time
                "\"DRAW_LIST_BEAN\" TEXT);"); // 6: draw_list_bean
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DRAW_BOARD_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DrawBoardInfo entity) {
        // Clearing first means a skipped optional parameter is NULL rather than the value left
        // from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are one-based, so property 0 binds at 1. A null id leaves it unbound,
            // which inserts NULL and lets AUTOINCREMENT pick the key.
            stmt.bindLong(1, id);
        }
        // These five fields are bound without null checks, matching the NOT NULL columns, so
        // callers must set them before saving.
        stmt.bindString(2, entity.getTest_id());
        stmt.bindString(3, entity.getQues_id());
        stmt.bindString(4, entity.getUser_id());
        stmt.bindString(5, entity.getToken());
        stmt.bindString(6, entity.getCreate_time());
 
        String draw_list_bean = entity.getDraw_list_bean();
        if (draw_list_bean != null) {
            stmt.bindString(7, draw_list_bean);
        }
    }

    /**
     * Same binding as the overload above but for a plain Android SQLiteStatement; the two must
     * stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DrawBoardInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Android's bindString rejects null with IllegalArgumentException, so a missing required
        // field fails here before any SQL runs.
        stmt.bindString(2, entity.getTest_id());
        stmt.bindString(3, entity.getQues_id());
        stmt.bindString(4, entity.getUser_id());
        stmt.bindString(5, entity.getToken());
        stmt.bindString(6, entity.getCreate_time());
 
        String draw_list_bean = entity.getDraw_list_bean();
        if (draw_list_bean != null) {
            stmt.bindString(7, draw_list_bean);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row: 0 for a plain query,
        // later when the row also holds other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DrawBoardInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, e.g. with offset 3 the id is read from column 3 and
        // draw_list_bean from column 9.
        DrawBoardInfo entity = new DrawBoardInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // test_id
            cursor.getString(offset + 2), // ques_id
            cursor.getString(offset + 3), // user_id
            cursor.getString(offset + 4), // token
            cursor.getString(offset + 5), // create_time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // draw_list_bean
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DrawBoardInfo entity, int offset) {
        // Same reads as above, but written into an existing entity instead of a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTest_id(cursor.getString(offset + 1));
        entity.setQues_id(cursor.getString(offset + 2));
        entity.setUser_id(cursor.getString(offset + 3));
        entity.setToken(cursor.getString(offset + 4));
        entity.setCreate_time(cursor.getString(offset + 5));
        entity.setDraw_list_bean(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DrawBoardInfo entity, long rowId) {
        // rowId is the key SQLite assigned; storing it lets later update or delete calls find the
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DrawBoardInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DrawBoardInfo entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update calls write changed fields back to the row.
        return true;
    }
    

}
