package com.fenvatec;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Offers to install the speech data when the TTS engine failed or cannot speak Russian.
 */
final class TtsInitListener implements TextToSpeech.OnInitListener, Runnable {

    private final SettingsActivity activity;

    TtsInitListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS
                || activity.tts.isLanguageAvailable(new Locale("ru")) < TextToSpeech.LANG_AVAILABLE) {
            activity.runOnUiThread(this);
        }
    }

    @Override
    public void run() {
        activity.showTtsInstallDialog();
    }
}
