/*
 * Migration runs in four passes, and each pass finishes for every given DAO before the next pass
 * starts. First every existing table is snapshotted into SQLite's per-connection temp schema. Then
 * every table is dropped, then every table is created from its DAO's generated SQL. Last, each
 * snapshot is restored into its new table by column name and then dropped. The table names are
 * resolved once, so the snapshot and restore passes pair each table with the same snapshot name.
 */
package cn.com.melvonex.ebook.db.greendaoupdatehelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Moves the tables of the given DAOs to their current schema and keeps their rows: each existing
 * table is copied into a temporary table, dropped and created anew from its DAO, and the columns
 * found in both the old and the new table are copied back. A new NOT NULL column without a
 * default gets 0 (numbers) or '' (text), so old rows still fit.
 */
public final class MigrationHelper {

    /** Logs each step of a migration when true. */
    public static boolean DEBUG = false;

    private static final String TAG = "MigrationHelper";
    private static final String TEMP_SUFFIX = "_MIGRATION_TEMP";

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // Wraps the platform database in greenDAO's StandardDatabase adapter, so both entry points
        // share one code path.
        migrate(new StandardDatabase(db), daoClasses);
    }

    @SafeVarargs
    public static void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> tables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // DaoConfig reads the table name from the DAO class's static metadata.
            tables.add(new DaoConfig(db, daoClass).tablename);
        }
        for (String table : tables) {
            copyToTemp(db, table);
        }
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // dropTable and createTable are the static methods greenDAO generates on each DAO, and
            // the boolean means ifExists or ifNotExists. Drop passes true, so a table that is
            // missing in the old schema raises no error. Create passes false, which works because
            // this pass has just dropped every table.
            callTableMethod(daoClass, "dropTable", db, true);
        }
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            callTableMethod(daoClass, "createTable", db, false);
        }
        for (String table : tables) {
            restoreFromTemp(db, table);
        }
    }

    private static void copyToTemp(Database db, String table) {
        // A table that did not exist before, such as a newly added entity, gets no snapshot.
        // restoreFromTemp then finds none and leaves the new table empty.
        if (!exists(db, "sqlite_master", table)) {
            log("no table " + table + ", nothing to keep");
            return;
        }
        String temp = table + TEMP_SUFFIX;
        // Removes a leftover snapshot with the same name on this connection, so CREATE ... AS
        // below does not fail.
        db.execSQL("DROP TABLE IF EXISTS temp.\"" + temp + "\"");
        // CREATE TABLE AS copies the rows and column names but no keys, constraints or defaults;
        // only the data is needed from the snapshot.
        db.execSQL("CREATE TEMPORARY TABLE \"" + temp + "\" AS SELECT * FROM \"" + table + "\"");
        log("copied " + table + " to " + temp);
    }

    private static void restoreFromTemp(Database db, String table) {
        String temp = table + TEMP_SUFFIX;
        if (!exists(db, "sqlite_temp_master", temp)) {
            return;
        }
        Set<String> oldColumns = new HashSet<>();
        // Column names are uppercased because SQLite matches them case-insensitively; for example,
        // an old "title" and a new "TITLE" count as the same column.
        Cursor c = db.rawQuery("PRAGMA temp.table_info(\"" + temp + "\")", null);
        try {
            while (c.moveToNext()) {
                oldColumns.add(c.getString(c.getColumnIndex("name")).toUpperCase());
            }
        } finally {
            c.close();
        }

        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        // Walks only the new table's columns, so old columns that were removed from the entity are
        // never selected.
        c = db.rawQuery("PRAGMA main.table_info(\"" + table + "\")", null);
        try {
            while (c.moveToNext()) {
                String name = c.getString(c.getColumnIndex("name"));
                String type = c.getString(c.getColumnIndex("type"));
                boolean notNull = c.getInt(c.getColumnIndex("notnull")) != 0;
                boolean hasDefault = !c.isNull(c.getColumnIndex("dflt_value"));
                String value;
                if (oldColumns.contains(name.toUpperCase())) {
                    // A kept NOT NULL column is wrapped in IFNULL so that old NULLs become the
                    // empty value of its type. For example, a NOT NULL INTEGER column "COUNT" is
                    // read as IFNULL("COUNT", 0).
                    value = notNull ? "IFNULL(\"" + name + "\", " + emptyValue(type) + ")" : "\"" + name + "\"";
                } else if (notNull && !hasDefault) {
                    // A new NOT NULL column without a default gets a constant, so the INSERT does
                    // not fail on every old row.
                    value = emptyValue(type);
                } else {
                    // A new column that is nullable or has a default stays out of the column list,
                    // and SQLite fills it with NULL or its default.
                    continue;
                }
                if (columns.length() > 0) {
                    columns.append(", ");
                    values.append(", ");
                }
                columns.append('"').append(name).append('"');
                values.append(value);
            }
        } finally {
            c.close();
        }
        // If no column qualifies, no rows are copied and the new table stays empty; the snapshot
        // is still dropped below.
        if (columns.length() > 0) {
            db.execSQL("INSERT INTO \"" + table + "\" (" + columns + ") SELECT " + values + " FROM temp.\"" + temp + "\"");
            log("restored " + table + " (" + columns + ")");
        }
        db.execSQL("DROP TABLE temp.\"" + temp + "\"");
    }

    private static boolean exists(Database db, String master, String table) {
        // master is sqlite_master for the main schema or sqlite_temp_master for snapshots. It is
        // written into the SQL, while the table name is passed as a bound argument.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + master + " WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    private static String emptyValue(String type) {
        String t = type == null ? "" : type.toUpperCase();
        // Matches SQLite's type-affinity substrings: any declared type containing INT, REAL, FLOA,
        // DOUB or NUM gets 0. Every other type, including null, empty or BLOB, gets the empty
        // string.
        if (t.contains("INT") || t.contains("REAL") || t.contains("FLOA") || t.contains("DOUB") || t.contains("NUM")) {
            return "0";
        }
        return "''";
    }

    private static void callTableMethod(Class<? extends AbstractDao<?, ?>> daoClass, String methodName, Database db, boolean flag) {
        try {
            // Looks up the static (Database, boolean) method declared on the DAO class itself;
            // invoke takes a null target because the method is static.
            Method method = daoClass.getDeclaredMethod(methodName, Database.class, boolean.class);
            method.invoke(null, db, flag);
            log(methodName + " " + daoClass.getSimpleName());
        } catch (Exception e) {
            // Any reflection or SQL failure is rethrown unchecked with the DAO's name, which stops
            // the rest of the migration.
            throw new RuntimeException(methodName + " failed for " + daoClass.getName(), e);
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
