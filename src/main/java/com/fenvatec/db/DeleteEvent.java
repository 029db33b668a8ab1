/*
 * Event carrying the name of a table that DbHelper deleted rows from.
 */
package com.fenvatec.db;

public final class DeleteEvent extends DbEvent {

    public DeleteEvent(String table) {
        super(table);
    }
}
