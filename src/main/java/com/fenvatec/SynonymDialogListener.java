package com.fenvatec;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Saves the synonym typed for a value of SynonymsListActivity.
 */
final class SynonymDialogListener implements DialogInterface.OnClickListener {

    private final SynonymsListActivity activity;
    private final String value;
    private final EditText edit;

    SynonymDialogListener(SynonymsListActivity activity, String value, EditText edit) {
        this.activity = activity;
        this.value = value;
        this.edit = edit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveSynonym(value, edit.getText().toString());
    }
}
