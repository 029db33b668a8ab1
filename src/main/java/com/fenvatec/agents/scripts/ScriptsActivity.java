/*
 * Lists all stored scripts and lets the user open one or create a new one. onResume reloads the
 * list each time, so renames and deletions made in ScriptActivity show up when the user returns. A
 * new script is saved first, and the script returned by the store is the one opened, because
 * ScriptActivity finds it by the id in the script_id extra.
 */
package com.fenvatec.agents.scripts;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvatec.R;
import com.fenvatec.core.content.ContentUpdater;

import java.util.ArrayList;

public class ScriptsActivity extends ListActivity {
    private ScriptStore scriptStore;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scripts);

        scriptStore = new ScriptStore(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<Script> scripts = scriptStore.loadScripts();
        ArrayAdapter<Script> adapter = new ArrayAdapter<Script>(this, R.layout.command, R.id.label, scripts);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        openScript((Script) getListAdapter().getItem(position));
    }

    public void addScript(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.scripts_add_title);

        // Passes null instead of an existing script, unlike the rename dialog in ScriptActivity,
        // which passes the current script.
        View scriptEditorView = ScriptEditorView.create(null, getLayoutInflater());
        builder.setView(scriptEditorView);
        builder.setPositiveButton("OK", new AddScriptListener(this, scriptEditorView));
        builder.show();
    }

    final void createScript(String name, String description) {
        Script script = new Script(name, description);
        // The constructor used here takes no id, so the id that openScript sends comes from the
        // script saveScript returns.
        script = scriptStore.saveScript(script);
        openScript(script);
        ContentUpdater.update(this, null, "com.fenvatec.content.scripts", true);
    }

    private void openScript(Script script) {
        // ScriptActivity reads this long extra under the same key in onCreate.
        startActivity(new Intent(this, ScriptActivity.class).putExtra("script_id", script.id));
    }
}
