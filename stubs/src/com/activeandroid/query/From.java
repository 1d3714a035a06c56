/*
 * Stand-in for the ActiveAndroid ORM: the table part of a select or delete, with where clauses
 * (several are joined with AND; values go in as "?" arguments) and an order.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {

    private final Class<? extends Model> table;
    private final boolean delete;
    private final Where where = new Where();
    private String orderBy;

    From(Class<? extends Model> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public From where(String clause) {
        where.add(clause, new Object[0]);
        return this;
    }

    public From where(String clause, Object... args) {
        where.add(clause, args);
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public String toSql() {
        return toSql(false);
    }

    private String toSql(boolean single) {
        TableInfo info = ActiveAndroid.getTableInfo(table);
        StringBuilder sql = new StringBuilder(delete ? "DELETE FROM " : "SELECT * FROM ")
                .append(info.getQuotedName());
        where.appendTo(sql);
        if (!delete) {
            if (orderBy != null) {
                sql.append(" ORDER BY ").append(orderBy);
            }
            if (single) {
                sql.append(" LIMIT 1");
            }
        }
        return sql.toString();
    }

    /** The rows found, or for a delete, an empty list after deleting. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> result = new ArrayList<T>();
        if (delete) {
            ActiveAndroid.getDatabase().execSQL(toSql(false), where.getArguments());
            // A delete returns an empty list here, whereas ActiveAndroid's execute returns null
            // for a delete.
            return result;
        }
        TableInfo info = ActiveAndroid.getTableInfo(table);
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(toSql(false), where.getStringArguments());
        try {
            while (cursor.moveToNext()) {
                result.add((T) info.load(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The first row found or null; for a delete, null after deleting. */
    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        if (delete) {
            ActiveAndroid.getDatabase().execSQL(toSql(false), where.getArguments());
            return null;
        }
        TableInfo info = ActiveAndroid.getTableInfo(table);
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(toSql(true), where.getStringArguments());
        try {
            return cursor.moveToFirst() ? (T) info.load(cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
