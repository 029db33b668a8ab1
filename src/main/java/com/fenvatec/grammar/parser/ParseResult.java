package com.fenvatec.grammar.parser;

/**
 * The outcome of matching a text against a grammar rule: the outputs found, by name.
 */
public final class ParseResult {

  public final OutputMap outputs;

  public ParseResult(OutputMap outputs) {
    this.outputs = outputs;
  }
}
