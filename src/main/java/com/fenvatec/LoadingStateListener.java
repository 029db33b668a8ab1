package com.fenvatec;

/**
 * Hears DusiaService load the purchase and trial state.
 */
public interface LoadingStateListener {

    void onLoadingStarted();

    void onLoadingFinished();
}
