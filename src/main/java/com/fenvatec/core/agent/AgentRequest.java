/*
 * Carries one request: an id, a parse tree and an extras bundle that each accessor reads by a
 * fixed key.
 */
package com.fenvatec.core.agent;

import android.location.Location;
import android.os.Bundle;

import java.io.Serializable;

public final class AgentRequest implements Serializable {

    public final int requestId;
    public final Bundle extras = new Bundle();
    public final ParseNode node;

    public AgentRequest(int requestId, ParseNode node) {
        this.requestId = requestId;
        this.node = node;
    }

    public AgentRequest(int requestId, ParseNode node, Bundle extras) {
        this(requestId, node);
        // Copies the given mappings into this request's own bundle.
        this.extras.putAll(extras);
    }

    public final Location getLocation() {
        return extras.getParcelable("location");
    }

    /**
     * Appends a leaf under the request's node, with the last response as its value and the given
     * tag; with no "last_response" extra the value is "".
     */
    public final void addChild(String tag) {
        String lastResponse = getLastResponse();
        if (lastResponse == null)
            lastResponse = "";
        node.children.add(new ParseNode(lastResponse, tag, null));
    }

    public final String getLastResponse() {
        return extras.getString("last_response");
    }

    public final int getRequestId() {
        // The "request_id" extra, when present, overrides the id given to the constructor.
        return extras.getInt("request_id", requestId);
    }

    public final boolean isUiRequest() {
        return extras.getBoolean("ui");
    }

    public final boolean isScriptOrMock() {
        return extras.getBoolean("script") || extras.getBoolean("mock");
    }
}
