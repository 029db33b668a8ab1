/*
 * Holds the parts of one query, which DbHelper reads straight from the package-private fields.
 * Only one equality condition is kept: each where or byId call replaces the previous selection and
 * args. For example, where("name", 5) gives selection "name = ?" with args {"5"}. orderBy sorts by
 * a single field ascending.
 */
package com.fenvatec.db;

public final class QueryBuilder {

    String table, selection, orderBy;

    String[] columns, selectionArgs;

    private QueryBuilder(String table) {
        this.table = table;
    }

    public static QueryBuilder of(String table) {
        return new QueryBuilder(table);
    }

    private QueryBuilder setArgs(Object... args) {
        selectionArgs = new String[1];
        for (int i = 0; i < selectionArgs.length; i++) {
            Object o = args[i];
            selectionArgs[i] = String.valueOf(o);
        }
        return this;
    }

    public final QueryBuilder byId(long id) {
        return where("_id", id);
    }

    public final QueryBuilder where(String keyCriteria, Object arg) {
        selection = keyCriteria + " = ?";
        return setArgs(arg);
    }

    public final QueryBuilder columns(String... columns) {
        this.columns = columns;
        return this;
    }

    public final QueryBuilder orderBy(String field) {
        orderBy = field + " ASC";
        return this;
    }
}
