/*
 * Settings screen for the app's voice service. It loads preferences from XML and trims or rewires
 * them by edition and purchase state. It keeps the background service started, and bound while the
 * screen is visible. Sensor events gathered after onResume enable the ear detector option once the
 * needed sensors report. Purchases start in launchPurchaseFlow and come back in onActivityResult,
 * while trial and loading callbacks refresh the version summary. Dialogs for trial expiry,
 * purchase, speech engine install and rating send button presses to small listener classes that
 * hold this activity.
 */
package com.fenvatec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.fenvatec.billing.BillingClient;
import com.fenvatec.billing.BillingHelper;
import com.fenvatec.billing.TrialStatusListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class SettingsActivity extends PreferenceActivity implements SensorEventListener,
        TrialStatusListener, LoadingStateListener {

    /**
     * Sensor types reported since listening began; onSensorChanged locks on this set while it
     * reads and updates it.
     */
    private final Set<Integer> detectedSensorTypes = new HashSet<Integer>();
    private final ServiceConnection serviceConnection = new TriggerServiceConnection(
            this);
    /**
     * Dismissed and set back to null in onLoadingFinished; a null value lets onLoadingStarted post
     * a new dialog.
     */
    ProgressDialog progressDialog;
    SwitchPreference serviceEnabledPref;
    TextToSpeech tts;
    TrialManager trialManager;
    BillingClient billingClient;
    private SensorManager sensorManager;
    private CheckBoxPreference earDetectorPref;
    private Preference versionPref;
    private SharedPreferences sharedPrefs;

    /**
     * Removes the child with the given key from a nested PreferenceScreen; a missing group or key
     * is ignored.
     */
    private void removePreference(String group, String key) {
        PreferenceScreen groupPreference = (PreferenceScreen) findPreference(group);
        if (groupPreference != null) {
            Preference toRemove = groupPreference.findPreference(key);
            if (toRemove != null) {
                groupPreference.removePreference(toRemove);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        if (DusiaService.isLimitedEdition()) {
            removePreference("hotword", "voice_trigger_word");
            removePreference("common_preferences", "user_name");
            removePreference("about", "buy_full_version");
        } else {
            removePreference("about", "full_version");
            attachBuyClickListener();
            setupTriggerWordPreference();
        }

        setupTimePartPreferences();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        serviceEnabledPref = (SwitchPreference) findPreference("service_enabled");
        serviceEnabledPref.setEnabled(false);
        earDetectorPref = (CheckBoxPreference) findPreference("ear_detector_enabled");
        versionPref = findPreference("version");
        versionPref.setTitle(getString(R.string.pref_title_version, "1.3.4"));

        AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The slider spans 0 to the voice-call stream maximum and starts at the saved value, or at
        // the current voice-call volume if none is saved: a maximum of 5 and a current volume of 3
        // give a slider at 3.0.
        SliderPreference soundPreference = (SliderPreference) findPreference("ear_sound_level");
        soundPreference.setValues(0.0f, manager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                sharedPrefs.getFloat("ear_sound_level", manager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)));

        tts = new TextToSpeech(this, new TtsInitListener(this));

        // Starting the service as well as binding it in onResume keeps it running after onPause
        // unbinds.
        startService(new Intent(this, DusiaService.class));
    }

    private void attachBuyClickListener() {
        PreferenceScreen aboutScreen = (PreferenceScreen) findPreference("about");
        Preference buyLink = aboutScreen.findPreference("buy_full_version");
        if (buyLink != null) {
            buyLink.setOnPreferenceClickListener(new BuyFullVersionClickListener(this));
        }
    }

    private void showTrialDialog() {
        if (DusiaService.isLimitedEdition()) {
            showTrialExpiredDialog();
        } else {
            showTrialExpiredRetryDialog();
        }
    }

    private void showTrialExpiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.trial_expired_title);
        builder.setMessage(R.string.trial_expired_summary);
        builder.setPositiveButton(R.string.full_version_yes_btn, new TrialExpiredBuyListener(this));
        builder.show();
    }

    private void showTrialExpiredRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.trial_expired_title);
        builder.setMessage(R.string.trial_expired_summary);
        builder.setPositiveButton(R.string.full_version_yes_btn, new TrialExpiredRetryListener(this));
        builder.show();
    }

    final void showFullVersionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.full_version_preference_title);
        builder.setMessage(R.string.full_version_preference_summary);
        builder.setPositiveButton(R.string.full_version_yes_btn, new FullVersionDialogListener(this));
        builder.show();
    }

    /**
     * Request code 1111 is matched in onActivityResult; a null buy intent or a failed send only
     * shows a billing error toast.
     */
    final void launchPurchaseFlow() {
        PendingIntent paymentIntent = billingClient.getBuyIntent("full_version");
        if (paymentIntent == null) {
            Toast.makeText(this, R.string.billing_error, Toast.LENGTH_SHORT).show();
        } else {
            try {
                startIntentSenderForResult(paymentIntent.getIntentSender(), 1111, new Intent(), 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Toast.makeText(this, R.string.billing_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    final void showTtsInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tts_alert_title);
        builder.setMessage(R.string.tts_alert_summary);
        builder.setPositiveButton(R.string.tts_install_btn, new TtsInstallDialogListener(this));
        builder.show();
    }

    /**
     * The flag is written before the dialog appears, so onTrialStatusChanged returns early on
     * later calls even if the user dismisses it.
     */
    private void showRateDialog() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putBoolean("rate_dialog_showed", true).commit();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.rate_dialog_title);
        builder.setMessage(R.string.rate_dialog_summary);
        builder.setPositiveButton(R.string.rate_dialog_yes, new RateDialogListener(this));
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9000 is the request code given to the Play services error dialog in onResume; a
        // successful resolution starts the service again.
        if (requestCode == 9000) {
            if (resultCode == RESULT_OK) {
                startService(new Intent(this, DusiaService.class));
            }

            return;
        }

        // The purchase result is validated before success is shown; rebuilding the trigger word
        // preference lets replacePreference check the purchase state again.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            BillingHelper billingHelper = BillingHelper.fromIntent(data);
            if (billingHelper == null || !billingHelper.isValid()) {
                Toast.makeText(this, R.string.billing_error, Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(this, R.string.billing_success, Toast.LENGTH_LONG).show();
            setupTriggerWordPreference();
            updateVersionSummary();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Binding here and unbinding in onPause ties the connection to the time the screen is in
        // the foreground.
        bindService(new Intent(this, DusiaService.class), serviceConnection,
                BIND_AUTO_CREATE);

        // All three sensors feed onSensorChanged, which stops listening once enough types have
        // reported.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY),
                SensorManager.SENSOR_DELAY_NORMAL);

        int playServiceCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        // Missing or outdated Play services bring up the resolution dialog. The first-start splash
        // opens only when the check passes, and its flag is cleared before launch so it appears
        // once.
        if (playServiceCode != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
                    playServiceCode,
                    this,
                    9000);
            errorDialog.show();
        } else if (sharedPrefs.getBoolean("very_first_start", true)) {
            sharedPrefs.edit().putBoolean("very_first_start", false).commit();
            startActivity(new Intent(this, SplashScreenActivity.class));
        }
    }

    @Override
    protected void onPause() {
        sensorManager.unregisterListener(this);
        if (trialManager != null) {
            trialManager.setListener(null);
        }

        // unbindService throws IllegalArgumentException when the connection is not bound, so any
        // failure here is printed and ignored.
        try {
            unbindService(serviceConnection);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tts != null) {
            tts.shutdown();
        }

        if (billingClient != null) {
            billingClient.unbind(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Example: an accelerometer event alone leaves the set holding only the accelerometer, and
        // nothing changes. A later gravity event completes the pair, so listening stops and the
        // option is enabled.
        synchronized (detectedSensorTypes) {
            int type = event.sensor.getType();
            detectedSensorTypes.add(type);
            // The ear detector needs an accelerometer plus a magnetic field or gravity sensor
            if (detectedSensorTypes.contains(Sensor.TYPE_ACCELEROMETER)
                    && (detectedSensorTypes.contains(Sensor.TYPE_MAGNETIC_FIELD)
                    || detectedSensorTypes.contains(Sensor.TYPE_GRAVITY))) {
                sensorManager.unregisterListener(this);
                earDetectorPref.setSummary(getString(R.string.pref_summary_ear_detector));
                earDetectorPref.setEnabled(true);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public synchronized void onLoadingStarted() {
        if (progressDialog == null) {
            runOnUiThread(new ProgressDialogRunnable(this));
        }
    }

    @Override
    public synchronized void onLoadingFinished() {
        updateVersionSummary();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * With the full edition and a purchase, this shows the purchased summary and stops. Otherwise
     * trialManager must already be set, and the expiry is shown as a two-digit day and full month
     * name in the default locale. The summary is left as it is when no date is known.
     */
    private void updateVersionSummary() {
        versionPref.setEnabled(true);

        if (!DusiaService.isLimitedEdition()) {
            if (BillingHelper.isPurchased("full_version")) {
                removePreference("about", "buy_full_version");
                versionPref.setSummary(R.string.pref_summary_purchased);
                return;
            }
        }

        Date expiration = trialManager.getExpirationDate();
        if (expiration != null) {
            versionPref.setSummary(getString(R.string.pref_summary_expiration,
                    new SimpleDateFormat("dd MMMM").format(expiration)));
        }
    }

    /**
     * Called from onCreate, after a purchase and on trial changes; each call replaces whatever
     * preference currently holds the key.
     */
    private void setupTriggerWordPreference() {
        EditTextPreference pref = new EditTextPreference(this);
        pref.setOnPreferenceChangeListener(new TriggerWordChangeListener(this));
        replacePreference("hotword", "voice_trigger_word", pref);
    }

    /**
     * Copies key, title, summary, order and dependency from the old preference to the new one.
     * Without a purchase, the given preference is swapped for a plain one whose click asks for the
     * full version. Nothing happens if the group or key is absent.
     */
    private void replacePreference(String group, String key, Preference pref) {
        PreferenceScreen groupPreference = (PreferenceScreen) findPreference(group);
        if (groupPreference != null) {
            Preference toRemove = groupPreference.findPreference(key);
            if (toRemove != null) {
                // Without the full version the preference only offers the purchase
                if (!BillingHelper.isPurchased("full_version")) {
                    pref = new Preference(this);
                    pref.setOnPreferenceClickListener(new FullVersionRequiredListener(this));
                }

                pref.setKey(key);
                pref.setTitle(toRemove.getTitle());
                pref.setSummary(toRemove.getSummary());
                pref.setOrder(toRemove.getOrder());

                groupPreference.removePreference(toRemove);
                groupPreference.addPreference(pref);

                pref.setDependency(toRemove.getDependency());
            }
        }
    }

    /**
     * Each time-of-day preference gets a click listener with its default time; a missing key would
     * throw NullPointerException here.
     */
    private void setupTimePartPreferences() {
        findPreference("TimePartMorning")
                .setOnPreferenceClickListener(createTimePartListener("TimePartMorning", "09:00"));
        findPreference("TimePartDay")
                .setOnPreferenceClickListener(createTimePartListener("TimePartDay", "14:00"));
        findPreference("TimePartEvening")
                .setOnPreferenceClickListener(createTimePartListener("TimePartEvening", "18:00"));
        findPreference("TimePartNight")
                .setOnPreferenceClickListener(createTimePartListener("TimePartNight", "00:00"));
    }

    private Preference.OnPreferenceClickListener createTimePartListener(String part, String defaultTime) {
        return new TimePartClickListener(this, part, defaultTime);
    }

    /**
     * Refreshes the summary, then shows an expiry dialog, or in the full edition rebuilds the
     * trigger word preference and may ask for a rating.
     */
    @Override
    public void onTrialStatusChanged() {
        updateVersionSummary();

        if (trialManager.isExpired()) {
            showTrialDialog();
        } else if (!DusiaService.isLimitedEdition()) {
            setupTriggerWordPreference();

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (sharedPrefs.getBoolean("rate_dialog_showed", false)) {
                return;
            }

            long startTime = trialManager.getStartTime();
            if (startTime <= 0) {
                return;
            }

            // Ask for a rating once more than two hours have passed
            long now = System.currentTimeMillis();
            // Times are compared in whole seconds: a start three hours ago gives 10800, above
            // 7200, so the dialog shows; exactly 7200 does not.
            if ((now / 1000 - startTime / 1000) > 7200L) {
                showRateDialog();
            }
        }
    }
}
