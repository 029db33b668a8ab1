package com.fenvatec.db;

/**
 * Base class for all database change events.
 */
public abstract class DbEvent {

    private final String name;

    /**
     * Subclasses pass the table name of the changed rows.
     */
    protected DbEvent(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
