/*
 * Stand-in for the ActiveAndroid ORM: maps a field of a Model to a column of its table.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * This is required here, unlike ActiveAndroid, where it defaults to the field's name.
     */
    String name();
}
