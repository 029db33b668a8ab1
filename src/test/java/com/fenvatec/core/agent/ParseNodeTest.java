/*
 * Checks how ParseNode turns a grammar ParseResult into a tree and how that tree is queried. It
 * covers children in source-word order, pre-order tag search, and numbers read from nested slots.
 */
package com.fenvatec.core.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenvatec.grammar.parser.NumberValue;
import com.fenvatec.grammar.parser.Output;
import com.fenvatec.grammar.parser.OutputMap;
import com.fenvatec.grammar.parser.ParseResult;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ParseNodeTest {

  /**
   * Files each output under its own tag as a one-element list.
   */
  private static OutputMap map(Output... outputs) {
    OutputMap map = new OutputMap();
    for (Output output : outputs)
      map.put(output.tag, Arrays.asList(output));
    return map;
  }

  @Test
  public void buildsAndQueriesTreeFromResult() {
    // the grammar lists "mom" before "call"; its number sits one level down
    OutputMap words = map(new Output("mom", "contact", null, map(new Output("mom", "slot", new NumberValue(2), null))),
        new Output("call", "verb", null, null));
    // The root takes "call" as its value and holds the command output as its child. The command's
    // children keep the map's order, with mom first, so the verb is child 1.
    ParseNode root = ParseNode.fromResult(new ParseResult(map(new Output("call mom", "command", null, words))), "call");
    ParseNode command = root.getChild(0);
    assertEquals("call", root.value);
    assertEquals("verb", command.getChild(1).tag);
    assertNull(command.getChild(1).getChild(0));
    List<ParseNode> ordered = command.getOrderedChildren();
    assertEquals("[call, mom]", ordered.toString());
    assertEquals(2, command.findFirst("contact").getNumber());
    assertNull(command.number);
    assertTrue(command.containsTag("verb"));
  }

  @Test
  public void orderedChildrenWithRepeatedWordsAndNullValue() {
    ParseNode node = new ParseNode("a b a", null, null);
    ParseNode a1 = new ParseNode("a", "x", null), a2 = new ParseNode("a", "y", null);
    // The children c, a2, b, a1 are matched against the value "a b a". Each word takes the first
    // unused child with that value, giving a2, b, a1. The child c does not occur in the value, so
    // it is left out.
    node.children.addAll(Arrays.asList(new ParseNode("c", null, null), a2, new ParseNode("b", null, null), a1));
    List<ParseNode> ordered = node.getOrderedChildren();
    assertEquals("[a, b, a]", ordered.toString());
    assertSame(a2, ordered.get(0)); // the first unused child with the word
    assertSame(a1, ordered.get(2));
    ParseNode noValue = new ParseNode(null, "t", null);
    assertSame(noValue.children, noValue.getOrderedChildren());
  }

  @Test
  public void findAllIsPreOrder() {
    ParseNode deep = new ParseNode("y", "t", null), last = new ParseNode("z", "t", null);
    // Here the tag comes first: top is tagged t and holds a u node whose child, deep, is tagged t.
    // findAll lists top, then its descendants, then the later sibling last.
    ParseNode top = new ParseNode("t", new ParseNode("u", deep));
    top.children.add(last);
    assertEquals(Arrays.asList(top, deep, last), top.findAll("t"));
  }
}
