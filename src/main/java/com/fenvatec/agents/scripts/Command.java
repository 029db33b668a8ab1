package com.fenvatec.agents.scripts;

import android.content.ContentValues;

import com.fenvatec.db.Entity;

/**
 * One phrase of a script. Order is its position in the script, counted from 0.
 */
public final class Command implements Entity {

    public final long id;

    public final long scriptId;

    public int order;

    public final String text;

    public Command(long scriptId, int order, String text) {
        this(0, scriptId, order, text);
    }

    public Command(long id, long scriptId, int order, String text) {
        this.id = id;
        this.scriptId = scriptId;
        this.order = order;
        this.text = text;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void populateValues(ContentValues cv) {
        cv.put(ScriptStore.SCRIPT_ID, scriptId);
        cv.put(ScriptStore.ORDER, order);
        cv.put(ScriptStore.TEXT, text);
    }

    /**
     * The commands list shows the text.
     */
    @Override
    public String toString() {
        return text;
    }
}
