/*
 * Binds to the recognition service in onStart and unbinds in onStop, so it listens only while the
 * screen is visible. Once the binder arrives, listening starts with this activity as the
 * RecognitionListener. Results and errors then replace the text view's contents. The binder field
 * is set on connect and cleared on disconnect or stop.
 */
package com.fenvatec;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * The voice screen: while started it is bound to RecognitionService, listens once and shows what
 * was heard, or the recognizer's error. Opened with EXTRA_TUTORIAL it also shows a hint.
 */
public class VoiceTriggerActivity extends Activity implements RecognitionListener {

    public static final String EXTRA_TUTORIAL = "EXTRA_TUTORIAL";

    private TextView text;
    private RecognizerBinder binder;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder goes to the same handler as a null binding, so the no-recognizer
            // message shows either way.
            if (service == null) {
                onNullBinding(name);
                return;
            }
            binder = (RecognizerBinder) service;
            text.setText(R.string.voice_listening);
            // The activity itself receives the callbacks, so onResults or onError later replaces
            // the listening text set just above.
            binder.startListening(VoiceTriggerActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }

        /** RecognitionService binds nothing when the device has no recognizer. */
        @Override
        public void onNullBinding(ComponentName name) {
            text.setText(R.string.voice_no_recognizer);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.voice_trigger);
        text = (TextView) findViewById(R.id.voice_text);
        if (getIntent().getBooleanExtra(EXTRA_TUTORIAL, false)) {
            findViewById(R.id.voice_hint).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, RecognitionService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // Listening is stopped before unbinding; the binder is null when the service never
        // connected or has already disconnected.
        if (binder != null) {
            binder.stopListening();
            binder = null;
        }
        // Unbinding runs even when no binder arrived, because onStart always bound.
        unbindService(connection);
        super.onStop();
    }

    @Override
    public void onResults(Bundle results) {
        List<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Only the first hypothesis is shown; a null or empty list leaves the listening text in
        // place.
        if (heard != null && !heard.isEmpty()) {
            text.setText(heard.get(0));
        }
    }

    @Override
    public void onError(int error) {
        // RecognitionService turns the numeric error code into a name, which is formatted into the
        // voice_error string.
        text.setText(getString(R.string.voice_error, RecognitionService.errorCodeToName(error)));
    }

    /**
     * The remaining callbacks are required by RecognitionListener, but nothing on screen depends
     * on them.
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
