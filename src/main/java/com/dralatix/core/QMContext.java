/*
 * Opens the event's SQLite database, named after the app id, and creates its tables from the raw
 * schema resource. The helper is built at once, but the file is first opened when getDatabase is
 * called, and onCreate runs only then, when no database exists yet.
 */
package com.dralatix.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dralatix.ptc17.R;

import java.util.Scanner;

/**
 * The event's running context: the application and the event's database, created from the schema
 * that ships in res/raw/schema.sql.
 */
public class QMContext {

    private final Context mContext;
    private final SQLiteOpenHelper mDatabaseHelper;

    public QMContext(Context context, String appId) {
        mContext = context.getApplicationContext();
        mDatabaseHelper = new SQLiteOpenHelper(mContext, appId + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The schema is cut at every semicolon, so no statement may hold a semicolon of
                // its own; blank pieces, such as the one after the last statement, are skipped.
                Scanner schema = new Scanner(mContext.getResources().openRawResource(R.raw.schema), "UTF-8").useDelimiter(";");
                while (schema.hasNext()) {
                    String statement = schema.next().trim();
                    if (!statement.isEmpty()) {
                        db.execSQL(statement);
                    }
                }
                schema.close();
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteDatabase getDatabase() {
        // Returns the same open database on later calls, so callers must not close it.
        return mDatabaseHelper.getWritableDatabase();
    }
}
