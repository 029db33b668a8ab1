/*
 * Event carrying the name of a table DbHelper.saveEntity wrote to.
 */
package com.fenvatec.db;

public final class SaveEvent extends DbEvent {

    public SaveEvent(String table) {
        super(table);
    }
}
