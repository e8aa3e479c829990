/*
 * A voice script step that names an event property to play; it reports PLAY_EVENT_PROPERTY so code
 * handling steps can tell it apart.
 */
package com.quabelor.reb.client.panel;

/** Plays a property of the event, by its name. */
public class PlayEventPropertyStep extends VoiceScriptStep {

  private static final long serialVersionUID = 1L;

  private String propertyName;

  public PlayEventPropertyStep() {
  }

  public PlayEventPropertyStep(String propertyName) {
    this.propertyName = propertyName;
  }

  @Override
  public VoiceScriptStepType getVoiceScriptStepType() {
    return VoiceScriptStepType.PLAY_EVENT_PROPERTY;
  }

  public String getPropertyName() {
    return propertyName;
  }
}
