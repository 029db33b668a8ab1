/*
 * Robolectric tests for the per-agent settings screen and for the main settings list that opens
 * it. open() builds AgentSettingsActivity with an "agent" extra and keeps the PreferenceFragment
 * shown in the content view. click() taps a preference the way the screen's list does and hands
 * back the intent that tap queued. The tests check the on/off switch in the action bar, a stored
 * off state, the help page, sample intents, per-agent storage and contact synonyms. The synonym
 * test relies on the nested Contacts provider to stand in for the device's contacts.
 */
package com.fenvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.fenvatec.core.preferences.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AgentSettingsTest {

    /**
     * Robolectric gives each test a fresh Application, so values written to its preferences in one
     * test are not seen by the next one.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by open(), so each test must call open() before it uses click() or reads the
     * fragment.
     */
    private Activity activity;
    private PreferenceFragment fragment;

    private void open(String agent) {
        // setup() runs create, start and resume, so the fragment is attached by the time the next
        // line looks it up.
        activity = Robolectric.buildActivity(AgentSettingsActivity.class,
                new Intent().putExtra("agent", agent)).setup().get();
        // The cast holds only while the activity puts a framework PreferenceFragment into
        // android.R.id.content.
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference as the screen's list does; returns the activity it started. */
    private Intent click(Preference preference) {
        // Passing the fragment's screen runs the preference's own click handling, including any
        // intent it carries.
        preference.performClick(fragment.getPreferenceScreen());
        // Each call takes the next queued intent off the shadow and returns null when the tap
        // started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsScreenOpensEachAgent() {
        // SettingsActivity binds DusiaService, and Robolectric does not create a service on bind,
        // so the test builds one and registers its binder for this intent and component.
        Intent bind = new Intent(app, DusiaService.class);
        shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app,
                DusiaService.class), Robolectric.buildService(DusiaService.class).create().get().onBind(bind));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceCategory agents = (PreferenceCategory) settings.findPreference("agents");
        // The category holds one preference per registry entry, in the same order, and the loop
        // below relies on index i matching in both.
        assertEquals(AgentRegistry.agents.length, agents.getPreferenceCount());
        for (int i = 0; i < agents.getPreferenceCount(); i++) {
            // Each tap queues exactly one intent, so reading it right away pairs it with agent i.
            agents.getPreference(i).performClick(settings.getPreferenceScreen());
            Intent intent = shadowOf(settings).getNextStartedActivity();
            assertEquals(AgentSettingsActivity.class.getName(), intent.getComponent().getClassName());
            // The agent's name travels in the "agent" extra, the same key that open() uses.
            assertEquals(AgentRegistry.agents[i].getName(), intent.getStringExtra("agent"));
        }
    }

    @Test
    public void switchEnablesAndDisablesPreferences() {
        open("calls");
        Switch sw = (Switch) activity.getActionBar().getCustomView();
        // With nothing stored, the agent starts out enabled.
        assertTrue(sw.isChecked());
        sw.performClick();
        // The lookup defaults to true, so reading false proves that the switch wrote
        // "calls_enabled" to the default preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("calls_enabled", true));
        // Turning the agent off disables its other preferences, and the second tap below enables
        // them again.
        assertFalse(fragment.findPreference("contacts").isEnabled());
        sw.performClick();
        assertTrue(fragment.findPreference("calls_speakerphone").isEnabled());
    }

    @Test
    public void storedDisabledStateShowsOnOpen() {
        // commit() writes synchronously, so the value is there before the activity reads it on
        // creation.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("calls_enabled", false).commit();
        open("calls");
        assertFalse(((Switch) activity.getActionBar().getCustomView()).isChecked());
        assertFalse(fragment.findPreference("contacts").isEnabled());
    }

    @Test
    public void helpPageLoads() {
        open("calls");
        Intent help = click(fragment.findPreference("help"));
        // HelpActivity is built from the intent the help preference queued and shows a WebView as
        // the first child of its content view.
        Activity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) helpActivity.findViewById(android.R.id.content)).getChildAt(0);
        // The page is the asset named after the agent, here "calls" giving help/calls.html, and
        // the title is the agent's display name.
        assertEquals("file:///android_asset/help/calls.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Calls", helpActivity.getTitle());
    }

    @Test
    public void sampleStartsItsIntent() {
        open("calls");
        PreferenceCategory samples = (PreferenceCategory) fragment.findPreference("samples");
        // Index 1 is the second sample, and its intent carries the data string checked here.
        assertEquals("tel:112", click(samples.getPreference(1)).getDataString());
    }

    @Test
    public void speakerphoneIsStoredInAgentPreferences() {
        open("calls");
        // The tap toggles the checkbox from false to true.
        click(fragment.findPreference("calls_speakerphone"));
        // The value lands in a preferences file named after the agent ("calls"), and the next line
        // proves it never reaches the default file.
        assertTrue(app.getSharedPreferences("calls", 0).getBoolean("calls_speakerphone", false));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("calls_speakerphone"));
    }

    @Test
    public void scriptsEntryOpensScripts() {
        open("scripts");
        // The scripts agent has an entry whose tap starts ScriptsActivity, checked by class name.
        assertEquals("com.fenvatec.agents.scripts.ScriptsActivity",
                click(fragment.findPreference("scripts")).getComponent().getClassName());
    }

    @Test
    public void contactSynonymIsKept() {
        // Registering Contacts under "com.android.contacts" sends the app's queries for device
        // contacts to the two fixed rows below.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        open("calls");
        Intent intent = click(fragment.findPreference("contacts"));
        // The contacts preference's intent opens SynonymsListActivity, which is built here from
        // that intent.
        Activity list = Robolectric.buildActivity(SynonymsListActivity.class, intent).setup().get();
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // One row for each of the two fake contacts.
        assertEquals(2, rows.getAdapter().getCount());
        // Tapping row 0 opens a dialog whose edit text takes the synonym, and the positive button
        // saves it.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("mother");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the save posted to the main looper before the results are read.
        shadowOf(Looper.getMainLooper()).idle();

        Uri uri = Uri.parse("content://com.fenvatec.content.contacts");
        // Saving notifies the app's own contacts URI, and that is the first notification the
        // resolver recorded.
        assertEquals(uri, shadowOf(app.getContentResolver()).getNotifiedUris().get(0).uri);
        // The phones path returns the stored rows, and the first one carries the synonym typed for
        // row 0.
        Cursor c = app.getContentResolver().query(Uri.withAppendedPath(uri, "phones"), null, null, null, null);
        c.moveToFirst();
        assertEquals("mother", c.getString(c.getColumnIndex("synonym")));
        c.close();
    }

    /** The device's contacts: two phone entries. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // "display_name" and "data1" are the contacts provider's column names for a phone
            // row's name and number.
            MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "data1" });
            c.addRow(new Object[] { 1, "Mom", "+7 900 000-00-01" });
            c.addRow(new Object[] { 2, "Alex", "+7 900 000-00-02" });
            return c;
        }

        /**
         * Returning true reports the provider as loaded, and the operations below do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
