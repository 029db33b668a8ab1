/*
 * When the button is clicked, passes the dialog's text, as typed, to the script activity's
 * updateCommand; no command id travels with it.
 */
package com.fenvatec.agents.scripts;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Saves the text edited in the edit command dialog.
 */
final class EditCommandListener implements DialogInterface.OnClickListener {

    private final ScriptActivity activity;
    private final EditText editText;

    EditCommandListener(ScriptActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.updateCommand(editText.getText().toString());
    }
}
