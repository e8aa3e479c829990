/*
 * A voice script step pointing at a panel property by name and base type rather than at a value;
 * it reports PLAY_PROPERTY and keeps the TTS play type unless changed.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.client.properties.PropertyBasicInfo;

/** Plays the value of a property of the message panel. */
public class PlayPropertyStep extends VoiceScriptStep {

  private static final long serialVersionUID = 1L;

  private PropertyBasicInfo property;

  public PlayPropertyStep() {
  }

  public PlayPropertyStep(PropertyBasicInfo property) {
    this.property = property;
  }

  @Override
  public VoiceScriptStepType getVoiceScriptStepType() {
    return VoiceScriptStepType.PLAY_PROPERTY;
  }

  public PropertyBasicInfo getProperty() {
    return property;
  }
}
