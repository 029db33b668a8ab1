/*
 * Supplies the command menu to an action mode and forwards the chosen item to the script activity,
 * ending the mode after a handled choice.
 */
package com.fenvatec.agents.scripts;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvatec.R;

/**
 * The action mode of a tapped command: edit it or delete it.
 */
final class ActionModeCallback implements ActionMode.Callback {

    private final ScriptActivity activity;

    ActionModeCallback(ScriptActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.command_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.edit_command:
            activity.showEditCommandDialog();
            break;
        case R.id.delete_command:
            activity.deleteCommand();
            break;
        default:
            // Unknown items are left unhandled, and the mode stays open.
            return false;
        }
        // Both handled items close the action mode after the activity acts.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
