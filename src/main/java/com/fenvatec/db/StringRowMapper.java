/*
 * Reads column 0 of the first row as a String.
 */
package com.fenvatec.db;

import android.database.Cursor;

final class StringRowMapper extends SingleRowMapper<String> {

    @Override
    public final String readRow(Cursor c) {
        return c.getString(0);
    }

}
