/*
 * A text-less reply that passes on the request's parse tree and extras, together with the handling
 * module's class and an id.
 */
package com.fenvatec.core.agent;

public final class RequestResponse extends AgentResponse {
  public final ParseNode parseNode;
  final public Class<? extends Agent> moduleClass;
  final public int responseId;

  public RequestResponse(AgentRequest request, Class<? extends Agent> moduleClass, int id) {
    super(null);
    this.moduleClass = moduleClass;
    this.responseId = id;
    parseNode = request.node;
    extras.putAll(request.extras);
  }
}
