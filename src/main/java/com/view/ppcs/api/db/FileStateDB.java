/*
 * One integer state is kept per file name in SQLite. addFile writes or overwrites a row,
 * updateFileState changes only rows already stored, and getFileState reads a state back, giving -1
 * for names never stored.
 */
package com.view.ppcs.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download state of card files by name (SQLite): -1000 once downloaded.
 */
public class FileStateDB extends SQLiteOpenHelper {

    public FileStateDB(Context context) {
        super(context.getApplicationContext(), "file_state.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE file_state (name TEXT PRIMARY KEY, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addFile(String name, int state) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("state", state);
        // CONFLICT_REPLACE makes a second add of the same name replace its state instead of
        // failing on the primary key.
        getWritableDatabase().insertWithOnConflict("file_state", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored state, or -1 (not downloaded) for a file never stored. */
    public int getFileState(String name) {
        Cursor c = getReadableDatabase().query("file_state", new String[]{"state"}, "name = ?", new String[]{name},
                null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    public void updateFileState(String name, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // Unlike addFile, this writes nothing when the name has no row yet, so a later
        // getFileState still returns -1.
        getWritableDatabase().update("file_state", values, "name = ?", new String[]{name});
    }
}
