/*
 * Holds a reply's display text and spoken text, plus an extras bundle that builder-style methods
 * fill with entries keyed by name: "intents", "uris", "actions" with "action_intents", and a
 * "vars" map. Each adder fetches its entry from extras, creates and stores it when absent, then
 * appends to it and returns this so calls chain. toBundle flattens everything into one bundle for
 * delivery.
 */
package com.fenvatec.core.agent;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgentResponse {

    public final String text;
    public final String speech;
    public final Bundle extras = new Bundle();

    public AgentResponse(String text) {
        this(text, null);
    }

    public AgentResponse(String text, String speech) {
        this.text = text;
        // Speech falls back to the text, so a text-only reply is spoken as written.
        this.speech = speech != null ? speech : text;
    }

    /**
     * Lists are joined with "|", so ["a","b"] becomes "a|b"; a null list gives a null field.
     */
    public AgentResponse(List<String> textList, List<String> speechList) {
        this(textList != null ? TextUtils.join("|", textList) : null,
                speechList != null ? TextUtils.join("|", speechList) : null);
    }

    public Bundle toBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("text", text);
        bundle.putString("speech", speech);
        // Extras go in last, so an extra keyed "text" or "speech" replaces the field value.
        bundle.putAll(extras);
        return bundle;
    }

    public final AgentResponse addIntent(Intent intent, Context context) {
        ArrayList<PendingIntent> intentList = extras.getParcelableArrayList("intents");
        final Uri data = intent.getData();
        String uri = data != null ? data.toString() : null;
        // Data URIs starting with "http", which covers https, are also recorded in "uris".
        if (uri != null && uri.startsWith("http")) {
            ArrayList<String> uriList = extras.getStringArrayList("uris");
            if (uriList == null) {
                uriList = new ArrayList<String>();
                extras.putStringArrayList("uris", uriList);
            }
            uriList.add(uri);
        }
        // The request code is the current intent count plus one: 1 for the first intent, 3 when
        // two are already stored, so each PendingIntent stays distinct.
        PendingIntent pending = PendingIntent.getActivity(context, intentList == null ? 1 : (intentList.size() + 1), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        intentList = extras.getParcelableArrayList("intents");
        if (intentList == null) {
            intentList = new ArrayList<PendingIntent>();
            extras.putParcelableArrayList("intents", intentList);
        }
        intentList.add(pending);
        return this;
    }

    public final AgentResponse setResponseUri(Uri responseUri) {
        if (responseUri != null)
            extras.putString("response_uri", responseUri.toString());
        return this;
    }

    public final AgentResponse addAction(String action) {
        return addActionWithIntent(action, null);
    }

    /**
     * "actions" and "action_intents" stay parallel: index i of one belongs to index i of the
     * other, and addAction stores a null intent. If either list is missing, both are replaced by
     * new empty lists.
     */
    public final AgentResponse addActionWithIntent(String action, PendingIntent intent) {
        ArrayList<String> actions = extras.getStringArrayList("actions");
        ArrayList<PendingIntent> intents = extras.getParcelableArrayList("action_intents");
        if (actions == null || intents == null) {
            actions = new ArrayList<String>();
            intents = new ArrayList<PendingIntent>();
            extras.putStringArrayList("actions", actions);
            extras.putParcelableArrayList("action_intents", intents);
        }
        actions.add(action);
        intents.add(intent);
        return this;
    }

    /**
     * The n-th action intent gets request code -n, so each keeps its own extras and none meets the
     * codes 1, 2, ... of addIntent.
     */
    public final AgentResponse addActionIntent(String action, Intent intent, Context context) {
        ArrayList<PendingIntent> intents = extras.getParcelableArrayList("action_intents");
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, intents == null ? -1 : -(intents.size() + 1), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return addActionWithIntent(action, pendingIntent);
    }

    /**
     * Variables live in one HashMap under "vars"; putting an existing key replaces its value.
     */
    public final AgentResponse putVariable(String k, Serializable v) {
        @SuppressWarnings("unchecked")
        HashMap<String, Serializable> variables = (HashMap<String, Serializable>) extras.getSerializable("vars");
        if (variables == null) {
            variables = new HashMap<String, Serializable>();
            extras.putSerializable("vars", variables);
        }
        variables.put(k, v);
        return this;
    }

    /**
     * Appends a whole list at once; null or empty input leaves extras untouched, so no empty
     * "intents" entry appears.
     */
    final protected AgentResponse addIntents(List<PendingIntent> intentList) {
        if (intentList != null && !intentList.isEmpty()) {
            ArrayList<PendingIntent> intents = extras.getParcelableArrayList("intents");
            if (intents == null) {
                intents = new ArrayList<PendingIntent>();
                extras.putParcelableArrayList("intents", intents);
            }
            intents.addAll(intentList);
        }
        return this;
    }

    final public AgentResponse suppressDialog() {
        extras.putBoolean("suppress_dialog", true);
        return this;
    }

    /**
     * Same rule as addIntents, for the "uris" list that addIntent also fills.
     */
    final protected AgentResponse addUris(List<String> uriList) {
        if (uriList != null && !uriList.isEmpty()) {
            ArrayList<String> uris = extras.getStringArrayList("uris");
            if (uris == null) {
                uris = new ArrayList<String>();
                extras.putStringArrayList("uris", uris);
            }
            uris.addAll(uriList);
        }
        return this;
    }
}
