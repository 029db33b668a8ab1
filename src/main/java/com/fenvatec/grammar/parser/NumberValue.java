package com.fenvatec.grammar.parser;

/**
 * The number a matched part names, such as 25 for "twenty five".
 */
public final class NumberValue {

  public final long value;

  public NumberValue(long value) {
    this.value = value;
  }

  public String asString() {
    return Long.toString(value);
  }
}
