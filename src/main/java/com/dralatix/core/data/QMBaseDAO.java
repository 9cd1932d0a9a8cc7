package com.dralatix.core.data;

import android.database.Cursor;

import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMObject;

/**
 * Reads the rows of one event table as objects of type T.
 */
public abstract class QMBaseDAO<T extends QMObject> {

    protected final QMContext qmContext;
    private final String mTable;
    private final String mIdColumn;

    protected QMBaseDAO(QMContext qmContext, String table, String idColumn) {
        this.qmContext = qmContext;
        mTable = table;
        mIdColumn = idColumn;
    }

    /** an empty object of this table, which exists once loaded or saved */
    protected abstract T newObject();

    /** every row, in stored order, with the _id column that list adapters need */
    public Cursor getListingData() {
        return qmContext.getDatabase().query(mTable, new String[]{"rowid AS _id", "*"}, null, null, null, null, "rowid");
    }

    public T init(Cursor cursor) {
        T object = newObject();
        object.load(cursor);
        return object;
    }

    public T init(Cursor cursor, int position) {
        cursor.moveToPosition(position);
        return init(cursor);
    }

    public T init(String id) {
        return first(mIdColumn + "=?", id);
    }

    /** the first row matching the selection, or an object that does not exist */
    protected T first(String selection, String... selectionArgs) {
        Cursor cursor = qmContext.getDatabase().query(mTable, null, selection, selectionArgs, null, null, "rowid");
        try {
            return cursor.moveToFirst() ? init(cursor) : newObject();
        } finally {
            cursor.close();
        }
    }
}
