/*
 * Declares the engine operations that the recognizer and its tasks call. The recognizer passes an
 * empty list to listModels and reads what it adds. It polls getRecognitionLoggingStatus to keep
 * its stored status in sync, and calls restartRecognitionLogging when that status becomes 3.
 * logMiscInfo and enableVerboseLogging are passed through unchanged.
 */
package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.grammar.Word;

import java.util.List;

/* Engine operations used by the recognizer */
interface ElvisEngine {

	int getWordSlotId(WordSlot wordSlot);

	int getWordId(Word word);

	int addWordSequence(String parentName, int slot, int countSlot, boolean isAdaptiveOrGrammarMode, boolean allowRepeated);

	int setWordPronunciation(String name, Word word, boolean enableDiversityMatching);

	int addTranscription(String name, String transcription, String grammarRuleName, int boost);

	int processAudio(short[] audioChunk);

	int processAudioAt(short[] audioChunk, long pos);

	ElvisResult getRecognitionResult(Grammar grammar);

	Grammar loadGrammarByName(String grammarName);

	boolean isStarted();

	boolean setAdaptationParams(int ngramsToSkip, int confidence, boolean resetChannel, String modelName);

	boolean setLanguageModel(String isoCode, int frequency, String quality);

	boolean loadGrammar(String grammarName, Grammar grammar);

	boolean addWord(String word, Word pronunciation);

	/**
	 * A false result makes updateLoggingStatus drop the pending name and store status 4.
	 */
	boolean restartRecognitionLogging(String name, String phrase);

	boolean addPhrase(String name, String phrase, boolean isAdaptive);

	boolean setAdaptive(String grammarName, boolean adaptive);

	/**
	 * Fills the supplied list; getAvailableModels ignores the boolean result and reads only the
	 * list.
	 */
	boolean listModels(List<ModelDescriptor> models);

	boolean configureWakeup(List<String> wakeupPhrases, boolean inCmd, int penalty, int audioGap, int bailoutMode, int resultFrequency, int maxVariants, boolean resetChannel);

	boolean setEnabled(boolean enable);

	int[] getPhraseScores(List<String> phrases, int op, int tt, int lang, boolean res, int pruneFactor);

	int processAudioChunk(short[] chunk);

	ElvisResult getAdaptationResult(boolean enabled);

	void resetEngine();

	boolean isGrammarLoaded(String grammarName);

	boolean removeLanguageModel(String isoCode, int frequency, String quality);

	boolean logMiscInfo(String name, String message);

	boolean removePhrase(String name, String phrase, boolean isAdaptive);

	boolean removeAll(List<String> models);

	void enableVerboseLogging(boolean isEnabled);

	boolean isLoggingEnabled();

	boolean isWordValid(String expectedWord);

	ElvisAdaptationResult getAdaptationStatus();

	boolean removeGrammar(String name);

	boolean isReady();

	boolean isPhraseValid(String name);

	int getLastError();

	boolean hasWord(String name);

	int getGrammarId(String grammarName);

	void stopEngine();

	/**
	 * Compared with the recognizer's stored status on each update; 3 triggers a restart attempt.
	 */
	int getRecognitionLoggingStatus();

	int getHypothesisId(String grammarName);

	int getStateCount();
}
