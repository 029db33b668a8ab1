/*
 * Adapts a RowCreator to ListRowMapper so queryList builds each row's item with the creator.
 */
package com.fenvatec.db;

import android.database.Cursor;

final class ListRowCreatorMapper<T> extends ListRowMapper<T> {

    private RowCreator<T> creator;

    ListRowCreatorMapper(RowCreator<T> creator) {
        this.creator = creator;
    }

    @Override
    public final T readRow(Cursor cursor) {
        return creator.create(cursor);
    }

}
