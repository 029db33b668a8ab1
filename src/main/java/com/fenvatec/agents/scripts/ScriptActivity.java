/*
 * Shows the commands of one stored script in a reorderable list and lets the user rename or delete
 * the script and add, edit or delete commands. onCreate reads the script_id extra, loads the
 * script through ScriptStore and calls loadCommands, which builds a new adapter and hands the same
 * command list to the DynamicListView. The dialog listener classes are given this activity, and
 * the package-visible methods updateScript, createCommand, updateCommand and deleteCommand each
 * save through the store and then reload the list. A tap stores the command in selectedCommand
 * before the action mode starts, and the edit and delete paths read that field.
 */
package com.fenvatec.agents.scripts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.fenvatec.R;
import com.fenvatec.core.content.ContentUpdater;
import com.fenvatec.views.dragginglist.DynamicListAdapter;
import com.fenvatec.views.dragginglist.DynamicListView;
import com.fenvatec.views.dragginglist.OnOrderChangedListener;

import java.util.ArrayList;

public class ScriptActivity extends Activity implements AdapterView.OnItemClickListener, OnOrderChangedListener {
    /**
     * Command last tapped in the list. onItemClick sets it, and showEditCommandDialog,
     * updateCommand and deleteCommand read it, so they depend on a tap having happened first.
     */
    Command selectedCommand;
    private DynamicListView listView;
    private Script script;
    private ScriptStore manager;
    private final ActionMode.Callback actionModeCallback = new ActionModeCallback(this);

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.script);

        listView = (DynamicListView) findViewById(R.id.list);
        listView.setListener(this);
        listView.setOnItemClickListener(this);
        manager = new ScriptStore(this);
        Intent intent = getIntent();
        // -1 is the fallback when the extra is missing, and the next lines use whatever loadScript
        // returns for that id.
        long id = intent.getLongExtra("script_id", -1);
        script = manager.loadScript(id);
        setTitle(script.name);

        loadCommands();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.script_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.change_script:
            showChangeScriptDialog();
            break;
        case R.id.delete_script:
            manager.deleteScript(script.id);
            // Signals a change to the scripts content after deleting, as updateScript and
            // ScriptsActivity.createScript also do.
            ContentUpdater.update(this, null, "com.fenvatec.content.scripts", true);
            finish();
            break;
        }
        // Both handled items and any other item still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private void loadCommands() {
        // Each reload builds a new adapter, and setList gets the same list, so swaps made while
        // dragging change the very list this adapter shows.
        ArrayList<Command> commands = manager.getCommands(script.id);
        DynamicListAdapter adapter = new DynamicListAdapter(this, R.layout.command, R.id.label, commands);
        listView.setList(commands);
        listView.setAdapter(adapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    public void showChangeScriptDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.scripts_change_script);
        View view = ScriptEditorView.create(script, getLayoutInflater());
        builder.setView(view);
        builder.setPositiveButton("OK", new ChangeScriptListener(this, view));
        builder.show();
    }

    final void updateScript(String name, String description) {
        // A new Script is built with the old id rather than changing the old object, so the store
        // receives the same id with the new name and description.
        this.script = new Script(this.script.id, name, description);
        manager.saveScript(script);
        setTitle(script.name);
        loadCommands();
        ContentUpdater.update(this, null, "com.fenvatec.content.scripts", true);
    }

    public void addCommand(final View view) {
        EditText editText = new EditText(this);
        editText.setHint(R.string.scripts_command_hint);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.scripts_command_title);
        builder.setView(editText);
        builder.setPositiveButton("OK", new AddCommandListener(this, editText));
        builder.show();
    }

    final void createCommand(String text) {
        // A new command goes to the end, with its order set to the current item count. For
        // example, with three commands at orders 0 to 2 the new one gets order 3.
        Command command = new Command(script.id, listView.getCount(), text);
        manager.saveCommand(command);
        loadCommands();
    }

    // Stores the new position of every command that was moved in the list
    @Override
    public void saveCommandOrder() {
        // Only rows whose stored order differs from their list position are saved. For example,
        // dragging row 0 below row 1 saves both rows, now with orders 1 and 0.
        for (int i = 0; i < listView.getCount(); i++) {
            Command command = (Command) listView.getItemAtPosition(i);
            if (command.order != i) {
                command.order = i;
                manager.saveCommand(command);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The selection is stored before the action mode starts, because the edit and delete paths
        // read selectedCommand.
        this.selectedCommand = (Command) listView.getItemAtPosition(position);
        startActionMode(actionModeCallback);
    }

    final void showEditCommandDialog() {
        EditText editText = new EditText(this);
        editText.setText(this.selectedCommand.text);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.scripts_change_script);
        builder.setView(editText);
        builder.setPositiveButton("OK", new EditCommandListener(this, editText));
        builder.show();
    }

    final void updateCommand(String text) {
        // Keeps the selected command's id and order and replaces only its text.
        Command command = new Command(this.selectedCommand.id, script.id, this.selectedCommand.order, text);
        manager.saveCommand(command);
        loadCommands();
    }

    final void deleteCommand() {
        // The remaining commands keep their stored orders, so a gap can remain until a later drag
        // saves new positions.
        manager.deleteCommand(selectedCommand.id);
        loadCommands();
    }
}
