/*
 * Stand-in for the ActiveAndroid ORM: the where clauses of a query, joined with AND, and their
 * "?" arguments.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

final class Where {

    private final List<String> clauses = new ArrayList<String>();
    private final List<Object> arguments = new ArrayList<Object>();

    void add(String clause, Object[] args) {
        clauses.add(clause);
        for (Object arg : args) {
            if (arg instanceof Boolean) {
                arguments.add(((Boolean) arg) ? 1L : 0L);
            } else if (arg instanceof Model) {
                arguments.add(((Model) arg).getId());
            } else {
                arguments.add(arg);
            }
        }
    }

    void appendTo(StringBuilder sql) {
        for (int i = 0; i < clauses.size(); i++) {
            sql.append(i == 0 ? " WHERE (" : " AND (").append(clauses.get(i)).append(")");
        }
    }

    Object[] getArguments() {
        return arguments.toArray();
    }

    String[] getStringArguments() {
        String[] strings = new String[arguments.size()];
        for (int i = 0; i < strings.length; i++) {
            Object arg = arguments.get(i);
            strings[i] = arg == null ? null : arg.toString();
        }
        return strings;
    }
}
