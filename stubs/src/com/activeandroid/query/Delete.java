/*
 * Stand-in for the ActiveAndroid ORM: starts a delete, new Delete().from(Model.class); without
 * a where clause it deletes every row.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
