/*
 * Base recognizer that checks each call, cancels whatever work would conflict, and then either
 * drives a task object directly or posts a runnable to callbackHandler. GrammarLoadTask,
 * CompileTask and RecognitionTask each sit in their own field, so each kind has at most one task
 * referenced at a time, and a new one replaces the old only after the old one is cancelled. Most
 * entry points require initialize to have been called and release not to have been called,
 * enforced through the released and initialized flags. stateGrammar is handed to grammar loads and
 * snapshotted by saveState. Subclasses supply the callback handler when the caller passes none.
 */
package com.ixnotec.dragon.toolkit.vocon;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.SpeechDetectionListener;
import com.ixnotec.dragon.toolkit.language.LanguageEvent;
import com.ixnotec.dragon.toolkit.util.internal.Checker;
import com.ixnotec.dragon.toolkit.vocon.ParamSpecs.Ctx;
import com.ixnotec.dragon.toolkit.vocon.ParamSpecs.Fx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract class AbstractVoconRecognizer extends VoconRecognizer
{
    /**
     * Native engine wrapper; every model, config, context, logging and result call in this class
     * goes through it.
     */
    final NativeVocon nativeVocon;
    /**
     * Handler on which every queued runnable runs, in posting order, so work posted earlier
     * finishes before work posted later.
     */
    final Handler callbackHandler;
    final Handler localHandler;
    String currentGrammarName;
    /**
     * Grammar passed to each GrammarLoadTask and captured by saveState; loadStateAndGrammar swaps
     * in a fresh instance instead of reusing this one.
     */
    Grammar stateGrammar;
    /**
     * Running grammar load, or null; startRecognition, loadResource and releaseResource refuse to
     * run while this is non-null.
     */
    GrammarLoadTask rebuildTask;
    CompileTask compileTask;
    RecognitionTask recognitionTask;
    boolean ready;
    /**
     * Set by release on an uninitialized recognizer or by markReleased; once true, every call that
     * checks it throws.
     */
    boolean released;
    /**
     * Set as soon as initialize is called, not when native setup finishes, so calls made in
     * between pass the initialized checks.
     */
    private boolean initialized;
    /**
     * Default fx map used by the five-argument startRecognition; stored by reference, so the
     * caller's later edits show up on the next start.
     */
    private Map<VoconParam, Integer> fxParams;
    /**
     * Per-context values that the five-argument startRecognition writes into each context; null or
     * empty means contexts keep their own params.
     */
    private Map<VoconParam, Integer> ctxParams;

    AbstractVoconRecognizer(NativeVocon nativeVocon, Handler callbackHandler) {
        this.nativeVocon = nativeVocon;
        this.stateGrammar = new Grammar();
        // Handler() with no arguments binds to the Looper of the constructing thread, so the
        // recognizer has to be built on a thread that has one, or Android throws.
        this.localHandler = new Handler();
        if(callbackHandler == null) {
            this.callbackHandler = this.createCallbackHandler();
        } else {
            this.callbackHandler = callbackHandler;
        }
    }

    // Walks the context tree and hands every leaf context that has slots to the native engine.
    final void loadContextTree(VoconContext context, long handle) {
        // Only leaves reach the native engine; inner nodes are walked but never loaded themselves,
        // and the same handle is passed down to every level, e.g. root -> {a, b}, where a has
        // slots and b has none, loads only a.
        Map subContexts = context.getSubContexts();
        if(subContexts.size() == 0) {
            if(context.getSlotIds().size() != 0) {
                this.nativeVocon.loadContext(context, handle);
            }
        } else {
            Iterator keyIterator = subContexts.keySet().iterator();

            while(keyIterator.hasNext()) {
                String key = (String)keyIterator.next();
                VoconContext subContext = (VoconContext)subContexts.get(key);
                this.loadContextTree(subContext, handle);
            }
        }

    }

    // Largest model size available for the given language, 0 if there is none.
    static int getLargestModelSizeKb(AbstractVoconRecognizer recognizer, String languageName) {
        int largest = 0;
        for (VoconModelInfo info : recognizer.getAvailableModels()) {
            // Only a strictly larger size replaces the running maximum, e.g. en 300, en 500, fr
            // 800 for "en" gives 500; with no match, or only sizes of 0 or less, the result stays
            // 0.
            largest = languageName.equals(info.language.name) && info.sizeKb > largest ? info.sizeKb : largest;
        }
        return largest;
    }

    /**
     * Cancels and drops the current recognition task without the released/initialized checks that
     * cancelRecognition applies, so release can use it.
     */
    private void clearRecognitionTask() {
        if(this.recognitionTask != null) {
            // cancel() may run code that reassigns recognitionTask, for example
            // resetRecognitionTask or a newly started task; the field is nulled only if it still
            // holds the task that was cancelled, so a replacement is not lost.
            RecognitionTask task = this.recognitionTask;
            this.recognitionTask.cancel();
            if(task == this.recognitionTask) {
                this.recognitionTask = null;
            }
        }

    }

    // Picks the highest-ranked configuration that the native engine offers for the language.
    static String getBestConfigName(AbstractVoconRecognizer recognizer, String languageName) {
        // The rank of a config is its index in this array, so later names win over earlier ones.
        String[] configNames = {"vadvde", "cfg1", "cfg3", "mpthree", "mpthreevad", "mpthreevadml"};
        ArrayList<NativeConfigInfo> configs = new ArrayList<NativeConfigInfo>();
        recognizer.nativeVocon.getConfigs(configs);
        // Starting at 0 makes the first name the answer when no config matches the language or
        // none of the matching names is in the array.
        int best = 0;
        for (NativeConfigInfo config : configs) {
            int rank;
            if (languageName.equals(config.languageName)) {
                rank = 0;
                for (int index = 0; index < 6; index++) {
                    if (configNames[index].equals(config.configName)) {
                        rank = index;
                    }
                }
                // This keeps best as a running maximum, e.g. "en" configs cfg3 (2) and mpthree (3)
                // plus a "fr" mpthreevadml (5) give index 3, "mpthree".
                if (rank <= best) {
                    rank = best;
                }
            } else {
                rank = best;
            }
            best = rank;
        }
        return configNames[best];
    }

    /**
     * Drops the reference without calling cancel, unlike clearRecognitionTask; it always returns
     * null.
     */
    static RecognitionTask resetRecognitionTask(AbstractVoconRecognizer recognizer) {
        recognizer.recognitionTask = null;
        return null;
    }

    /**
     * Drops the compile task reference without cancelling it; it always returns null.
     */
    static CompileTask resetCompileTask(AbstractVoconRecognizer recognizer) {
        recognizer.compileTask = null;
        return null;
    }

    /**
     * Sets released without running any native release or listener; it always returns true.
     */
    static boolean markReleased(AbstractVoconRecognizer recognizer) {
        recognizer.released = true;
        return true;
    }

    protected abstract Handler createCallbackHandler();

    @Override
    public void cancelCompilation() {
        if(this.compileTask != null) {
            this.compileTask.cancel();
            this.compileTask = null;
        }

    }

    @Override
    public void cancelFuzzyMatchCompilation() {
        if(this.compileTask != null) {
            this.compileTask.cancel();
            this.compileTask = null;
        }

    }

    @Override
    public void cancelRebuild() {
        if(this.rebuildTask != null) {
            this.rebuildTask.cancel();
            this.rebuildTask = null;
        }

    }

    @Override
    public void cancelRecognition() {
        Checker.checkState(this, !this.released);
        Checker.checkState(this, this.initialized);
        this.clearRecognitionTask();
    }

    @Override
    public void checkWakeupPhrases(List<String> wakeupPhrases, VoconRecognizer.WakeupCheckListener listener) {
        Checker.checkNotNull("wakeupPhrases", wakeupPhrases);
        Checker.checkNotNull("wakeupCheckListener", listener);
        Checker.checkState(this, !this.released);
        Checker.checkState(this, this.initialized);
        this.callbackHandler.post(new WakeupCheckRunnable(this, listener, wakeupPhrases));
    }

    @Override
    public void clean(String fileName, VoconRecognizer.CleanListener listener) {
        Checker.checkNotNull("fileName", fileName);
        this.clean(new SingleFileNameList(this, fileName), listener);
    }

    @Override
    public void clean(List<String> fileNames, VoconRecognizer.CleanListener listener) {
        Checker.checkNotNull("fileNames", fileNames);
        this.callbackHandler.post(new CleanRunnable(this, fileNames, listener));
    }

    @Override
    public void clearGrammar(RebuildListener listener) {
        Checker.checkState(this, !this.released);
        Checker.checkState(this, this.initialized);
        this.cancelRebuild();
        this.cancelRecognition();
        this.callbackHandler.post(new ClearGrammarRunnable(this, listener));
    }

    @Override
    public void compileBnfContext(String fileName, CompileListener listener) {
        Checker.checkNotNull("fileName", (Object)fileName);
        this.callbackHandler.post(new CompileBnfContextRunnable(this, fileName, listener));
    }

    @Override
    public void compileContext(List<FuzzyMatchData> entries, String fileName, CompileListener listener) {
        Checker.checkNotNull("entries", entries);
        Checker.checkArg("entries", "not empty", entries.size() > 0);
        Checker.checkNotEmpty("fileName", fileName);
        Checker.checkNotNull("listener", listener);
        Checker.checkState(this, !this.released);
        Checker.checkState(this, this.initialized);
        this.cancelRebuild();
        this.cancelCompilation();
        this.cancelRecognition();
        this.compileTask = new CompileTask(this, listener);
        this.compileTask.compile(entries, fileName);
    }

    @Override
    public void compileFuzzyMatchContext(List<FuzzyMatchData> entries, String fileName, CompileListener listener) {
        Checker.checkNotNull("entries", entries);
        Checker.checkArg("entries", "not empty", entries.size() > 0);
        Checker.checkNotEmpty("fileName", fileName);
        Checker.checkNotNull("listener", listener);
        Checker.checkState(this, !this.released);
        Checker.checkState(this, this.initialized);
        this.cancelRebuild();
        this.cancelCompilation();
        this.cancelRecognition();
        this.compileTask = new CompileTask(this, listener);
        this.compileTask.compile(entries, fileName);
    }

    @Override
    public void enableVerboseAndroidLogging(boolean enabled) {
        this.nativeVocon.setVerboseLogging(enabled);
    }

    @Override
    public List<VoconModelInfo> getAvailableModels() {
        ArrayList nativeModels = new ArrayList();
        this.nativeVocon.getModels(nativeModels);
        ArrayList models = new ArrayList(nativeModels.size());
        Iterator modelIterator = nativeModels.iterator();

        while(modelIterator.hasNext()) {
            NativeModelInfo nativeModel = (NativeModelInfo)modelIterator.next();
            int sizeKb = nativeModel.sizeKb;
            Iterator languageIterator = LanguageRegistry.ALL_LANGUAGES.iterator();

            while(languageIterator.hasNext()) {
                VoconLanguage language = (VoconLanguage)languageIterator.next();
                if(language.name.equals(nativeModel.languageName)) {
                    models.add(new VoconModelInfo(language, sizeKb));
                }
            }
        }

        return models;
    }

    @Override
    public List<VoconModelInfo> getAvailableModels(VoconLanguage language) {
        List models = this.getAvailableModels();

        // Removes in place and steps the index back after each removal so the element shifted into
        // that slot is checked too, e.g. [en, fr, fr, en] filtered for en becomes [en, en].
        for(int index = 0; index < models.size(); ++index) {
            if(!((VoconModelInfo)models.get(index)).language.equals(language)) {
                models.remove(index);
                --index;
            }
        }

        return models;
    }

    @Override
    public void initialize(VoconConfig config, String path) {
        // Same as the three-argument form with no listener.
        this.initialize(config, path, (InitializeListener)null);
    }

    @Override
    public void initialize(VoconConfig config, String path, InitializeListener listener) {
        Checker.checkState(this, !this.released);
        Checker.checkState(this, !this.initialized, "Already initialized");
        Checker.checkNotNull("config", config);
        // The flag is set before the runnable is posted, so a second initialize throws "Already
        // initialized" even while the first one is still pending; path is not null-checked here.
        this.initialized = true;
        this.callbackHandler.post(new InitializeRunnable(this, path, config, listener));
    }

    @Override
    public void loadGrammar(Grammar grammar, GrammarLoadParam loadingParam, RebuildListener listener) {
        Checker.checkNotNull("grammar", grammar);
        Checker.checkNotNull("loadingParam", loadingParam);
        Checker.checkNotNull("listener", listener);
        Checker.checkState(this, !this.released);
        Checker.checkState(this, this.initialized);
        // Rebuild and recognition are cancelled but a running compile is left alone.
        this.cancelRebuild();
        this.cancelRecognition();
        // The task gets both the requested grammar and the current stateGrammar.
        this.rebuildTask = new GrammarLoadTask(this, grammar, this.stateGrammar, loadingParam, listener);
        this.rebuildTask.start(false, false);
    }

    @Override
    public void loadGrammar(Grammar grammar, RebuildListener listener) {
        // Uses a GrammarLoadParam built with all builder defaults.
        GrammarLoadParam.Builder builder = new GrammarLoadParam.Builder();
        this.loadGrammar(grammar, builder.build(), listener);
    }

    @Override
    public void loadGrammar(Grammar grammar, boolean onlineCompile, RebuildListener listener) {
        this.loadGrammar(grammar, new GrammarLoadParam.Builder().setOnlineCompile(onlineCompile).build(), listener);
    }

    @Override
    public void loadResource(String fileName, ResourceLoadListener listener) {
        Checker.checkState(this, !this.released);
        Checker.checkNotNull("fileName", fileName);
        Checker.checkState(this, this.rebuildTask == null, "A rebuild is in progress");
        this.callbackHandler.post(new LoadResourceRunnable(this, fileName, listener));
    }

    @Override
    public void loadState(RebuildListener listener) {
        // A null grammar makes loadStateAndGrammar restore state only, with no rebuild task.
        this.loadStateAndGrammar((Grammar)null, listener);
    }

    @Override
    public void loadStateAndGrammar(Grammar grammar, GrammarLoadParam loadingParam, RebuildListener listener) {
        Checker.checkNotNull("loadingParam", loadingParam);
        Checker.checkNotNull("rebuildListener", listener);
        Checker.checkState(this, !this.released);
        Checker.checkState(this, this.initialized);
        this.cancelRebuild();
        this.cancelRecognition();
        // The load gets a new, empty stateGrammar, so a save still queued keeps the state it was
        // given.
        this.stateGrammar = new Grammar();
        // With a null grammar the task stays null, so rebuildTask becomes null and no rebuild
        // counts as in progress; the runnable receives the possibly null task.
        GrammarLoadTask task = null;
        if(grammar != null) {
            task = new GrammarLoadTask(this, grammar, this.stateGrammar, loadingParam, listener);
        }

        this.rebuildTask = task;
        this.callbackHandler.post(new LoadStateRunnable(this, task, listener, grammar, loadingParam));
    }

    @Override
    public void loadStateAndGrammar(Grammar grammar, RebuildListener listener) {
        // Uses a GrammarLoadParam built with all builder defaults.
        GrammarLoadParam.Builder builder = new GrammarLoadParam.Builder();
        this.loadStateAndGrammar(grammar, builder.build(), listener);
    }

    @Override
    public void loadStateAndGrammar(Grammar grammar, boolean onlineCompile, RebuildListener listener) {
        this.loadStateAndGrammar(grammar, new GrammarLoadParam.Builder().setOnlineCompile(onlineCompile).build(), listener);
    }

    @Override
    public void onApplicationLanguageChange(Object language, LanguageEvent.Listener listener) {
        // Goes through clearGrammar, so it throws on a released or uninitialized recognizer and
        // cancels any rebuild and recognition.
        this.clearGrammar(new LanguageChangeRebuildListener(this, listener));
    }

    @Override
    public void preloadContext(VoconContext context, PreloadContextListener listener) {
        Checker.checkNotNull("context", context);
        this.callbackHandler.post(new PreloadContextRunnable(this, context, listener));
    }

    @Override
    public void release() {
        // Same as release with no listener.
        this.release((ReleaseListener)null);
    }

    @Override
    public void release(ReleaseListener listener) {
        Checker.checkState(this, !this.released);
        // A recognizer that was never initialized has nothing native to free, so it is marked
        // released on the spot and the listener is called on the caller's thread.
        if(!this.initialized) {
            this.released = true;
            if(listener != null) {
                listener.onReleased(this);
            }
        } else {
            // The clear is posted before ReleaseRunnable on the same handler, so it runs first;
            // released is not set in this branch.
            this.clearRecognitionTask();
            this.clearGrammar((RebuildListener)null);
            this.callbackHandler.post(new ReleaseRunnable(this, listener));
        }

    }

    @Override
    public void releaseResource(String fileName, ResourceReleaseListener listener) {
        // Mirrors loadResource: refused while a grammar load is running, with no initialized
        // check.
        Checker.checkState(this, !this.released);
        Checker.checkNotNull("fileName", fileName);
        Checker.checkState(this, this.rebuildTask == null, "A rebuild is in progress");
        this.callbackHandler.post(new ReleaseResourceRunnable(this, fileName, listener));
    }

    @Override
    public void saveState() {
        // Same as saveState with no listener.
        this.saveState((SaveListener)null);
    }

    @Override
    public void saveState(SaveListener listener) {
        Checker.checkState(this, !this.released);
        Checker.checkState(this, this.initialized);
        this.cancelRebuild();
        this.cancelRecognition();
        // The grammar current at this call is captured; a later loadStateAndGrammar replaces the
        // field, not this object.
        Grammar grammar = this.stateGrammar;
        this.callbackHandler.post(new SaveStateRunnable(this, listener, grammar));
    }

    @Override
    public void setCtxParams(Map<VoconParam, Integer> params) {
        // Stored without copying; see ctxParams for when it is applied.
        this.ctxParams = params;
    }

    @Override
    public void setFxParams(Map<VoconParam, Integer> params) {
        // Stored without copying; null is passed on as the fx map when the five-argument
        // startRecognition builds its RecognitionParam.
        this.fxParams = params;
    }

    @Override
    public void startFuzzyMatchRecognition(AudioSource<AudioChunk> source, VoconContext context, SpeechDetectionListener speechListener, SignalListener signalListener, ResultListener resultListener) {
        Checker.checkNotNull("activeContext", context);
        HashMap fx = new HashMap();
        fx.put(Fx.START_ENABLE, Integer.valueOf(1));
        fx.put(Fx.MINSPEECH, Integer.valueOf(60));
        fx.put(Fx.TIMEOUT_LSILENCE, Integer.valueOf('\u2710'));
        fx.put(Fx.TIMEOUT_SPEECH, Integer.valueOf('\u2710'));
        fx.put(Fx.EVENT_TIMER, Integer.valueOf(100));
        fx.put(Fx.KNOWN_SPEAKER_CHANGES, Integer.valueOf(0));
        fx.put(Fx.FARTALK, Integer.valueOf(0));
        HashMap ctx = new HashMap();
        ctx.put(Ctx.TSILENCE, Integer.valueOf(0));
        ctx.put(Ctx.TSILENCE_FX, Integer.valueOf(600));
        ctx.put(Ctx.ACCURACY, Integer.valueOf('\u1388'));
        ctx.put(Ctx.MAX_COLLAPSED_LISTSIZE, Integer.valueOf(10));
        ctx.put(Ctx.MAX_NBR_UNCOLLAPSED_ENTRIES, Integer.valueOf(10));
        ArrayList contexts = new ArrayList(1);
        // Overwrites the caller's context params with this ctx map before starting.
        context.setParams(ctx);
        contexts.add(context);
        this.startRecognition(source, fx, contexts, speechListener, signalListener, resultListener);
    }

    @Override
    public void startRecognition(AudioSource<AudioChunk> source, List<VoconContext> contexts, SpeechDetectionListener speechListener, SignalListener signalListener, ResultListener resultListener) {
        Checker.checkNotNull("activeContexts", contexts);
        // When set, ctxParams is written into every passed context, changing the caller's objects,
        // before the stored fxParams are used.
        if(this.ctxParams != null && this.ctxParams.size() > 0) {
            Iterator contextIterator = contexts.iterator();

            while(contextIterator.hasNext()) {
                VoconContext context = (VoconContext)contextIterator.next();
                context.setParams(this.ctxParams);
            }
        }

        this.startRecognition(source, this.fxParams, contexts, speechListener, signalListener, resultListener);
    }

    @Override
    public void startRecognition(AudioSource<AudioChunk> source, List<VoconContext> contexts, RecognitionParam param, SpeechDetectionListener speechListener, SignalListener signalListener, ResultListener resultListener) {
        Checker.checkNotNull("audioSource", source);
        Checker.checkNotNull("activeContexts", contexts);
        Checker.checkNotNull("resultListener", resultListener);
        Checker.checkState(this, !this.released);
        Checker.checkState(this, this.initialized);
        // Checks run before anything is cancelled, so a rejected call leaves the current
        // recognition running; a running compile is not checked.
        Checker.checkState(this, this.rebuildTask == null, "A rebuild is in progress");
        this.cancelRecognition();
        // The new task is stored before it starts so cancelRecognition and stopListening can reach
        // it.
        this.recognitionTask = new RecognitionTask(this, resultListener, speechListener, signalListener);
        this.recognitionTask.startRecognition(source, contexts, param);
    }

    @Override
    public void startRecognition(AudioSource<AudioChunk> source, Map<VoconParam, Integer> fx, List<VoconContext> contexts, SpeechDetectionListener speechListener, SignalListener signalListener, ResultListener resultListener) {
        // The fx map is wrapped into a RecognitionParam; no other builder option is set.
        this.startRecognition(source, contexts, (new RecognitionParam.Builder(fx)).build(), speechListener, signalListener, resultListener);
    }

    @Override
    public void startSeamlessWakeupMode(AudioSource<AudioChunk> source, List<String> wakeupPhrases, int threshold, ResultListener listener) {
        // Seamless wakeup is wakeup mode with a fixed pause of 1000.
        this.startWakeupMode(source, wakeupPhrases, threshold, 1000, listener);
    }

    @Override
    public void startSeamlessWakeupMode(AudioSource<AudioChunk> source, Map<VoconParam, Integer> fx, List<String> wakeupPhrases, int threshold, ResultListener listener) {
        this.startWakeupMode(source, fx, wakeupPhrases, threshold, 1000, listener);
    }

    @Override
    public void startSpeechDetection(AudioSource<AudioChunk> source, int silenceDurationMs, SpeechDetectionListener listener) {
        // Defaults to stopping on silence with no signal listener.
        this.startSpeechDetection(source, silenceDurationMs, true, listener, (SignalListener)null);
    }

    @Override
    public void startSpeechDetection(AudioSource<AudioChunk> source, int silenceDurationMs, SpeechDetectionListener listener, SignalListener signalListener) {
        this.startSpeechDetection(source, silenceDurationMs, true, listener, signalListener);
    }

    @Override
    public void startSpeechDetection(AudioSource<AudioChunk> source, int silenceDurationMs, boolean stopOnSilence, SpeechDetectionListener listener, SignalListener signalListener) {
        Checker.checkNotNull("audioSource", source);
        // Silence duration must be positive; it becomes Fx.TSILENCE below.
        Checker.checkArg("silenceDurationMs", "> 0", silenceDurationMs > 0);
        Checker.checkNotNull("speechDetectionListener", listener);
        Checker.checkState(this, !this.released);
        Checker.checkState(this, this.initialized);
        Checker.checkState(this, this.rebuildTask == null, "A rebuild is in progress");
        HashMap fx = new HashMap();
        fx.put(Fx.START_ENABLE, Integer.valueOf(1));
        fx.put(Fx.MINSPEECH, Integer.valueOf(60));
        fx.put(Fx.TIMEOUT_LSILENCE, Integer.valueOf(0));
        fx.put(Fx.TIMEOUT_SPEECH, Integer.valueOf('\u2710'));
        fx.put(Fx.TSILENCE, Integer.valueOf(silenceDurationMs));
        fx.put(Fx.EVENT_TIMER, Integer.valueOf(100));
        fx.put(Fx.KNOWN_SPEAKER_CHANGES, Integer.valueOf(0));
        fx.put(Fx.FARTALK, Integer.valueOf(1));
        fx.put(Fx.SPEAKER_ADAPTATION, Integer.valueOf(3));
        // Cancelling happens only after all checks pass; the task gets no result listener because
        // only speech detection is reported.
        this.cancelRecognition();
        this.recognitionTask = new RecognitionTask(this, (ResultListener)null, listener, signalListener);
        this.recognitionTask.startSpeechDetection(source, fx, stopOnSilence);
    }

    @Override
    public void startSpeechDetection(AudioSource<AudioChunk> source, SpeechDetectionListener listener) {
        // Uses a silence duration of 1500 and stops on silence.
        this.startSpeechDetection(source, 1500, true, listener, (SignalListener)null);
    }

    @Override
    public void startSpeechDetection(AudioSource<AudioChunk> source, boolean longSilence, SpeechDetectionListener listener) {
        // A long silence maps to 1500 and a short one to 900.
        this.startSpeechDetection(source, longSilence?1500:900, true, listener, (SignalListener)null);
    }

    @Override
    public void startTimedRecognitionMode(AudioSource<AudioChunk> source, VoconContext context, SpeechDetectionListener speechListener, SignalListener signalListener, ResultListener resultListener) {
        Checker.checkNotNull("activeContext", context);
        // Same fx as fuzzy-match recognition, but the context only gets TSILENCE 600 and
        // TSILENCE_FX 300, overwriting its own params.
        HashMap fx = new HashMap();
        fx.put(Fx.START_ENABLE, Integer.valueOf(1));
        fx.put(Fx.MINSPEECH, Integer.valueOf(60));
        fx.put(Fx.TIMEOUT_LSILENCE, Integer.valueOf('\u2710'));
        fx.put(Fx.TIMEOUT_SPEECH, Integer.valueOf('\u2710'));
        fx.put(Fx.EVENT_TIMER, Integer.valueOf(100));
        fx.put(Fx.KNOWN_SPEAKER_CHANGES, Integer.valueOf(0));
        fx.put(Fx.FARTALK, Integer.valueOf(0));
        HashMap ctx = new HashMap();
        ctx.put(Ctx.TSILENCE, Integer.valueOf(600));
        ctx.put(Ctx.TSILENCE_FX, Integer.valueOf(300));
        ArrayList contexts = new ArrayList(1);
        context.setParams(ctx);
        contexts.add(context);
        this.startRecognition(source, fx, contexts, speechListener, signalListener, resultListener);
    }

    @Override
    public void startWakeupMode(AudioSource<AudioChunk> source, List<String> wakeupPhrases, int threshold, int pauseDurationMs, ResultListener listener) {
        // Default wakeup fx: MINSPEECH 150 and TIMEOUT_SPEECH 3000, the char-free counterparts of
        // the other presets.
        HashMap fx = new HashMap();
        fx.put(Fx.START_ENABLE, Integer.valueOf(1));
        fx.put(Fx.MINSPEECH, Integer.valueOf(150));
        fx.put(Fx.TIMEOUT_LSILENCE, Integer.valueOf(0));
        fx.put(Fx.TIMEOUT_SPEECH, Integer.valueOf(3000));
        fx.put(Fx.EVENT_TIMER, Integer.valueOf(100));
        fx.put(Fx.KNOWN_SPEAKER_CHANGES, Integer.valueOf(0));
        fx.put(Fx.FARTALK, Integer.valueOf(1));
        fx.put(Fx.SPEAKER_ADAPTATION, Integer.valueOf(3));
        this.startWakeupMode(source, fx, wakeupPhrases, threshold, pauseDurationMs, listener);
    }

    @Override
    public void startWakeupMode(AudioSource<AudioChunk> source, List<String> wakeupPhrases, int threshold, ResultListener listener) {
        // Pause duration 0.
        this.startWakeupMode(source, wakeupPhrases, threshold, 0, listener);
    }

    @Override
    public void startWakeupMode(AudioSource<AudioChunk> source, Map<VoconParam, Integer> fx, List<String> wakeupPhrases, int threshold, int pauseDurationMs, ResultListener listener) {
        Checker.checkNotNull("audioSource", source);
        Checker.checkNotNull("fxParams", fx);
        // The fx map must be non-empty and zero is accepted for the pause duration.
        Checker.checkArg("fxParams", "not empty", fx.size() > 0);
        Checker.checkNotNull("wakeupPhrases", wakeupPhrases);
        Checker.checkArg("wakeupPhrases", "not empty", wakeupPhrases.size() > 0);
        Checker.checkArg("pauseDurationMs", "greater than 0", pauseDurationMs >= 0);
        Checker.checkNotNull("resultListener", listener);
        Checker.checkState(this, !this.released);
        Checker.checkState(this, this.initialized);
        Checker.checkState(this, this.rebuildTask == null, "A rebuild is in progress");
        // These two entries are written into the caller's own map, so an unmodifiable map makes
        // this throw UnsupportedOperationException.
        fx.put(Fx.AUTOMATIC_RESTART, Integer.valueOf(1));
        fx.put(Fx.THREAD_AUTOMATIC_RESTART, Integer.valueOf(1));
        this.cancelRecognition();
        this.recognitionTask = new RecognitionTask(this, listener, (SpeechDetectionListener)null, (SignalListener)null);
        this.recognitionTask.startWakeupMode(source, fx, wakeupPhrases, threshold, pauseDurationMs);
    }

    @Override
    public void startWakeupMode(AudioSource<AudioChunk> source, Map<VoconParam, Integer> fx, List<String> wakeupPhrases, int threshold, ResultListener listener) {
        // Pause duration 0.
        this.startWakeupMode(source, fx, wakeupPhrases, threshold, 0, listener);
    }

    @Override
    public void stopListening() {
        Checker.checkState(this, !this.released);
        Checker.checkState(this, this.initialized);
        if(this.recognitionTask != null) {
            // stop(false) is called on the task but the field keeps it, so cancelRecognition can
            // still reach it later; nothing happens when no task exists.
            this.recognitionTask.stop(false);
        }

    }

    @Override
    public void stopRecognitionResults() {
        // No state checks; with no task neither the discard nor the native stop is made.
        if(this.recognitionTask != null) {
            RecognitionTask.discardResults(this.recognitionTask);
            this.nativeVocon.stopResults();
        }

    }

    @Override
    public void unloadContext(VoconContext context) {
        Checker.checkNotNull("context", context);
        // No state checks; the unload runs later on callbackHandler.
        this.callbackHandler.post(new UnloadContextRunnable(this, context));
    }
}
