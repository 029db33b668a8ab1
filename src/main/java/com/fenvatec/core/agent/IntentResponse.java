/*
 * A reply that carries an Intent and a "sas" flag, which toBundle adds to the base bundle under
 * "intent" and "sas". Constructors given one text use it for speech as well; the one-argument form
 * leaves both null and the flag false.
 */
package com.fenvatec.core.agent;

import android.content.Intent;
import android.os.Bundle;

public final class IntentResponse extends AgentResponse {
    private Intent intent;
    private boolean sasEnabled;

    public IntentResponse(Intent intent) {
        this(intent, null);
    }

    public IntentResponse(Intent intent, String text) {
        this(intent, text, text);
    }

    private IntentResponse(Intent intent, String text, String speech) {
        this(intent, text, speech, false);
    }

    public IntentResponse(Intent intent, String text, String speech, boolean sas) {
        super(text, speech);
        this.intent = intent;
        this.sasEnabled = sas;
    }

    public IntentResponse(Intent intent, String text, boolean sas) {
        this(intent, text, text, sas);
    }

    @Override
    public Bundle toBundle() {
        final Bundle bundle = super.toBundle();
        bundle.putParcelable("intent", this.intent);
        bundle.putBoolean("sas", this.sasEnabled);
        return bundle;
    }
}
