/*
 * Stand-in for the ActiveAndroid ORM: the base class of a stored object. save() inserts the
 * object into its table, or updates its row once it has an id; delete() removes the row.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

    private Long mId;

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        this.mId = id;
    }

    public final Long save() {
        TableInfo info = ActiveAndroid.getTableInfo(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        ContentValues values = info.toValues(this);
        if (mId != null) {
            int updated = db.update(info.getQuotedName(), values, TableInfo.ID_COLUMN + "=?",
                    new String[]{mId.toString()});
            if (updated > 0) {
                return mId;
            }
            // If the update finds no row, the object is inserted again under its own id.
            // ActiveAndroid's save only updates once an id is set.
            values.put(TableInfo.ID_COLUMN, mId);
        }
        mId = db.insertOrThrow(info.getQuotedName(), null, values);
        return mId;
    }

    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = ActiveAndroid.getTableInfo(getClass());
        ActiveAndroid.getDatabase().delete(info.getQuotedName(), TableInfo.ID_COLUMN + "=?",
                new String[]{mId.toString()});
    }
}
