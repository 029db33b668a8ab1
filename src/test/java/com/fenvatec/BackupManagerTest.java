/*
 * A single Robolectric test of BackupManager against a local HTTP server from
 * servers.BackupServer, whose address is passed through a system property. The test checks that
 * backup is refused until the full version is bought. It also checks that restoring before any
 * backup fails with "Error 404". Finally, after a backup, later changes to both the default and
 * the "calls" preferences are undone by a restore.
 */
package com.fenvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvatec.billing.BillingClient;
import com.fenvatec.billing.Purchase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.BackupServer;

@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {

    @Test
    public void restoreBringsBackTheBackedUpValues() throws Exception {
        HttpServer server = BackupServer.start();
        // The port comes from the running server, and the system property points the backup at it.
        System.setProperty("fenvatec.backup.url", "http://127.0.0.1:" + server.getAddress().getPort());
        Context app = RuntimeEnvironment.getApplication();
        // With no purchase recorded the full version is not owned, which the first doBackup()
        // depends on.
        new BillingClient(app).loadPurchases(); // none recorded for this app
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        SharedPreferences calls = app.getSharedPreferences("calls", 0);
        settings.edit().putString("user_name", "Anna").putFloat("ear_sound_level", 3f).commit();
        calls.edit().putBoolean("calls_speakerphone", true).commit();
        BackupManager backup = new BackupManager(app);
        try {
            // Must throw, because the full version has not been bought yet.
            backup.doBackup();
            fail("backed up without the full version");
        } catch (Exception expected) {
        }

        // From here on the full version counts as bought, so backup and restore are allowed.
        Purchase.recordForTest("full_version", "order-1");
        try {
            backup.restoreBackup();
            fail("the server holds a backup");
        } catch (Exception e) {
            // Nothing has been backed up yet, so the server answers 404 and the exception message
            // carries that status.
            assertEquals("Error 404", e.getMessage());
        }
        backup.doBackup();
        // Changes values in both files after the backup so the restore below has something to
        // undo.
        settings.edit().putString("user_name", "Boris").putFloat("ear_sound_level", 1f).commit();
        calls.edit().putBoolean("calls_speakerphone", false).commit();
        backup.restoreBackup();

        assertEquals("Anna", settings.getString("user_name", null));
        // A delta of 0 demands exactly 3.
        assertEquals(3f, settings.getFloat("ear_sound_level", 0), 0);
        assertTrue(calls.getBoolean("calls_speakerphone", false));
        // stop(0) shuts down at once, and is not reached when an assertion above fails.
        server.stop(0);
    }
}
