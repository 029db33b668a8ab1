/*
 * Reads only the current row via readRow; a null cursor gives null.
 */
package com.fenvatec.db;

import android.database.Cursor;

public abstract class SingleRowMapper<T> implements RowMapper<T> {

    @Override
    public final T map(Cursor c) {
        return c == null ? null : readRow(c);
    }

    public abstract T readRow(Cursor c);
}
