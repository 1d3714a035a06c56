/*
 * Stand-in for the ActiveAndroid ORM: the SET part of an update, with where clauses (several
 * are joined with AND; values go in as "?" arguments).
 */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public final class Set {

    private final Class<? extends Model> table;
    private final String set;
    private final Where where = new Where();

    Set(Class<? extends Model> table, String set) {
        this.table = table;
        this.set = set;
    }

    public Set where(String clause) {
        where.add(clause, new Object[0]);
        return this;
    }

    public Set where(String clause, Object... args) {
        where.add(clause, args);
        return this;
    }

    public String toSql() {
        StringBuilder sql = new StringBuilder("UPDATE ")
                .append(ActiveAndroid.getTableInfo(table).getQuotedName()).append(" SET ").append(set);
        where.appendTo(sql);
        return sql.toString();
    }

    public void execute() {
        ActiveAndroid.getDatabase().execSQL(toSql(), where.getArguments());
    }
}
