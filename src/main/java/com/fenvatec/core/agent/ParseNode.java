/*
 * Builds a tree from a grammar parser's result and answers queries on it. Each node has a tag, a
 * matched value, an optional number string and children. Queries find nodes by tag, read a number,
 * or order children by the words of the node's value.
 */
package com.fenvatec.core.agent;

import com.fenvatec.grammar.parser.Output;
import com.fenvatec.grammar.parser.OutputMap;
import com.fenvatec.grammar.parser.ParseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ParseNode implements Serializable {

  public final String tag;
  public final String value;
  public final String number;
  public final List<ParseNode> children;

  public ParseNode(String value, String tag, String number) {
    children = new ArrayList<ParseNode>();
    this.value = value;
    this.tag = tag;
    this.number = number;
  }

  public ParseNode(String tag, ParseNode child) {
    this(child.value, tag, null);
    children.add(child);
  }

  public static ParseNode fromResult(ParseResult result, String rule) {
    // The root gets the rule name as its value and no tag, so tag searches never match it.
    final ParseNode root = new ParseNode(rule, null, null);
    root.children.addAll(collectChildren(result.outputs));
    return root;
  }

  private static List<ParseNode> collectChildren(OutputMap map) {
    if (map == null || map.isEmpty()) {
      return Collections.emptyList();
    }

    List<ParseNode> result = new ArrayList<ParseNode>();
    final Collection<List<Output>> outputLists = map.values();
    for (List<Output> outputList : outputLists) {
      for (Output output : outputList) {
        List<ParseNode> outputChildren = collectChildren(output.children);
        // A number comes from the output's own numeric value; failing that, it is taken from a
        // sole child, so an output wrapping one child numbered "20" gets "20".
        String number = null;
        if (output.numberValue != null) {
          number = output.numberValue.asString();
        }
        if (number == null && outputChildren.size() == 1) {
          number = outputChildren.get(0).number;
        }
        final ParseNode node = new ParseNode(output.value, output.tag, number);
        node.children.addAll(outputChildren);
        result.add(node);
      }
    }
    return result;
  }

  // A leaf gives null for any index
  public final ParseNode getChild(int index) {
    return isLeaf() ? null : children.get(index);
  }

  public final List<ParseNode> getOrderedChildren() {
    final List<ParseNode> result;
    // With no value, the live children list itself is returned, not a copy.
    if (value == null) {
      result = children;
    } else {
      // Each space-separated word takes the first unused child whose value equals it, so value
      // "turn on light" with children light, turn gives turn, light. Children matching no word are
      // left out.
      final String[] splitValues = value.split(" ");
      final Set<ParseNode> nodeset = new LinkedHashSet<ParseNode>(children);
      result = new ArrayList<ParseNode>(children.size());
      for (int i = 0; i < splitValues.length; i++) {
        final String splitValue = splitValues[i];
        for (ParseNode node : nodeset) {
          if (splitValue.equals(node.value)) {
            result.add(node);
            nodeset.remove(node);
            break;
          }
        }
      }
    }
    return result;
  }

  /**
   * Preorder: this node first, then each child's matches in child order.
   */
  public final List<ParseNode> findAll(String tag) {
    ArrayList<ParseNode> result = new ArrayList<ParseNode>();
    if (tag.equals(this.tag)) {
      result.add(this);
    }
    for (ParseNode parseNode : children) {
      result.addAll(parseNode.findAll(tag));
    }
    return result;
  }

  /**
   * Only this node and its direct children are checked, not deeper descendants.
   */
  public final ParseNode findFirst(String tag) {
    if (!tag.equals(this.tag)) {
      for (ParseNode node : children)
        if (tag.equals(node.tag))
          return node;
      return null;
    }
    return this;
  }

  public final boolean isLeaf() {
    return children.isEmpty();
  }

  /**
   * Throws NumberFormatException when number is null or not an integer.
   */
  public final int getNumber() {
    return Integer.parseInt(number);
  }

  @Override
  public final String toString() {
    return value;
  }

  public final boolean containsTag(String tag) {
    if (!tag.equals(this.tag)) {
      for (ParseNode node : children)
        if (tag.equals(node.tag))
          return true;
      return false;
    }
    return true;
  }
}
