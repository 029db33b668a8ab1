package com.fenvatec.billing;

/**
 * Hears the trial status: at once when it is registered with TrialManager, and on each change.
 */
public interface TrialStatusListener {

    void onTrialStatusChanged();
}
