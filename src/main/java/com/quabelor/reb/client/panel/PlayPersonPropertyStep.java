/*
 * A voice script step holding the name of a person property to play; it reports
 * PLAY_PERSON_PROPERTY, and the name is kept as given.
 */
package com.quabelor.reb.client.panel;

/** Plays a person property, named like "sender.firstName". */
public class PlayPersonPropertyStep extends VoiceScriptStep {

  private static final long serialVersionUID = 1L;

  private String propertyName;

  public PlayPersonPropertyStep() {
  }

  public PlayPersonPropertyStep(String propertyName) {
    this.propertyName = propertyName;
  }

  @Override
  public VoiceScriptStepType getVoiceScriptStepType() {
    return VoiceScriptStepType.PLAY_PERSON_PROPERTY;
  }

  public String getPropertyName() {
    return propertyName;
  }
}
