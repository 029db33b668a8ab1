/*
 * Implements the shared recognizer behaviour on top of an ElvisEngine. Public calls check state
 * and arguments on the caller's thread. Some then run at once: setters, model listing and grammar
 * lookups. Others post a runnable to callbackHandler, which runs queued runnables in the order
 * they were posted. Recognition, adaptation, speech detection and wakeup each create a
 * RecognitionTask held in activeTask. Each start cancels the previous task first, so only one is
 * held at a time. A non-null rebuildTask blocks the start methods and custom pronunciations. Most
 * calls require initialize first and fail their state check after release.
 */
package com.ixnotec.dragon.toolkit.elvis;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioEnergyListener;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.SpeechDetectionListener;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.language.LanguageEvent;
import com.ixnotec.dragon.toolkit.util.internal.Checker;

import java.util.ArrayList;
import java.util.List;

/* 
 * Base implementation of the ElvisRecognizer API 
 */
abstract class BaseElvisRecognizer extends ElvisRecognizer{
	/**
	 * Default constraint names for the short startRecognition overload, which copies the list at
	 * start so later setActiveConstraint calls do not change a running task.
	 */
	private final ArrayList<String> activeConstraintNames;

	String stateFileName;
	String stateFileLanguage;
	
	/**
	 * Current grammar used by new tasks; loadStateAndGrammar replaces the object, while saveState
	 * captures whatever object is current when it is called.
	 */
	Grammar grammar;
	/**
	 * Only task kept; start methods cancel it before replacing it, and releaseActiveTask clears it
	 * only if a cancel callback did not install a new one.
	 */
	RecognitionTask activeTask;
	/**
	 * While non-null, every start method, setCustomPronunciations and its own checks refuse to
	 * proceed; loadGrammar and loadStateAndGrammar set it and cancelRebuild clears it.
	 */
	RebuildTask rebuildTask;
	
	boolean released;
	/**
	 * Set synchronously in initialize before the init runnable runs, so calls made right after
	 * initialize already pass the initialized check.
	 */
	private boolean initialized;
	
	final ElvisEngine engine;
	//offline recognition logging	
	boolean pendingFlag;
	String pendingName;
	String pendingPhrase;
	/**
	 * Last logging status seen from the engine, kept in step by updateLoggingStatus; 4 is stored
	 * when a restart cannot happen.
	 */
	int loggingStatus;
	
	/**
	 * Defaults for startWakeupMode(source, listener); filled by setWakeupPhrases and copied at
	 * each start so a running task keeps its own list.
	 */
	private final List<String> wakeupPhrases; 
	private int wakeupPenalty;
	
	final Handler callbackHandler;
	protected final Handler ownHandler;
	
	/**
	 * With the no-argument Handler constructor, ownHandler binds to the constructing thread's
	 * Looper, so that thread must have one. A null callbackHandler is replaced by the subclass's
	 * createHandler. That call runs before the subclass constructor body, so the override cannot
	 * rely on subclass fields.
	 */
	BaseElvisRecognizer(ElvisEngine engine, Handler callbackHandler) {
		this.engine = engine;
		ownHandler = new Handler();
		grammar = new Grammar();
		
		activeConstraintNames = new ArrayList<String>();
		wakeupPhrases = new ArrayList<String>(0);
		wakeupPenalty= 0;
		
		if (callbackHandler == null) {
			this.callbackHandler = createHandler();
		} 
		else {
			this.callbackHandler = callbackHandler;
		}
	}

	/* Returns the highest of the known model qualities available for the given language and frequency */
	static String getBestModelQuality(BaseElvisRecognizer recognizer, String languageName, int frequencyHz) {
		String[] qualities = {"sigproc", "vs4uc", "vs45std", "vs45prem"};
		int bestIndex = 0;
		// Each call lists models again from the engine, so the result reflects models present now.
		for (ElvisModelInfo modelInfo : recognizer.getAvailableModels()) {
			if (languageName.equals(modelInfo.language.name) && frequencyHz == modelInfo.frequencyHz) {
				int index = 0;
				for (int i = 0; i < 4; i++) {
					if (qualities[i].equals(modelInfo.quality)) {
						index = i;
					}
				}
				if (index > bestIndex) {
					bestIndex = index;
				}
			}
		}
		return qualities[bestIndex];
	}

	/* Syncs the logging status with the engine, restarting pending logging when the engine reports status 3 */
	static void updateLoggingStatus(BaseElvisRecognizer recognizer) {
		int currentStatus = recognizer.loggingStatus;
		int engineStatus = recognizer.engine.getRecognitionLoggingStatus();
		if (currentStatus != engineStatus) {
			if (engineStatus == 3) {
				if (recognizer.pendingName == null) {
					recognizer.loggingStatus = 4;
					return;
				}
				if (!recognizer.engine.restartRecognitionLogging(recognizer.pendingName, recognizer.pendingPhrase)) {
					recognizer.pendingName = null;
					recognizer.loggingStatus = 4;
					return;
				}
			}
			recognizer.loggingStatus = engineStatus;
		}
	}
    
	/**
	 * Called from the constructor only when no callback handler is supplied; must not return null,
	 * since every posted operation uses the result.
	 */
	protected abstract Handler createHandler();
	
	@Override
	public void abortAdaptation() {
		// Only queues the shared state reset; an active adaptation task is not cancelled here.
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);

		postStateReset();
	}
	
	@Override
	public void cancelRebuild() {
		// Has no state checks, so clearGrammar and loadGrammar can call it before their own checks
		// and when nothing is pending.
		if (rebuildTask != null) {
			rebuildTask.cancel();
			rebuildTask = null;
		}
	}
	
	@Override
	public final void cancelRecognition() {
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		
		releaseActiveTask();

	}
	
	@Override
	public void checkAdaptationStatus(AdaptationCheckListener adaptationCheckListener) {
		Checker.checkArgNotNull("adaptationCheckListener", adaptationCheckListener);
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		
        // The check runs later on the callback handler; the listener is not called synchronously.
        callbackHandler.post(new AdaptationCheckRunnable(this, adaptationCheckListener));
	}
	
	@Override
	public void checkWakeupPhrases(List<String> wakeupPhrases, WakeupCheckListener wakeupCheckListener) {
		Checker.checkArgNotNull("wakeupPhrases", wakeupPhrases);
		Checker.checkArgNotNull("wakeupCheckListener", wakeupCheckListener);
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		
		callbackHandler.post(new WakeupCheckRunnable(this, wakeupCheckListener, wakeupPhrases));
	}
	
	@Override
	public void clearAdaptation(AdaptationStepListener adaptationStepListener) {
		// Neither clearAdaptation overload checks released or initialized; the runnable is posted
		// regardless.
		clearAdaptation(false, adaptationStepListener);
	}
	
	@Override
	public void clearAdaptation(boolean resetState, AdaptationStepListener adaptationStepListener) {
		callbackHandler.post(new ClearAdaptationRunnable(this, adaptationStepListener, resetState));
	}
	
	@Override
	public void clearGrammar(ElvisRecognizer.RebuildListener rebuildListener)
	{
		// cancelRebuild runs before cancelRecognition, so a released or uninitialized recognizer
		// still loses its pending rebuild before cancelRecognition's state check throws.
		cancelRebuild();
		cancelRecognition();
		
		// The runnable receives an empty constraint list.
		final ArrayList constraints = new ArrayList();
		callbackHandler.post(new ClearGrammarRunnable(this, rebuildListener, constraints));
	}
	
	@Override
	public void clearWuWAdaptation(AdaptationProgressListener adaptationProgressListener) {
		clearWuWAdaptation(false, adaptationProgressListener);
	}
	
	@Override
	public void clearWuWAdaptation(boolean resetState, AdaptationProgressListener adaptationProgressListener) {
		callbackHandler.post(new ClearWuWAdaptationRunnable(this, adaptationProgressListener, resetState));
	}
	
	@Override
	public void createBlob(BlobActionListener blobActionListener, List<String> constraintNames, String blobName, int ngramsToSkip, int ngramsToTake,
            int keepTopNgrams, boolean clearExistingBlobs, int timeoutForBlobLoadingIfNotInMemoryMs) {
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		Checker.checkArgNotNull("blobActionListener", blobActionListener);
		callbackHandler.post(new CreateBlobRunnable(this, blobName, constraintNames, ngramsToSkip, ngramsToTake, keepTopNgrams, clearExistingBlobs, timeoutForBlobLoadingIfNotInMemoryMs, blobActionListener));
	}
	
	@Override
	public void enableRecognitionLogging(String logDirectory, String logFileName, int recognitionCount) {
		enableRecognitionLogging(logDirectory, logFileName, recognitionCount, null);
	}
	
	@Override
	public void enableRecognitionLogging(String logDirectory,
            String logFileName, int recognitionCount, String phrase) {
		// Only the released check applies, so logging can be requested before initialize; the
		// three-argument overload passes a null phrase.
		Checker.checkState(this, !released);

		callbackHandler.post(new EnableLoggingRunnable(this, logFileName, recognitionCount, phrase, logDirectory));
	}

	@Override
	public void enableVerboseAndroidLogging(boolean enable) {
		this.engine.enableVerboseLogging(enable);
	}
	
	@Override
	public void evaluateWakeupPhrase(EvaluatePhraseListener evaluationListener, String words) {
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		Checker.checkArgNotNull("evaluationListener", evaluationListener);
		callbackHandler.post(new EvaluatePhraseRunnable(this, words, evaluationListener));
	}
	
	@Override
	public Constraint findConstraint(String name) {
		return this.grammar.getConstraintByName(name);
	}
	
	@Override
	public WordSlot findWordSlot(String name) {
		return this.grammar.getWordSlotByName(name);
	}
	
	@Override
	public void forgetBlob(BlobActionListener blobActionListener) {
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		Checker.checkArgNotNull("blobActionListener", blobActionListener);
		callbackHandler.post(new ForgetBlobRunnable(this, blobActionListener));
	}
	
	@Override
	public List<ElvisModelInfo> getAvailableModels() {
		ArrayList<ModelDescriptor> modelDescriptors = new ArrayList<ModelDescriptor>();
		this.engine.listModels(modelDescriptors);
		ArrayList<ElvisModelInfo> modelInfos = new ArrayList<ElvisModelInfo>(modelDescriptors.size());
        for (ModelDescriptor modelDescriptor : modelDescriptors)
        {
        	// Descriptors store kHz, so 16 becomes 16000. Only 8000 and 16000 Hz survive. A
        	// descriptor whose language name matches no entry in Languages.ALL_LANGUAGES is
        	// dropped. It yields one entry per matching language.
        	int frequencyHz = modelDescriptor.frequencyKhz * 1000;
        	String quality = modelDescriptor.quality;
        	if ((frequencyHz == 16000) || (frequencyHz == 8000))
        	{
        		for(ElvisLanguage language : Languages.ALL_LANGUAGES)
            	{
            		if (language.name.equals(modelDescriptor.languageName))
            		{
            			modelInfos.add(new ElvisModelInfo(language, quality, frequencyHz));	
            		}
            	}
        	}
        }
        
		return modelInfos;
	}
	
	@Override
	public List<ElvisModelInfo> getAvailableModels(int frequencyHz)
    {
        List<ElvisModelInfo> elvisModelInfos = this.getAvailableModels();
        // Filters the fresh list in place; after a removal, i-- revisits the index that now holds
        // the next element. For example, with [8000, 16000, 8000] and filter 16000, index 0 is
        // removed, index 0 is checked again (16000 kept), then the last 8000 is removed.
        for(int i=0; i<elvisModelInfos.size(); i++)
        {
        	ElvisModelInfo modelInfo = elvisModelInfos.get(i);
        	if (modelInfo.frequencyHz != frequencyHz)
        	{
        		elvisModelInfos.remove(i);
        		i--;
        	}
        }
		return elvisModelInfos;
    }

	@Override
	public List<ElvisModelInfo> getAvailableModels(ElvisLanguage languageFilter)
	{
		List<ElvisModelInfo> elvisModelInfos = this.getAvailableModels();
        for(int i=0; i<elvisModelInfos.size(); i++)
        {
        	ElvisModelInfo modelInfo = elvisModelInfos.get(i);
        	// A null filter matches nothing here, so the result is empty.
        	if(!modelInfo.language.equals(languageFilter))
        	{
        		elvisModelInfos.remove(i);
        		i--;
        	}
        }
		return elvisModelInfos;
	}
	
	@Override
	public int getRecognitionLoggingStatus() {
		return loggingStatus;
	}
	@Override
	public void initialize(ElvisConfig config, String stateFileName) {
		initialize(config, stateFileName, null);
	}

	@Override
	public void initialize(ElvisConfig config, String stateFileName, InitializeListener initializeListener) {
		Checker.checkState(this, !released);
		Checker.checkCondition(this, !initialized, "Already initialized");
		Checker.checkArgNotNull("stateFileName", stateFileName); 
		Checker.checkArgNotNull("config", config);
		
        // The flag is set before the runnable is posted, so a second initialize fails even if the
        // first has not run yet.
        initialized = true;        
        callbackHandler.post(new InitializeRunnable(this, stateFileName, config, initializeListener));
	}
	
	@Override
	public void loadGrammar(Grammar grammar,
			RebuildListener rebuildListener) {
		Checker.checkArgNotNull("grammar", grammar);
		Checker.checkArgNotNull("listener", rebuildListener);
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		
		cancelRebuild();
		cancelRecognition();
		
		// The task receives both the requested grammar and the current grammar object and is
		// started immediately, unlike in loadStateAndGrammar.
		this.rebuildTask = new RebuildTask(this, grammar, this.grammar, rebuildListener);
		this.rebuildTask.start(false);
		
	}
	
	@Override
	public void loadState(RebuildListener rebuildListener) {
		loadStateAndGrammar(null, rebuildListener);
	}
	
	@Override
	public void loadStateAndGrammar(Grammar grammar, RebuildListener rebuildListener) {
		Checker.checkArgNotNull("rebuildListener", rebuildListener);
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		
		cancelRebuild();
		cancelRecognition();

		// The state is loaded into a new, empty grammar, so a save still queued keeps the one it
		// was given.
		this.grammar = new Grammar();
		
		// With a null grammar no rebuild task is kept, so start methods are not blocked while the
		// state load is queued. Otherwise the new task targets the fresh empty grammar and is
		// handed to the runnable rather than started here.
		if (grammar != null) {
			rebuildTask = new RebuildTask(this, grammar, this.grammar, rebuildListener);
		} else {
			rebuildTask = null;
		}
		
		callbackHandler.post(new LoadStateRunnable(this, rebuildTask, rebuildListener, grammar));
	}
	
	@Override
	public boolean logMiscInfo(String name, String message)
	{
		return this.engine.logMiscInfo(name, message);
	}
	
	
	@Override
	public void onApplicationLanguageChange(Object sender, LanguageEvent.Listener listener) {
		// Language changes go through clearGrammar, so they inherit its cancellations and state
		// checks; the wrapper listener carries the language listener.
		clearGrammar(new LanguageChangeRebuildListener(this, listener));
	}

	@Override
	public void release() {
		release(null);
	}
	
	@Override
	public void release(ReleaseListener releaseListener) {
		Checker.checkState(this, !released);
		
        // An uninitialized recognizer is released at once and its listener is called on the
        // calling thread. Otherwise the task is cancelled now, and the reset is queued before the
        // release runnable so the handler runs them in that order; released is not set by this
        // branch.
        if (!initialized) {
        	released = true;
        	if (releaseListener != null) {
        		releaseListener.onReleased(this);
        	}
        }
        else {
        	releaseActiveTask();
        	postStateReset();
        	callbackHandler.post(new ReleaseRunnable(this, releaseListener));
        }
	}

	private void releaseActiveTask() {
		if (activeTask != null) {
			// The reference is captured before cancel so the comparison below can tell whether a
			// callback replaced activeTask.
			RecognitionTask task = this.activeTask;
			this.activeTask.cancel();
			
			// if the stop actually happened synchronously, then we don't
			// want to clear the active task variable
			// (since the callback could have created a new one)
			if(task == this.activeTask) {
				this.activeTask = null;
			}
		}
	}
	
	@Override
	public void saveState() {
		saveState(null);
	}
	
	@Override
	public void saveState(SaveListener saveListener) {
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		
		// Captures the current grammar so the save uses it even if loadStateAndGrammar swaps the
		// field before the runnable runs.
		final Grammar grammar = this.grammar;	
		callbackHandler.post(new SaveStateRunnable(this, grammar, saveListener));
	}
	
	@Override
	public void setActiveConstraintNames(List<String> constraintNames) {
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		
		activeConstraintNames.clear();
		// Null clears the defaults instead of failing.
		if (constraintNames != null) {
			activeConstraintNames.addAll(constraintNames);
		}
	}
	
	@Override
	public void setActiveConstraints(List<Constraint> constraints) {
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		
		activeConstraintNames.clear();
		if (constraints != null) {
			activeConstraintNames.ensureCapacity(constraints.size());
			for (Constraint constraint : constraints) {
				// Stores each constraint's getId() in the same name list that recognition reads.
				activeConstraintNames.add(constraint.getId());
			}
		}
	}
	
	@Override
	public void setCustomPronunciations(final List<Word> words) {
		Checker.checkArgNotNull("words", words);
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		// Rejected while a rebuild is pending; otherwise applied later on the callback handler.
		Checker.checkCondition(this, rebuildTask == null, "A rebuild is in progress");
		
		callbackHandler.post(new CustomPronunciationsRunnable(this, words));		
	}
	
	@Override
	public void setWakeupPenalty(int wakeupPenalty) {
		// No state checks; the value is used only by the next startWakeupMode(source, listener).
		this.wakeupPenalty = wakeupPenalty;
	}
	
	@Override
	public void setWakeupPhrases(List<String> wakeupPhrases) {
		this.wakeupPhrases.clear();
		if (wakeupPhrases != null) {
			this.wakeupPhrases.addAll(wakeupPhrases);
		}
	}

	@Override
	public final void startAdaptation(
			AudioSource<AudioChunk> audioSource,
			String phrase, 
			boolean softBoundary, 
			SpeechDetectionListener speechDetectionListener, 
			AudioEnergyListener audioEnergyListener, 
			AdaptationStepListener recogintionListener) {
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		Checker.checkCondition(this, rebuildTask == null, "A rebuild is in progress");
		Checker.checkArgNotNull("audioSource", audioSource);
		Checker.checkArgNotNull("phrase", phrase);
		Checker.checkArgNotNull("stepListener", recogintionListener);
		
		// Each start method follows this pattern: cancel the current task, then build a
		// RecognitionTask with only the listeners its mode uses. Adaptation passes a step listener
		// and a null result listener.
		if (this.rebuildTask == null) {
			cancelRecognition();

			this.activeTask = new RecognitionTask(this, grammar, null, speechDetectionListener, audioEnergyListener, recogintionListener);
			this.activeTask.startAdaptation(audioSource, phrase, softBoundary);
		}
	}
	
	@Override
	public final void startAdaptation(
			AudioSource<AudioChunk> audioSource,
			String phrase, 
			boolean softBoundary, 
			SpeechDetectionListener speechListener,
			AdaptationStepListener recListener) {
		
		startAdaptation(audioSource, phrase, softBoundary, speechListener, null, recListener);
	}
	
	@Override
	public final void startRecognition(
			AudioSource<AudioChunk> audioSource, 
			SpeechDetectionListener speechDetectionListener,
			ResultListener resultListener) {
		// Copies the stored names so the task's list is independent of later
		// setActiveConstraintNames calls; no energy listener is used.
		startRecognition(audioSource, new ArrayList<String>(this.activeConstraintNames), speechDetectionListener, null, resultListener);
	}	
	
	@Override
	public void startRecognition(
			AudioSource<AudioChunk> audioSource, 
			List<String> activeConstraintNames,
			SpeechDetectionListener speechDetectionListener,
			AudioEnergyListener audioEnergyListener, 
			ResultListener resultListener) {
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		Checker.checkCondition(this, rebuildTask == null, "A rebuild is in progress");
		Checker.checkArgNotNull("audioSource", audioSource);
		Checker.checkArgNotNull("activeConstraintNames", activeConstraintNames);
		Checker.checkArgNotNull("resultListener", resultListener);
		
		if (this.rebuildTask == null) {
			this.cancelRecognition();

			// Recognition supplies a result listener and a null step listener.
			this.activeTask = new RecognitionTask(this, grammar, resultListener, speechDetectionListener, audioEnergyListener, null);
			this.activeTask.startRecognition(audioSource, activeConstraintNames);
		}
		
	}	
	
	@Override
	public void startRecognition(
			AudioSource<AudioChunk> audioSource, 
			List<String> activeConstraintNames,
			SpeechDetectionListener speechDetectionListener, 
			ResultListener resultListener) {

		startRecognition(audioSource, activeConstraintNames, speechDetectionListener, null, resultListener);
	}
	
	@Override
	public void startSeamlessWakeupMode(AudioSource<AudioChunk> source, 
			List<String> wakeupPhrases, 
			int wakeupPenalty, 
			ResultListener wakeupListener) {
		// Seamless mode is the regular call with a 1000 ms command-start bailout and bailout mode
		// 1.
		startWakeupMode(source, wakeupPhrases, wakeupPenalty, 1000, 1, wakeupListener);
	}
	
	@Override
	public final void startSpeechDetection(
			AudioSource<AudioChunk> source,
			int silenceEndpointingDuration, 
			int ignoreDuration,
			boolean clearAudioChannel,
			SpeechDetectionListener speechDetectionListener, 
			AudioEnergyListener audioEnergyListener) {
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		Checker.checkCondition(this, rebuildTask == null, "A rebuild is in progress");
		Checker.checkArgNotNull("audioSource", source);
		// Silence must be positive and ignore duration non-negative; a 0 ms silence duration is
		// rejected.
		Checker.checkArg("silenceDurationMs", "> 0", silenceEndpointingDuration > 0);
		Checker.checkArg("ignoreDurationMs", ">= 0", ignoreDuration >= 0);
		Checker.checkArgNotNull("speechDetectionListener", speechDetectionListener);

		if (this.rebuildTask == null) {
			this.cancelRecognition();

			this.activeTask = new RecognitionTask(this, grammar, null, speechDetectionListener, audioEnergyListener, null);
			// The loose values are packed into an EndpointingParam for the task.
			this.activeTask.startSpeechDetection(source, new EndpointingParam.Builder()
				.setSilenceDuration(silenceEndpointingDuration)
				.setIgnoreDuration(ignoreDuration)
				.setResetChannel(clearAudioChannel)
				.build());
		}
	}
	
	@Override
	public final void startSpeechDetection(
			AudioSource<AudioChunk> source,
			int silenceEndpointingDuration, SpeechDetectionListener speechDetectionListener) {
		// Defaults: no ignore period, channel reset on, no energy listener.
		startSpeechDetection(source, silenceEndpointingDuration, 0, true, speechDetectionListener, null);
	}
	
	@Override
	public final void startSpeechDetection(
			AudioSource<AudioChunk> source,
			int silenceEndpointingDuration, 
			SpeechDetectionListener speechDetectionListener, 
			AudioEnergyListener audioEnergyListener) {
		startSpeechDetection(source, silenceEndpointingDuration, 0, true, speechDetectionListener, audioEnergyListener);
	}	
	
	
	@Override
	public final void startSpeechDetection(
			AudioSource<AudioChunk> source,
			boolean longSilence, SpeechDetectionListener speechDetectionListener) {
		// longSilence selects 1500 ms of silence, otherwise 900 ms.
		startSpeechDetection(source, (longSilence ? 1500 : 900), 0, true, speechDetectionListener, null);
	}
	
	@Override
	public final void startSpeechDetection(
			AudioSource<AudioChunk> source,
			SpeechDetectionListener speechDetectionListener) {
		// Uses the long 1500 ms silence by default.
		startSpeechDetection(source, 1500, 0, true, speechDetectionListener, null);
	}
	
	@Override
	public void startSpeechDetection(
			AudioSource<AudioChunk> source,
			EndpointingParam endpointingParam, 
			SpeechDetectionListener speechDetectionListener, 
			AudioEnergyListener audioEnergyListener) {
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		Checker.checkCondition(this, rebuildTask == null, "A rebuild is in progress");
		Checker.checkArgNotNull("audioSource", source);
		Checker.checkArgNotNull("endpointingParam", endpointingParam);
		Checker.checkArgNotNull("speechDetectionListener", speechDetectionListener);

		if (this.rebuildTask == null) {
			this.cancelRecognition();

			this.activeTask = new RecognitionTask(this, grammar, null, speechDetectionListener, audioEnergyListener, null);
			this.activeTask.startSpeechDetection(source, endpointingParam);
		}
	}

	@Override
	public final void startWakeupMode(
			AudioSource<AudioChunk> source, 
			ResultListener wakeupListener) {
		// Uses a copy of the stored phrases and the stored penalty, with zero bailout duration and
		// mode 0.
		startWakeupMode(source, 
						new ArrayList<String>(this.wakeupPhrases),
						this.wakeupPenalty,
						0,
						0,
						wakeupListener);
	}
	
	@Override
	public void startWakeupMode(
			AudioSource<AudioChunk> source, 
			WakeupParam wakeupParam, 
			AudioEnergyListener audioEnergyListener, 
			ResultListener wakeupListener) {
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		Checker.checkCondition(this, rebuildTask == null, "A rebuild is in progress");
		Checker.checkArgNotNull("audioSource", source);
		Checker.checkArgNotNull("wakeupParam", wakeupParam);
		Checker.checkArgNotNull("resultListener", wakeupListener);

		if (this.rebuildTask == null) {
			this.cancelRecognition();

			// Wakeup tasks get a result listener but no speech detection or step listener.
			this.activeTask = new RecognitionTask(this, grammar, wakeupListener, null, audioEnergyListener, null);
			this.activeTask.startWakeup(source, wakeupParam);
		}	
	}
	@Override
	public void startWakeupMode(AudioSource<AudioChunk> source, List<String> wakeupPhrases, int wakeupPenalty,int cmdStartBailoutDuration, int bailoutMode, ResultListener wakeupListener) {
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		Checker.checkCondition(this, rebuildTask == null, "A rebuild is in progress");
		Checker.checkArgNotNull("audioSource", source);
		Checker.checkArgNotNull("wakeupPhrases", wakeupPhrases);
		// Duration must be zero or more and bailout mode exactly 0 or 1.
		Checker.checkArg("pauseDurationMs", "greater than 0", cmdStartBailoutDuration >= 0);
		Checker.checkArg("engineWakeupMode", "REGULAR or SEAMLESS", bailoutMode == 0 || bailoutMode == 1);
		Checker.checkArgNotNull("resultListener", wakeupListener);
		
		if (this.rebuildTask == null) {
			this.cancelRecognition();

			this.activeTask = new RecognitionTask(this, grammar, wakeupListener, null, null, null);
			// The phrases, penalty and bailout duration are packed into a WakeupParam; this task
			// gets no energy listener.
			WakeupParam wakeupParam = new WakeupParam.Builder(wakeupPhrases)
				.setPenalty(wakeupPenalty)
				.setCommandStartBailoutDuration(cmdStartBailoutDuration)
				.build();
			this.activeTask.startWakeup(source, wakeupParam);
		}	
	}
	
	@Override
	public void startWakeupMode(AudioSource<AudioChunk> audioSource, List<String> wakeupPhrases, int wakeupPenalty, int pauseDuration, ResultListener wakeupListener) {
		// Mode follows the pause: 500 ms gives mode 1, 0 ms gives mode 0.
		startWakeupMode(audioSource, wakeupPhrases, wakeupPenalty, pauseDuration, pauseDuration > 0 ? 1 : 0, wakeupListener);
	}
	
	@Override
	public void startWakeupMode(AudioSource<AudioChunk> audioSource, List<String> wakeupPhrases, int wakeupPenalty, ResultListener wakeupListener) {
		startWakeupMode(audioSource, wakeupPhrases, wakeupPenalty, 0, 0, wakeupListener);
	}
	
	@Override
	public void startWakeupMode(AudioSource<AudioChunk> audioSource, List<String> wakeupPhrases, ResultListener wakeupListener) {
		// Penalty, bailout duration and mode all default to 0.
		startWakeupMode(audioSource, wakeupPhrases, 0, 0, 0, wakeupListener);
	}
	
	@Override
	public final void stopListening() {
		Checker.checkState(this, !released);
		Checker.checkState(this, initialized);
		
		if (this.activeTask != null) {
			// stop(false) is used, not cancel, and activeTask stays set, so the task can still
			// finish and report.
			this.activeTask.stop(false);
		}
	}
	
    /* Posts the common state reset used by release and abortAdaptation */
	private void postStateReset()
    {
        // Shared by release and abortAdaptation so both queue the same reset on the callback
        // handler.
        callbackHandler.post(new StateResetRunnable(this));
    }
}
