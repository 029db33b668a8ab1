/*
 * Reads column 0 as a long, giving 0 with no row.
 */
package com.fenvatec.db;

import android.database.Cursor;

final class LongRowMapper implements RowMapper<Long> {

    @Override
    public final Long map(Cursor c) {
        return c != null ? c.getLong(0) : 0L;
    }

}
