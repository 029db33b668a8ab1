package com.fenvatec.matcher.pattern;

/**
 * Receives the elements of a pattern from PatternParser in source order. Groups are reported as a
 * begin call, their contents and the matching end call.
 */
public interface PatternBuilder {

    void addWord(String word);

    /** A word written with a trailing `~`, passed with the `~`. */
    void addFlexy(String word);

    void addStar();

    /** A reference to `name`; variable is the name its match is kept under, or null. */
    void addReference(String name, String variable);

    void beginVariable(String name);

    void endVariable();

    /** Names the element added last. */
    void setName(String name);

    void beginCurlyGroup();

    void endCurlyGroup();

    void beginRepeat();

    void endRepeat();

    void beginAlternatives();

    void nextAlternative();

    void endAlternatives();
}
