/*
 * Keeps an ignore list of program names and their package names in a SQLite table, used to spare
 * processes from being killed. One shared instance owns the helper and the open database. Every
 * query method calls open first, so the adaptor works again after close. Insertions are skipped
 * when the name is already present, so names stay unique when added through this class.
 */
package com.quaroto.memoryusageplus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class DBAdaptor implements Serializable {

    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "peakmem.db";
    private static final String IGNORE_TABLE = "ignorelist";
    public static final String COL_PRG_NAME = "program_name";
    public static final String COL_PKG_NAME = "pkg_name";
    public static final String ID = "_id";


    private static final String IGNORE_TABLE_CREATE =
            "create table if not exists " + IGNORE_TABLE + " ("
                    + ID + " integer primary key autoincrement, "
                    + COL_PRG_NAME + " text, "
                    + COL_PKG_NAME + " text"
                    + " );";


    private final Context context;

    private DBHelper dbHelper;
    private SQLiteDatabase db;
    private static final String TAG = "DBAdapter";
    private boolean open = false;
    private static DBAdaptor INSTANCE;

    private DBAdaptor(Context ctx) {
        this.context = ctx;
        dbHelper = new DBHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Process-wide single instance: the Context from the first call is kept, and later contexts
     * are ignored.
     */
    public static DBAdaptor getInstance(Context ctx) {
        if (INSTANCE == null) {
            INSTANCE = new DBAdaptor(ctx);
        }

        return INSTANCE;
    }

    /**
     * Opens once and then reuses the handle; falls back to getReadableDatabase when
     * getWritableDatabase throws SQLiteException.
     */
    public void open() {
        if (!open || db == null) {
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLiteException ex) {
                db = dbHelper.getReadableDatabase();
            }

            open = true;
        }
    }

    /**
     * Clears the flag before closing so that the next query reopens the database through open.
     */
    public void close() {
        if (open) {
            open = false;
            db.close();
        }
    }

    /**
     * Utilities are below
     */
    public ArrayList<String> getIgnoreNames() {
        open();

        // Returns every program name in the table, sorted ascending; an empty table gives an empty
        // list.
        ArrayList<String> names = new ArrayList<String>();
        Cursor c =
                db.query(false, IGNORE_TABLE, new String[] {
                        COL_PRG_NAME
                }, null
                        , null, null, null, COL_PRG_NAME + " asc", null);

        if (c.moveToFirst()) {
            do {
                names.add(c.getString(0));
            } while (c.moveToNext());
        }

        c.close();

        return names;
    }

    public boolean exists(String ignoreName) {
        open();

        boolean exists = false;
        // Counts rows whose program name equals the argument exactly; a count above zero means the
        // name is present.
        Cursor c = db.query(false, IGNORE_TABLE, new String[]{"count(*)"}, COL_PRG_NAME + " = ?", new String[]{ignoreName}, null, null, null, null);

        if (c.moveToFirst()) {
            exists = c.getInt(0) > 0;
        }

        c.close();

        return exists;
    }

    public void deleteIgnoreRowWithName(String name) {
        open();
        // Delete all rows with this program name
        db.delete(IGNORE_TABLE, COL_PRG_NAME + " = ?", new String[]{name});
    }


    public void insertIgnore(String name, String pkgName) {
        open();

        // The name acts as the key, so a second insert with the same name but a different package
        // is dropped and the first package is kept.
        if (!exists(name)) {
            //insert the record
            ContentValues vals = new ContentValues();
            vals.put(COL_PKG_NAME, pkgName);
            vals.put(COL_PRG_NAME, name);

            // insert returns the new row ID, or -1 on error, and that value is what gets logged.
            long rows = db.insert(IGNORE_TABLE, null, vals);
            Log.w(TAG, "number of rows inserted : " + rows);
        }
    }

    private static class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        // Called when no database exists in disk and the helper class needs
        // to create a new one.
        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(IGNORE_TABLE_CREATE);

        }

        // Called when there is a database version mismatch meaning that
        // the version of the database on disk needs to be upgraded to
        // the current version.
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // Log the version upgrade.
            Log.w(TAG, "Upgrade from version " + oldVersion + " to " + newVersion);

            // IGNORE_TABLE_CREATE uses "if not exists", so on upgrade an existing ignore table and
            // its rows are kept as they are.
            onCreate(db);
        }
    }
}
