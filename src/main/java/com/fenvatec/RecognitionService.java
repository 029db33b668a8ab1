/*
 * Picks a speech recognition service and hands every bound client one shared binder. onCreate asks
 * the package manager for services answering the recognition intent and keeps a match from a short
 * list of known components. If nothing matches, the field stays null and the system setting is
 * used; either way the binder is then created. onBind and onUnbind count clients so the binder
 * learns of the first bind and the last unbind. Static helpers format a Locale and map
 * SpeechRecognizer error codes to their constant names.
 */
package com.fenvatec;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class RecognitionService extends Service {

    /**
     * Timeout in milliseconds: 1000 on API 16 and later, 333 on older releases.
     */
    static final int timeoutMillis = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? 1000 : 333;
    private static final String TAG = "RecognitionService";
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the service, which for a Service is the main thread.
     */
    final Handler handler = new Handler();
    private static final Intent recognitionIntent = new Intent("android.speech.RecognitionService");
    private static final ComponentName[] knownRecognizers = {
            new ComponentName("com.google.android.googlequicksearchbox",
                    "com.google.android.voicesearch.GoogleRecognitionService"),
            new ComponentName("com.google.android.voicesearch",
                    "com.google.android.voicesearch.GoogleRecognitionService")
    };

    /**
     * Null when no installed service matched the known list.
     */
    ComponentName recognizer;
    private int bindCount;
    private RecognizerBinder binder;

    @Override
    public void onCreate() {
        List<ResolveInfo> list = getPackageManager().queryIntentServices(recognitionIntent, 0);
        // With no recognition service installed, this returns before the binder is created, so
        // onBind later hands out null.
        if (list.isEmpty()) {
            Log.d(TAG, "Recognizer is not available");
            return;
        }

        // The last installed service that matches a known recognizer wins
        for (ResolveInfo ri : list) {
            ServiceInfo si = ri.serviceInfo;
            String pkg = si.packageName;
            String cls = si.name;

            for (ComponentName cn : knownRecognizers) {
                if (pkg.equals(cn.getPackageName()) && cls.equals(cn.getClassName())) {
                    recognizer = cn;
                    break;
                }
            }
        }

        if (recognizer != null) {
            Log.d(TAG, "Using known recognizer " + recognizer.flattenToShortString());
        } else {
            Log.d(TAG, "Using system recognizer setting");
        }

        binder = new RecognizerBinder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only the step from zero to one clients calls onFirstBind; the null check covers the
        // early return in onCreate.
        if (bindCount == 0 && binder != null) {
            binder.onFirstBind();
        }

        bindCount++;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bindCount--;

        if (bindCount == 0 && binder != null) {
            binder.onLastUnbind();
        }

        // Returning false means the system does not call onRebind when clients bind again.
        return false;
    }

    /**
     * Builds the language, then _COUNTRY when a country is set: en_US gives "en_US", a French
     * locale with no country gives "fr", and null gives null.
     */
    static String localeToString(Locale locale) {
        if (locale == null) return null;

        String language = locale.getLanguage();
        String country = locale.getCountry();
        String languageCode = (language.isEmpty() && country.isEmpty()) ? "" : language;
        if (!country.isEmpty()) {
            languageCode += "_" + country;
        }
        return languageCode;
    }

    /**
     * Any code other than the nine listed constants maps to UNKNOWN_ERROR.
     */
    static String errorCodeToName(int code) {
        switch (code) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "ERROR_NETWORK_TIMEOUT";
            case SpeechRecognizer.ERROR_NETWORK:
                return "ERROR_NETWORK";
            case SpeechRecognizer.ERROR_AUDIO:
                return "ERROR_AUDIO";
            case SpeechRecognizer.ERROR_SERVER:
                return "ERROR_SERVER";
            case SpeechRecognizer.ERROR_CLIENT:
                return "ERROR_CLIENT";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "ERROR_SPEECH_TIMEOUT";
            case SpeechRecognizer.ERROR_NO_MATCH:
                return "ERROR_NO_MATCH";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return "ERROR_RECOGNIZER_BUSY";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "ERROR_INSUFFICIENT_PERMISSIONS";
            default:
                return "UNKNOWN_ERROR";
        }
    }
}
