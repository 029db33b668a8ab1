package com.fenvatec.grammar.parser;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Outputs by name. Iteration follows the order in which names were first put.
 */
public final class OutputMap extends LinkedHashMap<String, List<Output>> {
}
