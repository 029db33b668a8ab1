/*
 * On the dialog button, reads the edited name and description from the ScriptEditorView fields and
 * passes them to the script activity's update.
 */
package com.fenvatec.agents.scripts;

import android.content.DialogInterface;
import android.view.View;

/**
 * Saves the name and description edited in the change script dialog.
 */
final class ChangeScriptListener implements DialogInterface.OnClickListener {

    private final ScriptActivity activity;
    private final View view;

    ChangeScriptListener(ScriptActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both values go on unchecked, so an empty name reaches updateScript as it is.
        activity.updateScript(ScriptEditorView.getName(view), ScriptEditorView.getDescription(view));
    }
}
