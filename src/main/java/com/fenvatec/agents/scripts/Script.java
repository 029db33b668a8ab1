package com.fenvatec.agents.scripts;

import android.content.ContentValues;

import com.fenvatec.db.Entity;

/**
 * A named user script; its commands are stored apart and point back to it by id.
 */
public final class Script implements Entity {

    public final long id;

    public final String name;

    public final String description;

    public Script(String name, String description) {
        this(0, name, description);
    }

    public Script(long id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void populateValues(ContentValues cv) {
        cv.put(ScriptStore.NAME, name);
        cv.put(ScriptStore.DESCRIPTION, description);
    }

    /**
     * The scripts list shows the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
