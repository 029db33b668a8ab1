/*
 * Builds one object from the cursor's current row, for DbHelper queries.
 */
package com.fenvatec.db;

import android.database.Cursor;

public interface RowCreator<T> {

    T create(Cursor cursor);
}
