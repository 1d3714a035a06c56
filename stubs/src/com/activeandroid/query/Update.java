/*
 * Stand-in for the ActiveAndroid ORM: starts an update, new Update(Model.class).set("col=...").
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {

    private final Class<? extends Model> table;

    public Update(Class<? extends Model> table) {
        this.table = table;
    }

    public Set set(String set) {
        return new Set(table, set);
    }
}
