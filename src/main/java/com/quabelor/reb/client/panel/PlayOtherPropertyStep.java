/*
 * A voice script step holding the name of another message property to play; it reports
 * PLAY_OTHER_PROPERTY, and the name is kept as given.
 */
package com.quabelor.reb.client.panel;

/** Plays another property of the message, named like "other.companyName". */
public class PlayOtherPropertyStep extends VoiceScriptStep {

  private static final long serialVersionUID = 1L;

  private String propertyName;

  public PlayOtherPropertyStep() {
  }

  public PlayOtherPropertyStep(String propertyName) {
    this.propertyName = propertyName;
  }

  @Override
  public VoiceScriptStepType getVoiceScriptStepType() {
    return VoiceScriptStepType.PLAY_OTHER_PROPERTY;
  }

  public String getPropertyName() {
    return propertyName;
  }
}
