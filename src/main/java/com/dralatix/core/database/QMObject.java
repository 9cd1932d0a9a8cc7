package com.dralatix.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dralatix.core.QMContext;

/**
 * One row of an event table. An object that no row was found for does not exist until saved.
 */
public class QMObject {

    protected final QMContext qmContext;
    private final String mTable;
    private final ContentValues mValues = new ContentValues();
    private boolean mExists;

    public QMObject(QMContext qmContext, String table) {
        this.qmContext = qmContext;
        mTable = table;
    }

    public void load(Cursor cursor) {
        DatabaseUtils.cursorRowToContentValues(cursor, mValues);
        mExists = true;
    }

    protected String getString(String column) {
        return mValues.getAsString(column);
    }

    protected void set(String column, String value) {
        mValues.put(column, value);
    }

    public boolean exists() {
        return mExists;
    }

    public void save() {
        qmContext.getDatabase().insertWithOnConflict(mTable, null, mValues, SQLiteDatabase.CONFLICT_REPLACE);
        mExists = true;
    }

    /** releases the row's values; the object is no longer usable afterwards */
    public void invalidate() {
        mValues.clear();
        mExists = false;
    }
}
