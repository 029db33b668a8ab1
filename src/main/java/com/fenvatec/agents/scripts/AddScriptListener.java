/*
 * On the dialog button, reads the name and description from the view built by ScriptEditorView and
 * asks the scripts activity to create the script.
 */
package com.fenvatec.agents.scripts;

import android.content.DialogInterface;
import android.view.View;

/**
 * Creates the script typed into the add script dialog.
 */
final class AddScriptListener implements DialogInterface.OnClickListener {

    private final ScriptsActivity activity;
    private final View view;

    AddScriptListener(ScriptsActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both fields are passed as typed, even when empty.
        activity.createScript(ScriptEditorView.getName(view), ScriptEditorView.getDescription(view));
    }
}
