/*
 * Opens the text-to-speech data installer from a dialog button, through the settings activity it
 * holds.
 */
package com.fenvatec;

import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

/**
 * Starts the TTS engine's installation of its speech data.
 */
final class TtsInstallDialogListener implements DialogInterface.OnClickListener {

    private final SettingsActivity activity;

    TtsInstallDialogListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and the button are ignored, so any button this listener is attached to starts
        // the install.
        activity.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
    }
}
