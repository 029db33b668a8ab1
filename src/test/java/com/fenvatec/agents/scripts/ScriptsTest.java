/*
 * Robolectric tests for the script list screen and the single-script screen, both backed by
 * ScriptStore. The tests work the UI through small helpers. click finds a view by its text and
 * clicks it, ok fills the newest dialog's text fields and presses its positive button, rows reads
 * every adapter row as text, fields collects EditTexts depth-first, and open starts ScriptActivity
 * for a stored script. Each outcome is checked on screen and again by reading the store, and
 * deletes and adds also check that the scripts content URI was notified. The main looper is idled
 * around interactions so that posted dialog and list updates land first.
 */
package com.fenvatec.agents.scripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScriptsTest {

    /**
     * A separate store on the same application context, so it reads back what the activities
     * wrote.
     */
    private final ScriptStore store = new ScriptStore(RuntimeEnvironment.getApplication());

    @Test
    public void createsScriptsAndOpensThem() {
        ActivityController<ScriptsActivity> controller = Robolectric.buildActivity(ScriptsActivity.class).setup();
        ScriptsActivity activity = controller.get();
        click(activity.getWindow().getDecorView(), "Add script");
        ok("Lights", "turns the lights on");
        click(activity.getWindow().getDecorView(), "Add script");
        // Alarm gets an empty description, which checks that a blank second field is accepted.
        ok("Alarm", "");

        // Index 1 is Lights, matching the list order Alarm then Lights that is checked below.
        assertEquals("turns the lights on", store.loadScripts().get(1).description);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScriptActivity.class.getName(), next.getComponent().getClassName());
        // The started ScriptActivity must carry the id of the store's script at index 0 as its
        // script_id extra.
        assertEquals(store.loadScripts().get(0).id, next.getLongExtra("script_id", 0));
        assertNotified();

        // Pausing and resuming checks that the list still shows both scripts when the activity
        // comes back to the foreground.
        controller.pause().resume();
        assertEquals(List.of("Alarm", "Lights"), rows(activity.getListView()));
    }

    @Test
    public void addsEditsAndDeletesCommands() {
        // saveScript returns the script with its assigned id, which open then passes to the
        // activity.
        ScriptActivity activity = open(store.saveScript(new Script("Morning", "")));
        for (String text : new String[]{"wake up", "coffee", "news"}) {
            click(activity.getWindow().getDecorView(), "Add command");
            ok(text);
        }
        ListView list = activity.findViewById(R.id.list);
        // Tapping row 1 selects "coffee"; the Edit dialog must prefill that text, and ok replaces
        // it with "tea".
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        click(activity.getWindow().getDecorView(), "Edit");
        assertEquals("coffee", fields(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .get(0).getText().toString());
        ok("tea");
        // Row 0 is "wake up", so deleting it leaves tea and then news.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        click(activity.getWindow().getDecorView(), "Delete");

        assertEquals(List.of("tea", "news"), rows(list));
        // Reopening the activity from the store proves the edits were saved, not just displayed.
        assertEquals(List.of("tea", "news"), rows(open(store.loadScripts().get(0)).findViewById(R.id.list)));
    }

    @Test
    public void storesTheOrderAfterADrag() {
        Script script = store.saveScript(new Script("Evening", ""));
        for (int i = 0; i < 3; i++) {
            // Commands are written straight to the store in the order 0, 1, 2, with the loop index
            // as their second argument.
            store.saveCommand(new Command(script.id, i, "command " + i));
        }
        ScriptActivity activity = open(script);
        ListView list = activity.findViewById(R.id.list);
        int x = list.getWidth() / 2;
        // The touch point is the centre of the first row, which holds command 0.
        int y = list.getChildAt(0).getHeight() / 2;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Advances the paused looper clock by one second while the finger stays down, so any
        // delayed handling queued by the press runs before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Moving down by one row height plus 5 pixels puts the pointer over row 1.
        touch(list, MotionEvent.ACTION_MOVE, x, y + list.getChildAt(1).getHeight() + 5);
        shadowOf(Looper.getMainLooper()).idle();
        // During the drag, the slot at position 1 holds the dragged command 0 and is INVISIBLE,
        // leaving a gap where it will land.
        TextView hidden = (TextView) list.getChildAt(1);
        assertEquals(View.INVISIBLE, hidden.getVisibility());
        assertEquals("command 0", hidden.getText().toString());
        // The release is sent at the starting y, yet the drop is still expected at position 1.
        touch(list, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The stored order after the drop has command 0 and command 1 swapped, with command 2
        // unchanged.
        assertEquals(List.of("command 1", "command 0", "command 2"),
                rows(open(script).findViewById(R.id.list)));
        // After the drop the list must be enabled again and every row visible.
        assertTrue(list.isEnabled());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).getVisibility());
        }
    }

    @Test
    public void renamesAndDeletesTheScript() {
        // A second script with its own command checks that deleting Night leaves Day and its
        // command alone.
        Script other = store.saveScript(new Script("Day", ""));
        store.saveCommand(new Command(other.id, 0, "good day"));
        Script script = store.saveScript(new Script("Night", "old"));
        store.saveCommand(new Command(script.id, 0, "good night"));
        ScriptActivity activity = open(script);
        // The rename dialog prefills the current name in its first field; only the name changes,
        // so the description "old" must survive.
        shadowOf(activity).clickMenuItem(R.id.change_script);
        List<EditText> fields = fields(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertEquals("Night", fields.get(0).getText().toString());
        fields.get(0).setText("Bedtime");
        ok();
        assertEquals("Bedtime", activity.getTitle().toString());
        assertEquals("Bedtime", store.loadScript(script.id).name);
        assertEquals("old", store.loadScript(script.id).description);

        // Deleting finishes the activity, removes the script and its commands, and notifies the
        // scripts URI.
        shadowOf(activity).clickMenuItem(R.id.delete_script);
        assertTrue(activity.isFinishing());
        assertNull(store.loadScript(script.id));
        assertTrue(store.getCommands(script.id).isEmpty());
        assertNotified();
        ActivityController<ScriptsActivity> scripts = Robolectric.buildActivity(ScriptsActivity.class).setup();
        assertEquals(List.of("Day"), rows(scripts.get().getListView()));
        assertEquals("good day", store.getCommands(other.id).get(0).text);
    }

    private static ScriptActivity open(Script script) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScriptActivity.class)
                .putExtra("script_id", script.id);
        ScriptActivity activity = Robolectric.buildActivity(ScriptActivity.class, intent).setup().get();
        // Idles before returning, so work posted during setup, such as filling the list, has run.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertNotified() {
        // Any notification on the scripts content URI counts, because the shadow resolver keeps
        // every notifyChange made during the test.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getNotifiedUris()
                .stream().anyMatch(n -> n.uri.equals(Uri.parse("content://com.fenvatec.content.scripts"))));
    }

    /** Types the texts into the latest dialog's fields, in order, and presses OK. */
    private static void ok(String... texts) {
        // Texts go to the fields in depth-first order. Fields without a text keep their contents,
        // extra texts throw IndexOutOfBoundsException, and ok() with no texts only presses OK.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = fields(dialog.getWindow().getDecorView());
        for (int i = 0; i < texts.length; i++) {
            fields.get(i).setText(texts[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view, String text) {
        // Idles first so that a dialog or menu shown by the previous step is attached before its
        // text is searched; the first match is clicked, and no match throws.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> found = new ArrayList<>();
        // The cast holds because found was created as an ArrayList.
        view.findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<EditText> fields(View view) {
        List<EditText> result = new ArrayList<>();
        // Recursion visits children in index order, so EditTexts come out in layout order.
        if (view instanceof EditText) {
            result.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(fields(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    private static List<String> rows(ListView list) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built from the adapter with no recycled view, so off-screen rows count
            // too; every row must be a TextView or the cast fails.
            result.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return result;
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now, with no metastate; the events share no
        // gesture timing, so delays come only from the looper clock.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
