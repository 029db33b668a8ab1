/*
 * Checks that the currency content provider gives each word of the currencies asset its own (ID,
 * VALUE) row, in the asset's order.
 */
package com.fenvatec.agents.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrencyPatternProviderTest {

    /** One (ID, VALUE) row per word of each line of assets/currencies, in order. */
    @Test
    public void queryGivesARowPerWord() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://com.fenvatec.content.currency"), null, null, null, null);
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            // Columns are looked up by name, so the test does not depend on their order in the
            // cursor.
            rows.add(c.getString(c.getColumnIndex("ID")) + "=" + c.getString(c.getColumnIndex("VALUE")));
        }
        c.close();
        assertEquals("USD=dollar", rows.get(0));
        assertEquals("USD=dollars", rows.get(1));
        assertTrue(rows.contains("EUR=евро"));
        // Exactly one row lies between "euro" and the Russian word, so the EUR words keep their
        // order within the line.
        assertEquals(rows.indexOf("EUR=euro") + 2, rows.indexOf("EUR=евро"));
    }
}
