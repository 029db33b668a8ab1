package com.fenvatec;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * Lets the user pick the time a part of the day starts. The time is stored as "HH:mm" under the
 * part's key and shown as the preference's summary.
 */
final class TimePartClickListener implements Preference.OnPreferenceClickListener,
        TimePickerDialog.OnTimeSetListener {

    private final SettingsActivity activity;
    private final String part;
    private final String defaultTime;
    private final SharedPreferences prefs;

    @SuppressWarnings("deprecation")
    TimePartClickListener(SettingsActivity activity, String part, String defaultTime) {
        this.activity = activity;
        this.part = part;
        this.defaultTime = defaultTime;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        activity.findPreference(part).setSummary(prefs.getString(part, defaultTime));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String[] time = prefs.getString(part, defaultTime).split(":");
        new TimePickerDialog(activity, this, Integer.parseInt(time[0]), Integer.parseInt(time[1]),
                true).show();
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String time = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
        prefs.edit().putString(part, time).commit();
        activity.findPreference(part).setSummary(time);
    }
}
