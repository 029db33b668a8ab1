/*
 * Gives subclasses a SQLite access layer. A QueryBuilder describes each query, which runs against
 * the readable database. The resulting cursor goes to a RowMapper that turns it into one value or
 * a list. Writes use the writable database. Saves, and deletes that remove rows, post a
 * table-named SaveEvent or DeleteEvent on the default EventBus.
 */
package com.fenvatec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Base data access component.
 */
public abstract class DbHelper extends SQLiteOpenHelper {

    /**
     * Default EventBus instance, a process-wide singleton, which receives every SaveEvent and
     * DeleteEvent posted here.
     */
    private final EventBus eventBus;

    protected DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        eventBus = EventBus.getDefault();
    }

    /**
     * Runs a non-distinct query with no GROUP BY, HAVING or LIMIT; only table, columns, selection,
     * args and ordering come from the builder.
     */
    protected static Cursor queryCursor(SQLiteDatabase db, QueryBuilder builder) {
        return db.query(false, builder.table,
                builder.columns, builder.selection, builder.selectionArgs,
                null, null, builder.orderBy, null);
    }

    /**
     * Closes the cursor when it is not null. A null or empty cursor reaches the mapper as null, so
     * each mapper picks its own empty value: LongRowMapper gives 0, SingleRowMapper null,
     * ListRowMapper an empty list.
     */
    private static <T> T readFirst(Cursor cursor, RowMapper<T> mapper) {
        T result = null;
        try {
            if (cursor == null || cursor.getCount() <= 0) {
                result = mapper.map(null);
                return result;
            } else {
                // Puts the cursor on its first row; ListRowMapper reads the current row before
                // advancing and relies on this.
                cursor.moveToNext();
                result = mapper.map(cursor);
                return result;
            }
        } catch (Exception e) {
            // a failed read yields null
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private Cursor queryReadable(QueryBuilder builder) {
        return queryCursor(getReadableDatabase(), builder);
    }

    /**
     * With a nonzero id it updates the row whose _id matches and returns that id, even when no row
     * changed. With id 0 it inserts and returns the new row id, which SQLiteDatabase.insert gives
     * as -1 on failure. A null entity returns 0 and posts no event.
     */
    protected final long saveEntity(SQLiteDatabase db, String table, Entity entity) {
        long id = 0;
        if (entity != null) {

            ContentValues cv = new ContentValues();
            entity.populateValues(cv);

            try {
                if (entity.getId() != 0) {
                    db.update(table, cv, "_id = ?", new String[]{"" + entity.getId()});
                    id = entity.getId();
                } else {
                    id = db.insert(table, null, cv);
                }
            } finally {
                // Posted in finally, so listeners get a SaveEvent even when the update or insert
                // throws.
                eventBus.post(new SaveEvent(table));
            }
        }
        return id;
    }

    /**
     * Reads column 0 of the first row; an empty result yields 0.
     */
    protected final long queryLong(QueryBuilder builder) {
        return queryOne(builder, new LongRowMapper());
    }

    protected final long saveEntity(String table, Entity entity) {
        return saveEntity(getWritableDatabase(), table, entity);
    }

    /**
     * Wraps the creator so only the first row is read; an empty result gives null.
     */
    protected final <T> T queryOne(QueryBuilder builder, RowCreator<T> creator) {
        return queryOne(builder, new SingleRowCreatorMapper<T>(creator));
    }

    protected final <T> T queryOne(QueryBuilder builder, RowMapper<T> mapper) {
        return readFirst(queryReadable(builder), mapper);
    }

    protected final <T> List<T> queryList(QueryBuilder builder, ListRowMapper<T> mapper) {
        return readFirst(queryReadable(builder), mapper);
    }

    /**
     * Posts no event, unlike saveEntity and deleteRows.
     */
    protected final void updateRows(QueryBuilder builder, ContentValues cv) {
        SQLiteDatabase db = getWritableDatabase();

        db.update(builder.table, cv, builder.selection, builder.selectionArgs);
    }

    /**
     * Each argument becomes its String.valueOf form, so {5, "a"} binds as {"5", "a"}; a null array
     * binds nothing.
     */
    protected final void execRaw(String q, Object[] args) {
        SQLiteDatabase db = getWritableDatabase();

        String[] stringArgs = new String[args != null ? args.length : 0];
        for (int i = 0; i < stringArgs.length; i++) {
            stringArgs[i] = String.valueOf(args[i]);
        }

        Cursor cursor = db.rawQuery(q, stringArgs);
        // rawQuery runs lazily; moving to the first row forces the statement to execute before the
        // cursor closes, also when it fails.
        try {
            cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    protected final String queryString(QueryBuilder builder) {
        return queryOne(builder, new StringRowMapper());
    }

    /**
     * Builds one item per row with the creator and drops rows it maps to null.
     */
    protected final <T> List<T> queryList(QueryBuilder builder, RowCreator<T> creator) {
        return queryList(builder, new ListRowCreatorMapper<T>(creator));
    }

    /**
     * Reads column 0 of every row as a Long; an empty result gives an empty list.
     */
    protected final List<Long> queryLongList(QueryBuilder builder) {
        return queryList(builder, new LongListRowMapper());
    }

    /**
     * Counts matching rows with DatabaseUtils.queryNumEntries, so the builder's columns and
     * ordering are ignored.
     */
    public final long countRows(QueryBuilder builder) {
        SQLiteDatabase db = getReadableDatabase();

        return DatabaseUtils.queryNumEntries(db, builder.table,
                builder.selection, builder.selectionArgs);
    }

    /**
     * Posts a DeleteEvent only when at least one row was removed, whereas saveEntity posts on
     * every non-null entity.
     */
    protected final int deleteRows(QueryBuilder builder) {
        SQLiteDatabase db = getWritableDatabase();

        int rowsDeleted = db.delete(builder.table, builder.selection, builder.selectionArgs);
        if (rowsDeleted > 0) {
            eventBus.post(new DeleteEvent(builder.table));
        }
        return rowsDeleted;
    }
}
