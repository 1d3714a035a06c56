/*
 * Stand-in for the ActiveAndroid ORM: starts a query, new Select().from(Model.class).
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
