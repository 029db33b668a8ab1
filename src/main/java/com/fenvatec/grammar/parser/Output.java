package com.fenvatec.grammar.parser;

/**
 * One matched part of a text: the words it covers, its tag, its number when it names one, and
 * the outputs found inside it (null or empty for a leaf).
 */
public final class Output {

  public final String value;
  public final String tag;
  public final NumberValue numberValue;
  public final OutputMap children;

  public Output(String value, String tag, NumberValue numberValue, OutputMap children) {
    this.value = value;
    this.tag = tag;
    this.numberValue = numberValue;
    this.children = children;
  }
}
