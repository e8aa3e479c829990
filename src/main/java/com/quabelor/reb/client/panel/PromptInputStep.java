/*
 * A voice script step holding the prompt text played to ask for input; it reports PROMPT_INPUT as
 * its step type.
 */
package com.quabelor.reb.client.panel;

/** Plays a prompt that asks the listener for input. */
public class PromptInputStep extends VoiceScriptStep {

  private static final long serialVersionUID = 1L;

  private String prompt;

  public PromptInputStep() {
  }

  public PromptInputStep(String prompt) {
    this.prompt = prompt;
  }

  @Override
  public VoiceScriptStepType getVoiceScriptStepType() {
    return VoiceScriptStepType.PROMPT_INPUT;
  }

  public String getPrompt() {
    return prompt;
  }
}
