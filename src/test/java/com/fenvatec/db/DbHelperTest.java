/*
 * Exercises DbHelper against a one-table SQLite schema that a test subclass defines. It covers
 * saving entities by id, the query helpers and their empty results, row deletion, and the DbEvents
 * posted on the default EventBus. Each test registers as a subscriber before it runs and
 * unregisters afterward, collecting the posted events in order.
 */
package com.fenvatec.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private final List<DbEvent> events = new ArrayList<>();
    private final Helper db = new Helper();

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this subscriber method by its onEvent name and its DbEvent parameter.
     */
    public void onEvent(DbEvent event) {
        events.add(event);
    }

    @Test
    public void insertsByIdZeroAndUpdatesOtherwise() {
        // Id 0 means a new row, so the row is inserted and its generated id returned.
        long id = db.saveEntity("items", new Item(0, "a"));
        db.saveEntity("items", new Item(0, "b"));
        // A non-zero id updates that row in place and returns the same id. Row 1 becomes "c" while
        // row 2 keeps "b".
        assertEquals(id, db.saveEntity("items", new Item(id, "c")));

        assertEquals(List.of("c", "b"), db.queryList(QueryBuilder.of("items").orderBy("_id"),
                (RowCreator<String>) c -> c.getString(1)));
        assertEquals(2, db.countRows(QueryBuilder.of("items")));
        // There is one event per save, three in all.
        assertEquals(3, events.size());
        assertTrue(events.get(0) instanceof SaveEvent);
        assertEquals("items", events.get(0).getName());
        assertEquals(4, db.getReadableDatabase().getVersion());
    }

    @Test
    public void emptyResultsMapToTheirEmptyValues() {
        // No row has id 7, so each query helper returns its empty value: null, 0 or an empty list.
        QueryBuilder none = QueryBuilder.of("items").byId(7);
        RowCreator<String> creator = c -> "row";
        assertNull(db.queryOne(none, creator));
        assertNull(db.queryString(none));
        assertEquals(0, db.queryLong(none));
        assertTrue(db.queryList(none, creator).isEmpty());
        assertTrue(db.queryLongList(none).isEmpty());
    }

    @Test
    public void deleteCountsRowsAndPostsOnlyWhenSomeWentAway() {
        db.saveEntity("items", new Item(0, "x"));
        db.saveEntity("items", new Item(0, "x"));
        db.saveEntity("items", new Item(0, "y"));
        // The three inserts got ids 1, 2 and 3. Their save events are dropped so that only
        // deletion events are counted.
        events.clear();

        // A delete that matches nothing returns 0 and posts no event.
        assertEquals(0, db.deleteRows(QueryBuilder.of("items").where("v", "z")));
        assertTrue(events.isEmpty());
        assertEquals(2, db.deleteRows(QueryBuilder.of("items").where("v", "x")));
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof DeleteEvent);
        // Only the "y" row, id 3, is left.
        assertEquals(List.of(3L), db.queryLongList(QueryBuilder.of("items").columns("_id")));
    }

    private static final class Helper extends DbHelper {

        Helper() {
            super(RuntimeEnvironment.getApplication(), null, null, 4);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, v TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static final class Item implements Entity {
        private final long id;
        private final String value;

        Item(long id, String value) {
            this.id = id;
            this.value = value;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public void populateValues(ContentValues cv) {
            // Only v is put; the id is exposed separately through getId.
            cv.put("v", value);
        }
    }
}
