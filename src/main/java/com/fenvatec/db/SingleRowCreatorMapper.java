/*
 * Adapts a RowCreator to SingleRowMapper so queryOne builds its result from the first row.
 */
package com.fenvatec.db;

import android.database.Cursor;

final class SingleRowCreatorMapper<T> extends SingleRowMapper<T> {

    private RowCreator<T> creator;

    SingleRowCreatorMapper(RowCreator<T> creator) {
        this.creator = creator;
    }

    @Override
    public final T readRow(Cursor c) {
        return creator.create(c);
    }

}
