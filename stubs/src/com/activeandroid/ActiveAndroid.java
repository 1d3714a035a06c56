/*
 * Stand-in for the ActiveAndroid ORM: a small ORM over SQLite. initialize opens the database;
 * each Model class gets its table (CREATE TABLE IF NOT EXISTS, from its @Table and @Column
 * annotations) the first time it is used.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public final class ActiveAndroid {

    private static SQLiteOpenHelper openHelper;
    private static final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();

    private ActiveAndroid() {
    }

    /**
     * Calling this again closes the old database and opens a new one. ActiveAndroid instead
     * ignores a second initialize.
     */
    public static synchronized void initialize(Context context, String databaseName, int databaseVersion) {
        if (openHelper != null) {
            openHelper.close();
        }
        tables.clear();
        openHelper = new SQLiteOpenHelper(context.getApplicationContext(), databaseName, null, databaseVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are made when their model is first used
            }

            // A version change does nothing here, unlike ActiveAndroid, which runs its migration
            // scripts on upgrade.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (openHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize has not been called");
        }
        return openHelper.getWritableDatabase();
    }

    /** The mapping of a model class; its table is created on the first call. */
    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = tables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            getDatabase().execSQL(info.createTableSql());
            tables.put(type, info);
        }
        return info;
    }
}
