/*
 * Turns a query cursor, or null when empty, into a result.
 */
package com.fenvatec.db;

import android.database.Cursor;

public interface RowMapper<T> {

    T map(Cursor cursor);
}
