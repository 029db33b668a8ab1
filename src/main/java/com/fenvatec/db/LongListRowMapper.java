/*
 * Reads column 0 of every row as a Long, for queryLongList.
 */
package com.fenvatec.db;

import android.database.Cursor;

final class LongListRowMapper extends ListRowMapper<Long> {

    @Override
    public final Long readRow(Cursor cursor) {
        return cursor.getLong(0);
    }

}
