/*
 * Maps TResourceSummary objects to rows of the TRESOURCE_SUMMARY SQLite table through greenDAO's
 * AbstractDao, keyed by a Long _id. createTable and dropTable manage the schema. The two
 * bindValues overloads copy an entity's fields into a prepared statement by position for writes.
 * The readEntity and readKey methods rebuild objects from cursor columns starting at a given
 * offset. Column order ties them together: Properties ordinal n is createTable's column n,
 * statement parameter n + 1 and cursor column offset + n, and after an insert updateKeyAfterInsert
 * copies the new row id back into the entity.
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
 * DAO for table "TRESOURCE_SUMMARY".
*/
public class TResourceSummaryDao extends AbstractDao<TResourceSummary, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable, since both build their
     * SQL from a literal rather than from this constant.
     */
    public static final String TABLENAME = "TRESOURCE_SUMMARY";

    /**
     * Properties of entity TResourceSummary.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds an ordinal, a Java type, a field name, a primary-key flag and a
         * column name; only Id is flagged as the key, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, String.class, "user_id", false, "USER_ID");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
        public final static Property Ques_id = new Property(3, String.class, "ques_id", false, "QUES_ID");
        /**
         * Question_type uses primitive int, so unlike the String properties it can never be null
         * in the entity; createTable matches this with a NOT NULL column.
         */
        public final static Property Question_type = new Property(4, int.class, "question_type", false, "QUESTION_TYPE");
        public final static Property Ques_name = new Property(5, String.class, "ques_name", false, "QUES_NAME");
        public final static Property Ques_rate = new Property(6, String.class, "ques_rate", false, "QUES_RATE");
        public final static Property Subject_type = new Property(7, String.class, "subject_type", false, "SUBJECT_TYPE");
        public final static Property Subject_name = new Property(8, String.class, "subject_name", false, "SUBJECT_NAME");
        public final static Property Create_time = new Property(9, String.class, "create_time", false, "CREATE_TIME");
        /**
         * Ques_cotent is ordinal 10, so it is bound as parameter 11 and read from cursor column
         * offset + 10; a new column must take the next ordinal and be added in step to
         * createTable, both bindValues overloads and both readEntity methods.
         */
        public final static Property Ques_cotent = new Property(10, String.class, "ques_cotent", false, "QUES_COTENT");
    }


    public TResourceSummaryDao(DaoConfig config) {
        super(config);
    }
    
    public TResourceSummaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so a repeat call
        // on an existing table does nothing; with false, SQLite reports an error if the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which makes it the SQLite rowid, so a row inserted
        // with a NULL _id gets a fresh id that updateKeyAfterInsert then copies into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"TRESOURCE_SUMMARY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT ," + // 1: user_id
                "\"TOKEN\" TEXT ," + // 2: token
                "\"QUES_ID\" TEXT ," + // 3: ques_id
                "\"QUESTION_TYPE\" INTEGER NOT NULL ," + // 4: question_type
                "\"QUES_NAME\" TEXT ," + // 5: ques_name
                "\"QUES_RATE\" TEXT ," + // 6: ques_rate
                "\"SUBJECT_TYPE\" TEXT ," + // 7: subject_type
                "\"SUBJECT_NAME\" TEXT ," + // 8: subject_name
                "\"CREATE_TIME\" TEXT ," + // 9: create_time
                "\"QUES_COTENT\" TEXT);"); // 10: ques_cotent
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite reports an error when the table is missing; either way, all
        // stored rows are lost once the drop succeeds.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRESOURCE_SUMMARY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TResourceSummary entity) {
        // Cleared first because a prepared statement can be reused for many entities; a parameter
        // skipped below for a null field is then NULL, not the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound and therefore NULL, which lets SQLite assign the
        // key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(2, user_id);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }
 
        String ques_id = entity.getQues_id();
        if (ques_id != null) {
            stmt.bindString(4, ques_id);
        }
        // Bound unconditionally because the int getter cannot yield null, which keeps the NOT NULL
        // column satisfied.
        stmt.bindLong(5, entity.getQuestion_type());
 
        String ques_name = entity.getQues_name();
        if (ques_name != null) {
            stmt.bindString(6, ques_name);
        }
 
        String ques_rate = entity.getQues_rate();
        if (ques_rate != null) {
            stmt.bindString(7, ques_rate);
        }
 
        String subject_type = entity.getSubject_type();
        if (subject_type != null) {
            stmt.bindString(8, subject_type);
        }
 
        String subject_name = entity.getSubject_name();
        if (subject_name != null) {
            stmt.bindString(9, subject_name);
        }
 
        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(10, create_time);
        }
 
        String ques_cotent = entity.getQues_cotent();
        if (ques_cotent != null) {
            stmt.bindString(11, ques_cotent);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but for Android's SQLiteStatement.
     * The base class calls whichever one matches the statement it holds, so the two must stay
     * identical or stored rows would differ by path.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TResourceSummary entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(2, user_id);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }
 
        String ques_id = entity.getQues_id();
        if (ques_id != null) {
            stmt.bindString(4, ques_id);
        }
        stmt.bindLong(5, entity.getQuestion_type());
 
        String ques_name = entity.getQues_name();
        if (ques_name != null) {
            stmt.bindString(6, ques_name);
        }
 
        String ques_rate = entity.getQues_rate();
        if (ques_rate != null) {
            stmt.bindString(7, ques_rate);
        }
 
        String subject_type = entity.getSubject_type();
        if (subject_type != null) {
            stmt.bindString(8, subject_type);
        }
 
        String subject_name = entity.getSubject_name();
        if (subject_name != null) {
            stmt.bindString(9, subject_name);
        }
 
        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(10, create_time);
        }
 
        String ques_cotent = entity.getQues_cotent();
        if (ques_cotent != null) {
            stmt.bindString(11, ques_cotent);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at position offset + 0; for example, offset 4 reads _id from
        // cursor column 4, for when this table's columns do not start at column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TResourceSummary readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which is also the column order; each
        // nullable column is tested with isNull first so that SQL NULL becomes Java null.
        TResourceSummary entity = new TResourceSummary( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // token
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ques_id
            cursor.getInt(offset + 4), // question_type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ques_name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ques_rate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // subject_type
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // subject_name
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // create_time
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // ques_cotent
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TResourceSummary entity, int offset) {
        // Refills an existing object instead of creating one and sets every field, including id,
        // so nothing from the object's earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQues_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Read without an isNull check, relying on the NOT NULL constraint from createTable.
        entity.setQuestion_type(cursor.getInt(offset + 4));
        entity.setQues_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setQues_rate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSubject_type(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSubject_name(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreate_time(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setQues_cotent(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TResourceSummary entity, long rowId) {
        // rowId is what SQLite returned for the insert; since _id is the rowid, it is the new
        // primary key, and storing it lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TResourceSummary entity) {
        // Tolerates a null entity by returning null, whereas hasKey below requires a non-null
        // entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TResourceSummary entity) {
        // True once the entity has been inserted or loaded with an id; a new object built without
        // an id reports false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports to AbstractDao that rows of this entity type may be updated after insert.
        return true;
    }
    
}
