/*
 * Robolectric tests for the main settings screen. start() registers a created DusiaService's
 * binder for the bind the screen makes, then builds SettingsActivity and drains the looper.
 * click() and press() tap a preference or a dialog button and drain again, so dialogs, toasts and
 * saved values are ready before the checks. The tests cover the version and trial summary, the
 * Play services check, the time, sensor and slider preferences, purchases and the trial, the rate
 * and progress dialogs and the speech engine prompt. Several tests steer the screen by writing
 * "trial_start_time" to the default preferences before start().
 */
package com.fenvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SettingsActivityTest {

    /**
     * One hour in milliseconds; the long literal keeps the products below in long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences the app uses, so values written here are what the screen reads.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Creates DusiaService as a bind would (Robolectric does not) and starts the screen. */
    private SettingsActivity start() {
        // A fresh service on every call, so a test that calls start() twice gets two services and
        // two activities.
        DusiaService service = Robolectric.buildService(DusiaService.class).create().get();
        Intent intent = new Intent(app, DusiaService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DusiaService.class), service.onBind(intent));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, String key) {
        ((SettingsActivity) activity).findPreference(key)
                .performClick(((SettingsActivity) activity).getPreferenceScreen());
        // Drains the looper so a dialog or toast the click posts is there when the caller looks.
        idle();
    }

    private void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    private static AlertDialog latestDialog() {
        // Only the most recently created dialog, which may be a picker or an alert, is returned,
        // so callers cast it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    @Test
    public void opensBoundWithVersionAndTrialEnd() {
        SettingsActivity activity = start();

        Preference version = activity.findPreference("version");
        assertEquals("App version 1.3.4", version.getTitle());
        long started = prefs.getLong("trial_start_time", 0);
        // The first start records when the trial began.
        assertTrue(started > 0);
        // The expected end is the start plus TRIAL_DAYS days, in "dd MMMM" form in the default
        // locale, the same way the summary shows it.
        String end = new SimpleDateFormat("dd MMMM").format(new Date(started + TrialManager.TRIAL_DAYS * 24 * HOUR));
        assertEquals("Trial ends on " + end, version.getSummary());
        assertTrue(activity.serviceEnabledPref.isEnabled());
        // The full_version preference is not on the screen.
        assertNull(activity.findPreference("full_version"));
    }

    @Test
    public void playServicesShowSplashOnceElseErrorDialog() {
        SettingsActivity activity = start();
        // Without Play services an error dialog shows and nothing else is started.
        assertTrue(latestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        installPlayServices();
        // Clears the recorded dialogs so getLatestDialog reflects only the next start.
        ShadowDialog.reset();
        activity = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The splash shows once: after this start "very_first_start" is false, and the third start
        // below starts nothing.
        assertFalse(prefs.getBoolean("very_first_start", true));
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void timePartStoresAndShowsPickedTime() {
        SettingsActivity activity = start();
        // Before any pick, the summary shows 14:00.
        assertEquals("14:00", activity.findPreference("TimePartDay").getSummary());

        click(activity, "TimePartDay");
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        // The picker opens at the hour in use, 14.
        assertEquals(14, shadowOf(picker).getHourOfDay());
        picker.updateTime(7, 5);
        press(picker, DialogInterface.BUTTON_POSITIVE);

        // The picked time is stored zero-padded, so 7 and 5 give "07:05", and the summary shows
        // the same text.
        assertEquals("07:05", prefs.getString("TimePartDay", null));
        assertEquals("07:05", activity.findPreference("TimePartDay").getSummary());
    }

    @Test
    public void earDetectorNeedsAccelerometerAndGravityOrMagneticField() {
        SettingsActivity activity = start();
        SensorManager sensors = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
        Preference ear = activity.findPreference("ear_detector_enabled");

        // The preference is checked before each event, so gravity alone, and gravity with magnetic
        // field, leave it disabled. Only after the accelerometer event as well does it become
        // enabled.
        for (int type : new int[] {Sensor.TYPE_GRAVITY, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ACCELEROMETER}) {
            assertFalse(ear.isEnabled());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(type)).setValues(new float[3]).build());
        }
        assertTrue(ear.isEnabled());
        assertEquals(activity.getString(R.string.pref_summary_ear_detector), ear.getSummary());
    }

    @Test
    public void soundLevelSliderStoresTheValue() {
        SettingsActivity activity = start();
        CheckBoxPreference ear = (CheckBoxPreference) activity.findPreference("ear_detector_enabled");
        // The ear detector is switched on and checked before the slider is used.
        ear.setEnabled(true);
        ear.setChecked(true);
        SliderPreference slider = (SliderPreference) activity.findPreference("ear_sound_level");
        // The slider is set to run from 0 to 5 in steps of 1.
        slider.setValues(0, 5, 1);

        slider.performClick(activity.getPreferenceScreen());
        ViewGroup custom = (ViewGroup) slider.getDialog().findViewById(android.R.id.custom);
        // The bar maps its progress linearly onto 0 to 5: 60 stores 3.0, so the opening 20 stands
        // for 1.0.
        assertEquals(20, ((SeekBar) custom.getChildAt(0)).getProgress());
        ((SeekBar) custom.getChildAt(0)).setProgress(60);
        press(slider.getDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(3.0f, prefs.getFloat("ear_sound_level", 0), 0.001f);
        // The summary shows the stored value as text.
        assertEquals("3.0", slider.getSummary());
    }

    @Test
    public void buyingShowsTheBillingErrorWithoutAStore() {
        SettingsActivity activity = start();
        click(activity, "buy_full_version");
        // No store is reachable in the test, so buying ends in the billing error toast.
        assertEquals(activity.getString(R.string.billing_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void triggerWordNeedsAValidPurchase() {
        SettingsActivity activity = start();
        click(activity, "voice_trigger_word");
        // Until the full version is bought, tapping the trigger word shows a dialog offering it,
        // and confirming tries to buy.
        assertEquals(activity.getString(R.string.full_version_preference_summary),
                shadowOf(latestDialog()).getMessage());
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.billing_error), ShadowToast.getTextOfLatestToast());

        // Request code 1111 carries purchase results: a success code without an orderId, then an
        // orderId with code 1; neither unlocks the trigger word.
        activity.onActivityResult(1111, Activity.RESULT_OK, purchaseResult(0, "{\"productId\":\"full_version\"}"));
        activity.onActivityResult(1111, Activity.RESULT_OK, purchaseResult(1,
                "{\"productId\":\"full_version\",\"orderId\":\"GPA.1\"}"));
        Intent unsold = purchaseResult(0, "{\"productId\":\"full_version\",\"orderId\":\"GPA.2\"}");
        // The purchase data looks valid, but no purchase with that orderId was recorded, so the
        // trigger word stays locked and the error toast shows.
        activity.onActivityResult(1111, Activity.RESULT_OK, unsold); // no store recorded it
        assertFalse(activity.findPreference("voice_trigger_word") instanceof EditTextPreference);
        assertEquals(activity.getString(R.string.billing_error), ShadowToast.getTextOfLatestToast());

        com.fenvatec.billing.Purchase.recordForTest("full_version", "GPA.2");
        // Once the purchase is recorded, the same intent succeeds: success toast, purchased
        // summary and no buy entry.
        activity.onActivityResult(1111, Activity.RESULT_OK, unsold);
        assertEquals(activity.getString(R.string.billing_success), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.pref_summary_purchased),
                activity.findPreference("version").getSummary());
        assertNull(activity.findPreference("buy_full_version"));
        Preference word = activity.findPreference("voice_trigger_word");
        // The trigger word's change listener rejects blank text and accepts "Dusia", which also
        // becomes the summary.
        assertFalse(word.getOnPreferenceChangeListener().onPreferenceChange(word, "  "));
        assertTrue(word.getOnPreferenceChangeListener().onPreferenceChange(word, "Dusia"));
        assertEquals("Dusia", word.getSummary());
    }

    private static Intent purchaseResult(int code, String data) {
        // A purchase result's response code and JSON purchase data, in the extras the screen
        // reads.
        return new Intent().putExtra("RESPONSE_CODE", code).putExtra("INAPP_PURCHASE_DATA", data);
    }

    @Test
    public void expiredTrialShowsTheTrialDialog() {
        // A start eight days back is past the trial, so the screen opens with the expired dialog.
        prefs.edit().putLong("trial_start_time", System.currentTimeMillis() - 8 * 24 * HOUR).commit();
        SettingsActivity activity = start();
        assertEquals(activity.getString(R.string.trial_expired_summary),
                shadowOf(latestDialog()).getMessage());
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.billing_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trialExpiresAfterItsDaysUnlessBought() {
        TrialManager trial = new TrialManager(app);
        // One minute short of TRIAL_DAYS the trial is still running.
        prefs.edit().putLong("trial_start_time", System.currentTimeMillis() - TrialManager.TRIAL_DAYS * 24 * HOUR + 60000).commit();
        trial.load();
        assertFalse(trial.isExpired());
        // Exactly TRIAL_DAYS ago, plus whatever time passes before isExpired(), counts as expired.
        prefs.edit().putLong("trial_start_time", System.currentTimeMillis() - TrialManager.TRIAL_DAYS * 24 * HOUR).commit();
        trial.load();
        assertTrue(trial.isExpired());
        // A recorded purchase ends the expiry without calling load() again.
        com.fenvatec.billing.Purchase.recordForTest("full_version", "GPA.3");
        assertFalse(trial.isExpired());
    }

    @Test
    public void rateDialogShowsOnceAfterTwoHours() {
        installPlayServices();
        // One hour into the trial: the shown-dialog count after this start is the baseline.
        prefs.edit().putLong("trial_start_time", System.currentTimeMillis() - HOUR).commit();
        start();
        int shown = ShadowDialog.getShownDialogs().size();
        // Just over two hours into the trial, the start shows exactly one more dialog, the rate
        // dialog, and marks "rate_dialog_showed".
        prefs.edit().putLong("trial_start_time", System.currentTimeMillis() - 2 * HOUR - 2000).commit();
        SettingsActivity activity = start();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.rate_dialog_summary), shadowOf(latestDialog()).getMessage());
        assertTrue(prefs.getBoolean("rate_dialog_showed", false));
        // The flag stops the rate dialog from showing a second time.
        start();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void loadingShowsTheProgressDialogUntilLoaded() {
        // create() alone does not bind, so the connection is driven by hand below.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).create().get();
        // The service is built without create(), and onCreate is called directly before its binder
        // is handed over.
        DusiaService service = Robolectric.buildService(DusiaService.class).get();
        service.onCreate();
        new TriggerServiceConnection(activity).onServiceConnected(null, service.onBind(null));
        // The progress dialog shows as soon as the service connects, and stays until the loading
        // posted to the looper runs.
        assertTrue(activity.progressDialog.isShowing());

        idle();
        // Once loading finishes the dialog is dismissed and the field is set to null.
        assertNull(activity.progressDialog);
        assertTrue(activity.findPreference("version").getSummary().toString().startsWith("Trial ends on"));
    }

    @Test
    public void ttsWithoutRussianOffersTheInstall() {
        SettingsActivity activity = start();
        // Reports a successful speech engine start; the screen then offers to install voice data.
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        assertEquals(activity.getString(R.string.tts_alert_summary), shadowOf(latestDialog()).getMessage());
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog starts the speech engine's install-data action.
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA,
                shadowOf(activity).getNextStartedActivity().getAction());
    }
}
