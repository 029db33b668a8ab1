/*
 * A ModuleResponse that also carries a response id next to the module id, class and texts.
 */
package com.fenvatec.core.agent;

public final class IndexedModuleResponse extends ModuleResponse {
  public final int responseId;

  public IndexedModuleResponse(int moduleId, int responseId, Class<? extends Agent> moduleClass, String text, String speech, boolean uiRequest) {
    super(moduleId, moduleClass, text, speech, uiRequest);
    this.responseId = responseId;
  }
}
