// Stand-in for an async HTTP library's JSON callback (see README).
package com.http.async;

import org.json.JSONObject;

public abstract class JsonCallback {

    /** Called on the main thread with the response's JSON object, or null when the request failed. */
    protected abstract void onResult(JSONObject result);
}
