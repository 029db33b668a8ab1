/*
 * Supplies fuzzy-match patterns for the currency content authority by reading the bundled
 * "currencies" asset into an in-memory cursor. queryPatterns expands each line into one (ID,
 * VALUE) row per word, and readPattern turns a row back into an id/value pair. The uri, selection
 * and fuzzyFilter arguments are not used.
 */
package com.fenvatec.agents.search;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Pair;

import com.fenvatec.core.provider.PatternProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;

public class CurrencyPatternProvider extends PatternProvider {

	@Override
	protected String getContentAuthority() {
		return "com.fenvatec.content.currency";
	}

	@Override
	protected String getMatchMode(int col) {
		// Every column is matched fuzzily whatever col is.
		return "fuzzy";
	}

	@Override
	protected Cursor queryPatterns(Uri uri, String selection,
			boolean fuzzyFilter) {

		MatrixCursor matrix = null;

		try {
			InputStream is;
			AssetManager am = getContext().getAssets();

			is = am.open("currencies");

			matrix = new MatrixCursor(new String[] { "ID", "VALUE" });
			LineIterator li = IOUtils.lineIterator(new InputStreamReader(is));

			// each line: id followed by comma-separated words
			while (li.hasNext()) {
				String line = li.next();
				// For example, a line "X,a, b" gives the rows (X, a) and (X, b). Only the words
				// are trimmed, not the id. A line with no comma adds no row.
				String[] values = line.split(",");
				String id = values[0];
				for (int i = 1; i < values.length; i++) {
					String words = values[i].trim();
					matrix.addRow(new Object[] { id, words });
				}
			}

			is.close();

		} catch (IOException e) {
			e.printStackTrace();
			// A read failure returns null rather than a partly filled cursor.
			matrix = null;
		}

		return matrix;
	}

	@Override
	protected Pair<String, String> readPattern(Cursor c) {
		// Column 0 is ID and column 1 is VALUE, in the order set when the cursor was built.
		return new Pair<String, String>(c.getString(0), c.getString(1));
	}
}
