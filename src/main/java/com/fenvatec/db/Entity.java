/*
 * Row that DbHelper.saveEntity writes: id 0 inserts, others update.
 */
package com.fenvatec.db;

import android.content.ContentValues;

public interface Entity {

    long getId();

    void populateValues(ContentValues cv);
}
