package com.fenvatec.agents.calls;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Pair;

import com.fenvatec.core.provider.PatternProvider;

/**
 * The device contacts' phone entries as patterns: the "phones" path gives one row per phone
 * (_id, display_name, number, synonym). A synonym is one the user gave the name in
 * SynonymsListActivity, kept in the preferences file named after this authority.
 */
public class ContactsPatternProvider extends PatternProvider {

    private static final String AUTHORITY = "com.fenvatec.content.contacts";

    @Override
    protected String getContentAuthority() {
        return AUTHORITY;
    }

    @Override
    protected String getMatchMode(int col) {
        return "fuzzy";
    }

    /**
     * Null for another path or when the contacts can't be read.
     */
    @Override
    protected Cursor queryPatterns(Uri uri, String selection, boolean fuzzyFilter) {
        if (!"phones".equals(uri.getLastPathSegment())) {
            return null;
        }
        Cursor phones = getContext().getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER }, selection, null, null);
        if (phones == null) {
            return null;
        }
        MatrixCursor matrix = new MatrixCursor(new String[] { "_id", "display_name", "number", "synonym" });
        while (phones.moveToNext()) {
            String name = phones.getString(1);
            matrix.addRow(new Object[] { phones.getLong(0), name, phones.getString(2),
                    getContext().getSharedPreferences(AUTHORITY, Context.MODE_PRIVATE).getString(name, null) });
        }
        phones.close();
        return matrix;
    }

    /**
     * The number, and the synonym where the user gave one, else the name.
     */
    @Override
    protected Pair<String, String> readPattern(Cursor c) {
        return new Pair<String, String>(c.getString(2), c.isNull(3) ? c.getString(1) : c.getString(3));
    }
}
