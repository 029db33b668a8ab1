/*
 * When the button is clicked, reads the dialog's text field and passes its contents to the script
 * activity as a new command.
 */
package com.fenvatec.agents.scripts;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Adds the command typed into the add command dialog.
 */
final class AddCommandListener implements DialogInterface.OnClickListener {

    private final ScriptActivity activity;
    private final EditText editText;

    AddCommandListener(ScriptActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text goes on as typed; nothing here trims it or checks it for emptiness.
        activity.createCommand(editText.getText().toString());
    }
}
