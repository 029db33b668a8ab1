/*
 * Builds agent responses under Robolectric and checks what ends up in their Bundles. It covers
 * ResponseBuilder's text, speech, URIs and PendingIntents, AgentResponse's parallel action lists
 * and variables, and the empty child that AgentRequest adds to a parse tree. Robolectric shadows
 * expose the Intent each PendingIntent wraps, so those Intents can be inspected.
 */
package com.fenvatec.core.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgentResponseTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void buildsModuleResponseAndBundles() {
    Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/page"));
    IndexedModuleResponse response = new ResponseBuilder().addText("a").withBroadcast(context, "b")
        .addSpeech("say").withIntent(context, page).withBroadcast(context, "c").buildModule(3, 7, Agent.class, false);
    // buildModule's second argument becomes responseId and its last sets uiRequest.
    assertEquals(7, response.responseId);
    assertFalse(response.uiRequest);
    assertSame(Agent.class, response.moduleClass);
    Bundle bundle = response.toBundle();
    // Text from addText and from both withBroadcast calls is joined with "|" in call order, so
    // "a", "b" and "c" give "a|b|c". addSpeech goes to its own key.
    assertEquals("a|b|c", bundle.getString("text"));
    assertEquals("say", bundle.getString("speech"));
    assertEquals(Arrays.asList("http://127.0.0.1/page"), bundle.getStringArrayList("uris"));
    // There is one PendingIntent per withBroadcast or withIntent call, in call order: broadcast b,
    // the page intent, then broadcast c. Each broadcast carries its text as the "text" extra.
    List<PendingIntent> intents = bundle.getParcelableArrayList("intents");
    assertEquals("b", shadowOf(intents.get(0)).getSavedIntent().getStringExtra("text"));
    assertEquals(page.getData(), shadowOf(intents.get(1)).getSavedIntent().getData());
    assertEquals("c", shadowOf(intents.get(2)).getSavedIntent().getStringExtra("text"));

    bundle = new IntentResponse(page, "open", true).toBundle();
    assertEquals("open", bundle.getString("speech"));
    assertSame(page, bundle.getParcelable("intent"));
    assertTrue(bundle.getBoolean("sas"));
    assertEquals(5, new ModuleResponse(5, Agent.class, "t").moduleId);
  }

  @Test
  public void actionsStayParallelAndVariablesReplace() {
    PendingIntent pending = PendingIntent.getBroadcast(context, 0, new Intent("x"), PendingIntent.FLAG_IMMUTABLE);
    // addAction with no intent stores null in action_intents, which keeps that list index-aligned
    // with actions.
    Bundle extras = new AgentResponse("t").addAction("first").addActionWithIntent("second", pending)
        .addActionIntent("third", new Intent("y").putExtra("n", 3), context)
        .addActionIntent("fourth", new Intent("y").putExtra("n", 4), context)
        .putVariable("k", 1).putVariable("k", 2).extras;
    assertEquals(Arrays.asList("first", "second", "third", "fourth"), extras.getStringArrayList("actions"));
    List<PendingIntent> intents = extras.getParcelableArrayList("action_intents");
    assertEquals(Arrays.asList(null, pending), intents.subList(0, 2));
    assertEquals(3, shadowOf(intents.get(2)).getSavedIntent().getIntExtra("n", 0));
    assertEquals(4, shadowOf(intents.get(3)).getSavedIntent().getIntExtra("n", 0));
    // Putting "k" twice keeps only the last value, 2.
    HashMap<String, Integer> vars = new HashMap<String, Integer>();
    vars.put("k", 2);
    assertEquals(vars, extras.getSerializable("vars"));
  }

  @Test
  public void addChildWithoutLastResponseAddsEmptyLeaf() {
    ParseNode node = new ParseNode("call", null, null);
    // With no earlier response to take a value from, addChild appends a leaf with an empty value,
    // the given tag and no number.
    new AgentRequest(1, node).addChild("answer");
    ParseNode child = node.getChild(0);
    assertEquals("", child.value);
    assertEquals("answer", child.tag);
    assertNull(child.number);
  }
}
