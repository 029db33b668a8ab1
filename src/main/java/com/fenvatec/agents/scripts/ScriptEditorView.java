/*
 * Builds the script editor layout, optionally filled from an existing script, and reads its two
 * text fields back. The add and change script listeners call the readers on the view this create
 * returned.
 */
package com.fenvatec.agents.scripts;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fenvatec.R;

/**
 * The name and description fields of the add and change script dialogs.
 */
public final class ScriptEditorView {

    private ScriptEditorView() {
    }

    /**
     * A null script gives empty fields.
     */
    public static View create(Script script, LayoutInflater inflater) {
        // No parent is given, so the caller attaches the view, for example as a dialog's content.
        View view = inflater.inflate(R.layout.script_editor, null);
        if (script != null) {
            ((EditText) view.findViewById(R.id.script_name)).setText(script.name);
            ((EditText) view.findViewById(R.id.script_description)).setText(script.description);
        }
        return view;
    }

    /**
     * Works on any view built by create; the field ids must match the script_editor layout.
     */
    static String getName(View view) {
        return ((EditText) view.findViewById(R.id.script_name)).getText().toString();
    }

    static String getDescription(View view) {
        return ((EditText) view.findViewById(R.id.script_description)).getText().toString();
    }
}
