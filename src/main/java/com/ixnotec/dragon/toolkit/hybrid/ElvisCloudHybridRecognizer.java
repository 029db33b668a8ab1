/*
 * Runs one hybrid speech recognition at a time by feeding the same input audio both to a local
 * Elvis recognizer and, Speex-encoded, to a cloud recognizer. startRecognition cancels any earlier
 * attempt and chains the input stream into a duplicator, which feeds Elvis directly and also feeds
 * the encoder for the cloud side. It then starts the cloud recognizer if the scenario has a cloud
 * spec, and starts Elvis either for full recognition or only for end-of-speech detection. The
 * running attempt is kept in a field and compared by identity, so onRecognitionsReady ignores
 * attempts that were cancelled or replaced. cancel and stopRecognition detach the pipes.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.pipes.DuplicatorPipe;
import com.ixnotec.dragon.toolkit.audio.pipes.SpeexEncoderPipe;
import com.ixnotec.dragon.toolkit.cloudservices.CloudServices;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionResult;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognizer;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.RecogSpec;
import com.ixnotec.dragon.toolkit.elvis.ElvisRecognizer;
import com.ixnotec.dragon.toolkit.elvis.EndpointingParam;
import com.ixnotec.dragon.toolkit.grammar.Scenario;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognition;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognitionCombiner;
import com.ixnotec.dragon.toolkit.recognition.LocalRecognitionResult;
import com.ixnotec.dragon.toolkit.recognition.RecognitionInterpreter;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.CallbackQueue;
import com.ixnotec.dragon.toolkit.util.internal.Checker;

import java.util.List;

final class ElvisCloudHybridRecognizer extends HybridRecognizer {
    /**
     * Connected to the caller's stream; Elvis reads from it directly and the Speex encoder reads
     * from it.
     */
    private DuplicatorPipe<AudioChunk> audioDuplicator;
    /**
     * Always the same object as audioDuplicator while a recognition runs; Elvis is given this
     * source.
     */
    private AudioSource<AudioChunk> duplicatedAudio;
    /**
     * Always the same object as speexEncoder while a recognition runs; the cloud recognizer is
     * given this source.
     */
    private AudioSource<AudioChunk> encodedAudio;
    final ElvisRecognizer elvisRecognizer;
    private final CloudServices cloudServices;
    final CallbackQueue callbackQueue;
    /**
     * The attempt now in progress, or null. startRecognition sets it, while cancel and
     * onRecognitionError for the current attempt clear it. Callbacks compare their own attempt
     * with it by identity.
     */
    RecognitionAttempt attempt;
    /**
     * Set only by the deprecated constructor; the three-argument startRecognition passes these
     * three fields on as they are.
     */
    private RecognitionInterpreter<LocalRecognitionResult> localInterpreter;
    private RecognitionInterpreter<CloudRecognitionResult> cloudInterpreter;
    private InterpretedRecognitionCombiner hybridCombiner;
    private SpeexEncoderPipe speexEncoder;

    /**
     * Leaves the default interpreters and combiner null.
     */
    public ElvisCloudHybridRecognizer(ElvisRecognizer elvisRecognizer, CloudServices cloudService) {
        Checker.checkArgForNull("elvisRecognizer", elvisRecognizer);
        Checker.checkArgForNull("cloudServices", cloudService);
        this.elvisRecognizer = elvisRecognizer;
        this.cloudServices = cloudService;
        this.callbackQueue = new CallbackQueue();
    }

    /**
     * Stores the interpreters and combiner that the three-argument startRecognition uses as
     * defaults.
     */
    @Deprecated
    public ElvisCloudHybridRecognizer(ElvisRecognizer elvisRecognizer, CloudServices cloudServices, RecognitionInterpreter<LocalRecognitionResult> elvisInterpreter, RecognitionInterpreter<CloudRecognitionResult> cloudInterpreter, InterpretedRecognitionCombiner hybridCombiner) {
        Checker.checkArgForNull("elvisRecognizer", elvisRecognizer);
        Checker.checkArgForNull("cloudServices", cloudServices);
        Checker.checkArgForNull("elvisInterpreter", elvisInterpreter);
        Checker.checkArgForNull("cloudInterpreter", cloudInterpreter);
        Checker.checkArgForNull("hybridCombiner", hybridCombiner);
        this.elvisRecognizer = elvisRecognizer;
        this.cloudServices = cloudServices;
        this.localInterpreter = elvisInterpreter;
        this.cloudInterpreter = cloudInterpreter;
        this.hybridCombiner = hybridCombiner;
        this.callbackQueue = new CallbackQueue();
    }

    /**
     * Nulls each field after detaching it, so a second call does nothing. The encoder is also
     * released, but the duplicator is not.
     */
    final void releasePipes() {
        if (this.audioDuplicator != null) {
            this.audioDuplicator.disconnectAudioSource();
            this.audioDuplicator = null;
        }
        if (this.speexEncoder != null) {
            this.speexEncoder.disconnectAudioSource();
            this.speexEncoder.release();
            this.speexEncoder = null;
        }
    }

    // Drops the attempt if it is still the current one, then reports the error.
    void onRecognitionError(RecognitionAttempt failedAttempt, HybridRecognitionError error, Listener listener) {
        if (failedAttempt == this.attempt) {
            this.attempt = null;
        }
        // The listener hears the error even when failedAttempt is stale.
        listener.onError(error);
    }

    // Posts the combination of both recognitions, but only for the current attempt.
    void onRecognitionsReady(RecognitionAttempt readyAttempt, InterpretedRecognition recognition, InterpretedRecognition otherRecognition, InterpretedRecognitionCombiner combiner, Listener listener) {
        if (readyAttempt == this.attempt) {
            // The task is stored on the attempt before it is posted, so it is reachable from the
            // attempt while it waits in the queue.
            readyAttempt.combineTask = new CombineRecognitionsTask(this, recognition, otherRecognition, combiner, readyAttempt, listener);
            this.callbackQueue.post(this.attempt.combineTask);
        }
    }

    @Override
    public final void cancel() {
        // Held locally because this.attempt is cleared before the recognizers are cancelled.
        RecognitionAttempt attempt = this.attempt;
        if (attempt != null) {
            // With its stored recognitions dropped and this.attempt cleared, any later callback
            // for this attempt no longer matches the current one.
            attempt.localRecognition = null;
            attempt.cloudRecognition = null;
            CloudRecognizer cloudRecognition = attempt.cloudRecognizer;
            this.attempt = null;
            this.elvisRecognizer.cancelRecognition();
            if (cloudRecognition != null) {
                cloudRecognition.cancel();
            }
        }
        // Runs even with no attempt, so pipes left from a stopped recognition are also detached.
        releasePipes();
    }

    @Override
    public final void startRecognition(AudioSource<AudioChunk> stream, Scenario scenario, Listener listener) {
        startRecognition(stream, scenario, this.localInterpreter, this.cloudInterpreter, this.hybridCombiner, listener);
    }

    @Override
    public final void startRecognition(AudioSource<AudioChunk> stream, Scenario scenario, RecognitionInterpreter<LocalRecognitionResult> elvisLocalInterpreter, Listener listener) {
        // Only the variant without a cloud interpreter is rejected; the error is logged, then
        // thrown.
        RuntimeException uoe = new UnsupportedOperationException("Method is not supported. Use VoconHybridRecognizer instead.");
        Logger.error(this, uoe.getMessage());
        throw uoe;
    }

    @Override
    public final void startRecognition(AudioSource<AudioChunk> stream, Scenario scenario, RecognitionInterpreter<LocalRecognitionResult> localInterpreter, RecognitionInterpreter<CloudRecognitionResult> cloudInterpreter, InterpretedRecognitionCombiner hybridCombiner, Listener listener) {
        Checker.checkArgForNull("audioSource", stream);
        Checker.checkArgForNull("scenario", scenario);
        Checker.checkArgForNull("localInterpreter", localInterpreter);
        Checker.checkArgForNull("cloudInterpreter", cloudInterpreter);
        Checker.checkArgForNull("hybridCombiner", hybridCombiner);
        Checker.checkArgForNull("listener", listener);
        RecogSpec recogSpec = scenario.getCloudRecogSpec();
        List<String> slot1Words = scenario.getElvisConstraints();
        Checker.checkArgsForNull("Cloud recognition spec and Elvis constraints ", recogSpec, slot1Words);
        // Ends any previous attempt before the new one becomes current.
        cancel();
        final RecognitionAttempt currentAttempt = new RecognitionAttempt();
        // Without Elvis constraints, Elvis only detects the end of speech.
        currentAttempt.endpointingOnly = slot1Words == null || slot1Words.isEmpty();
        this.attempt = currentAttempt;
        releasePipes();
        // Chain: stream to duplicator to Elvis, and duplicator to Speex encoder to cloud.
        this.audioDuplicator = new DuplicatorPipe<>();
        this.audioDuplicator.connectAudioSource(stream);
        this.duplicatedAudio = this.audioDuplicator;
        this.speexEncoder = new SpeexEncoderPipe();
        this.speexEncoder.connectAudioSource(this.audioDuplicator);
        this.encodedAudio = this.speexEncoder;
        // Without a cloud spec, cloudRecognizer stays null and only Elvis runs.
        if (recogSpec != null) {
            currentAttempt.cloudRecognizer = new CloudRecognizer(this.cloudServices);
            currentAttempt.cloudRecognizer.startRecognition(recogSpec, this.encodedAudio, new CloudRecognitionListener(this, currentAttempt, cloudInterpreter, hybridCombiner, listener));
        }
        // Elvis starts only if this attempt is still current once the cloud start returns, for
        // example if no error during that call has cleared it.
        if (currentAttempt == this.attempt) {
            if (currentAttempt.endpointingOnly) {
                Logger.warn(this, "Elvis is only used for end-pointing in this recognition.");
                currentAttempt.elvisActive = true;
                // Uses default endpointing parameters; the speech detection listener is tied to
                // this attempt.
                this.elvisRecognizer.startSpeechDetection(this.duplicatedAudio, new EndpointingParam.Builder().build(), new SpeechDetectionListener(this, listener, currentAttempt), null);
                return;
            }
            currentAttempt.elvisActive = true;
            // The Elvis constraints act as the vocabulary; results go through localInterpreter and
            // hybridCombiner.
            this.elvisRecognizer.startRecognition(this.duplicatedAudio, slot1Words, new ElvisStateListener(this, listener), null, new ElvisResultListener(this, currentAttempt, localInterpreter, hybridCombiner, listener));
        }
    }

    @Override
    public final void stopRecognition() {
        // With no current attempt, a stop does nothing, and the pipes are left as they are.
        if (this.attempt != null) {
            // Elvis stops listening and the pipes are detached, so no more audio reaches either
            // recognizer.
            this.elvisRecognizer.stopListening();
            releasePipes();
            // In endpointing-only mode, stopping marks Elvis inactive and asks the cloud
            // recognizer, if there is one, to produce its result from the audio it already has.
            if (this.attempt.endpointingOnly) {
                this.attempt.elvisActive = false;
                CloudRecognizer cloudReco = this.attempt.cloudRecognizer;
                if (cloudReco != null) {
                    cloudReco.processResult();
                }
            }
        }
    }
}
