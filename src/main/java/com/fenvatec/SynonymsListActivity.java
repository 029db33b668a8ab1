package com.fenvatec;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fenvatec.core.content.ContentUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the values of one column of content://authority/path, each once, and lets the user give
 * each a synonym. The synonyms are kept in the preferences file named after the authority, keyed
 * by the value, and the authority is told of each change.
 */
public class SynonymsListActivity extends ListActivity {

    private final List<String> values = new ArrayList<String>();
    private SharedPreferences synonyms;
    private String authority;

    public static Intent createIntent(Context context, String title, String authority, String path,
                                      String column) {
        return new Intent(context, SynonymsListActivity.class).putExtra("title", title)
                .putExtra("authority", authority).putExtra("path", path).putExtra("column", column);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"));
        authority = intent.getStringExtra("authority");
        synonyms = getSharedPreferences(authority, MODE_PRIVATE);

        String column = intent.getStringExtra("column");
        Cursor c = getContentResolver().query(
                Uri.parse("content://" + authority + "/" + intent.getStringExtra("path")),
                new String[] { column }, null, null, null);
        if (c != null) {
            int index = c.getColumnIndexOrThrow(column);
            while (c.moveToNext()) {
                if (!values.contains(c.getString(index))) {
                    values.add(c.getString(index));
                }
            }
            c.close();
        }
        showList();
    }

    private void showList() {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (String value : values) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("value", value);
            row.put("synonym", synonyms.getString(value, ""));
            rows.add(row);
        }
        setListAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[] { "value", "synonym" }, new int[] { android.R.id.text1, android.R.id.text2 }));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        String value = values.get(position);
        EditText edit = new EditText(this);
        edit.setText(synonyms.getString(value, ""));
        new AlertDialog.Builder(this).setTitle(value).setView(edit)
                .setPositiveButton(android.R.string.ok, new SynonymDialogListener(this, value, edit))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * A blank synonym removes the value's synonym.
     */
    final void saveSynonym(String value, String synonym) {
        if (synonym.trim().isEmpty()) {
            synonyms.edit().remove(value).commit();
        } else {
            synonyms.edit().putString(value, synonym.trim()).commit();
        }
        ContentUpdater.update(this, null, authority, false);
        showList();
    }
}
