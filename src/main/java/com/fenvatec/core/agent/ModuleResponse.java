/*
 * A reply tagged with the id and class of the module that produced it, and with whether it answers
 * a UI request. The short constructor reuses the text as speech and sets uiRequest false.
 */
package com.fenvatec.core.agent;

public class ModuleResponse extends AgentResponse {
  public final boolean uiRequest;
  public final Class<? extends Agent> moduleClass;
  public final int moduleId;

  public ModuleResponse(int moduleId, Class<? extends Agent> moduleClass, String text) {
    this(moduleId, moduleClass, text, text, false);
  }

  public ModuleResponse(int moduleId, Class<? extends Agent> moduleClass, String text, String speech, boolean uiRequest) {
    super(text, speech);
    this.moduleId = moduleId;
    this.moduleClass = moduleClass;
    this.uiRequest = uiRequest;
  }
}
