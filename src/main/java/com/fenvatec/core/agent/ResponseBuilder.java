/*
 * Collects texts, speeches, pending intents and http URIs in lists created on first use; build or
 * buildModule then turns them into one reply. Texts and speeches are joined with "|", so
 * addText("a") then addText("b") gives "a|b", and with no speech added the reply speaks the joined
 * text. Intents and broadcasts share one request-code counter.
 */
package com.fenvatec.core.agent;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class ResponseBuilder {

  private List<String> texts;
  private List<String> speeches;
  private List<PendingIntent> intents;
  private List<String> uris;

  private ResponseBuilder addIntentItem(PendingIntent pending) {
    if (intents == null)
      intents = new ArrayList<PendingIntent>();
    intents.add(pending);
    return this;
  }

  public final ResponseBuilder withIntent(Context context, Intent intent) {
    final Uri data = intent.getData();
    String uri = data != null ? data.toString() : null;
    if (uri != null && uri.startsWith("http")) {
      if (uris == null)
        uris = new ArrayList<String>();
      uris.add(uri);
    }
    // The request code is the number of pending items so far plus one, broadcasts included: after
    // one broadcast, this intent gets 2.
    PendingIntent pending = PendingIntent.getActivity(context, (intents != null ? intents.size() + 1 : 1), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    return addIntentItem(pending);
  }

  /**
   * The text goes both into the reply and into the "text" extra of a "com.fenvatec.INPUT"
   * broadcast. The broadcast is numbered like withIntent, so each keeps its own text.
   */
  public final ResponseBuilder withBroadcast(Context context, String text) {
    return addText(text).addIntentItem(PendingIntent.getBroadcast(context, (intents != null ? intents.size() + 1 : 1), new Intent("com.fenvatec.INPUT").putExtra("text", text), PendingIntent.FLAG_UPDATE_CURRENT));
  }

  public final ResponseBuilder addText(String text) {
    if (texts == null)
      texts = new ArrayList<String>();
    texts.add(text);
    return this;
  }

  public final IndexedModuleResponse buildModule(int moduleId, int responseId, Class<? extends Agent> moduleClass, boolean uiRequest) {
    // addUris returns AgentResponse, so the cast restores the IndexedModuleResponse type; null
    // lists leave its extras without "intents" or "uris".
    return (IndexedModuleResponse) new IndexedModuleResponse(moduleId, responseId, moduleClass, texts != null ? TextUtils.join("|", texts) : null, speeches != null ? TextUtils.join("|", speeches) : null, uiRequest).addIntents(intents).addUris(uris);
  }

  final public boolean isTextEmpty() {
    // Speeches are not counted, so a builder holding only speech still reports empty.
    return texts == null || texts.isEmpty();
  }

  public final AgentResponse build() {
    return new AgentResponse(texts, speeches).addIntents(intents).addUris(uris);
  }

  public final ResponseBuilder addSpeech(String speech) {
    if (speeches == null)
      speeches = new ArrayList<String>();
    speeches.add(speech);
    return this;
  }
}
