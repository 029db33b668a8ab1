package com.fenvatec.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

/**
 * A read-only provider of patterns: rows of an id and a phrase that the matcher recognises. A
 * query of content://<authority>/... is answered by queryPatterns; fuzzyFilter is the query's
 * "fuzzy" parameter.
 */
public abstract class PatternProvider extends ContentProvider {

    protected abstract String getContentAuthority();

    /**
     * How the matcher compares the phrases of column col ("fuzzy" or "exact").
     */
    protected abstract String getMatchMode(int col);

    protected abstract Cursor queryPatterns(Uri uri, String selection, boolean fuzzyFilter);

    /**
     * The id and phrase of the cursor's current row.
     */
    protected abstract Pair<String, String> readPattern(Cursor c);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (!getContentAuthority().equals(uri.getAuthority())) {
            return null;
        }
        return queryPatterns(uri, selection, uri.getBooleanQueryParameter("fuzzy", false));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
