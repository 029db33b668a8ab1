/*
 * Turns a cursor already on its first row into a list, calling readRow once per row until
 * moveToNext fails, and skipping null items. A null cursor, which readFirst passes for an empty
 * result, gives an immutable empty list.
 */
package com.fenvatec.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ListRowMapper<T> implements RowMapper<List<T>> {

    @Override
    public final List<T> map(Cursor c) {
        List<T> result;
        if (c == null) {
            result = Collections.emptyList();
        } else {
            result = new ArrayList<T>(c.getCount());
            do {
                T item = readRow(c);
                if (item != null) {
                    result.add(item);
                }
            } while (c.moveToNext());
        }
        return result;
    }

    public abstract T readRow(Cursor cursor);
}
