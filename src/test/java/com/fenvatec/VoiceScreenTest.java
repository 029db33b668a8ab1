/*
 * Robolectric tests for the voice screen and the service that wraps the platform speech
 * recognizer. The helpers build a fake device. install registers a recognizer component with the
 * shadow package manager. bindService creates the service and hands its binder to the shadow
 * application, so a later bindService for that intent connects to it. idle drains the main looper
 * so that posted callbacks run before the asserts. The tests cover the splash hand-off, the
 * recognizer intent and the text shown for results, which recognizer is chosen, and how repeated
 * binds are counted.
 */
package com.fenvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class VoiceScreenTest {

    /**
     * The recognizer component the service is expected to prefer: once it is installed it becomes
     * service.recognizer, while a component that is not this one leaves recognizer null.
     */
    private static final ComponentName GOOGLE = new ComponentName(
            "com.google.android.googlequicksearchbox",
            "com.google.android.voicesearch.GoogleRecognitionService");

    /**
     * The shared Robolectric application; its shadow holds the installed resolve infos, the
     * registered binders and the connections that have been unbound.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashOpensVoiceScreenInTutorialMode() {
        // setupActivity runs create, start and resume, so the button exists before it is clicked.
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        splash.findViewById(R.id.splash_button).performClick();

        // The click only records a start request; the target activity is then built from that same
        // intent, so whatever extras it carries reach VoiceTriggerActivity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(VoiceTriggerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        VoiceTriggerActivity voice = Robolectric.buildActivity(VoiceTriggerActivity.class, next)
                .setup().get();
        // The visible hint marks tutorial mode; the next test opens the screen without the splash
        // intent and expects GONE.
        assertEquals(View.VISIBLE, voice.findViewById(R.id.voice_hint).getVisibility());
    }

    @Test
    public void voiceScreenShowsWhatWasHeard() {
        // The component is installed and the binder registered before setup, so the activity's
        // bind during setup reaches this service.
        install(GOOGLE);
        RecognitionService service = bindService();
        ActivityController<VoiceTriggerActivity> controller =
                Robolectric.buildActivity(VoiceTriggerActivity.class).setup();
        // Runs the service-connection callback and any recognizer start posted to the main looper,
        // so a recognizer exists to inspect.
        idle();
        TextView text = controller.get().findViewById(R.id.voice_text);
        assertEquals(View.GONE, controller.get().findViewById(R.id.voice_hint).getVisibility());

        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Intent asked = shadowOf(recognizer).getLastRecognizerIntent();
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM,
                asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        assertEquals("ru_RU", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // The silence length must equal the service's own timeoutMillis; with the default of 0
        // from getLongExtra, a missing extra would fail unless timeoutMillis is 0.
        assertEquals(RecognitionService.timeoutMillis, asked.getLongExtra(
                RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 0));

        Bundle results = new Bundle();
        // Two hypotheses are delivered and only the first, "call mom", is shown, so the screen
        // takes index 0 of the results list.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("call mom", "call tom")));
        shadowOf(recognizer).triggerOnResults(results);
        assertEquals("call mom", text.getText().toString());
        // An error that follows a result replaces the text with the error constant's name after
        // the prefix "Not recognised: ".
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("Not recognised: ERROR_NO_MATCH", text.getText().toString());

        // Stopping the activity must unbind exactly one connection.
        controller.stop();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void noRecognizerBindsNothingAndKnownOneIsChosen() {
        Intent intent = new Intent(app, RecognitionService.class);
        RecognitionService service = Robolectric.buildService(RecognitionService.class).create().get();
        // With no recognizer installed, onBind returns null.
        assertNull(service.onBind(intent));

        // Any component other than GOOGLE still lets onBind return a binder but leaves recognizer
        // null; onUnbind then undoes that bind.
        install(new ComponentName("org.example.speech", "org.example.speech.Recognizer"));
        service = Robolectric.buildService(RecognitionService.class).create().get();
        assertNull(service.recognizer);
        assertNotNull(service.onBind(intent));
        service.onUnbind(intent);

        // Both components are now registered for the action, the example one first, yet the
        // service picks GOOGLE.
        install(GOOGLE);
        service = Robolectric.buildService(RecognitionService.class).create().get();
        assertEquals(GOOGLE, service.recognizer);
    }

    @Test
    public void onlyFirstBindAndLastUnbindReachTheRecognizer() {
        install(GOOGLE);
        RecognitionService service = Robolectric.buildService(RecognitionService.class).create().get();
        Intent intent = new Intent(app, RecognitionService.class);
        // Two binds followed by two unbinds move the count 0→1→2→1→0; only the 0→1 step may create
        // a recognizer and only the 1→0 step may destroy it.
        service.onBind(intent);
        idle();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        service.onBind(intent);
        idle();
        // assertSame proves the second bind created no new recognizer.
        assertSame(recognizer, ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        service.onUnbind(intent);
        idle();
        // After one of the two unbinds the recognizer must still be alive.
        assertFalse(shadowOf(recognizer).isDestroyed());
        service.onUnbind(intent);
        idle();
        assertTrue(shadowOf(recognizer).isDestroyed());
    }

    /** Installs a speech recognition service on the device. */
    private void install(ComponentName component) {
        // Only packageName and name are set; the shadow returns this info for intents matching the
        // recognition-service action, and entries pile up across calls within one test.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = component.getPackageName();
        info.serviceInfo.name = component.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.speech.RecognitionService"), info);
    }

    /** Creates the service and hands its binder to whoever binds it, as the device would. */
    private RecognitionService bindService() {
        Intent intent = new Intent(app, RecognitionService.class);
        // Built with the same intent that is registered below, so the activity's bindService
        // matches it.
        RecognitionService service = Robolectric.buildService(RecognitionService.class, intent)
                .create().get();
        IBinder binder = service.onBind(intent);
        // Any bindService for this intent now gets this binder in onServiceConnected.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, RecognitionService.class), binder);
        return service;
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including connection callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
