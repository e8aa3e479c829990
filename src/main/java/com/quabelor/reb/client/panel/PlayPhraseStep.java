/*
 * A voice script step holding fixed phrase text; it reports PLAY_PHRASE, and how it is played
 * comes from the inherited play type.
 */
package com.quabelor.reb.client.panel;

/** Plays a fixed phrase. */
public class PlayPhraseStep extends VoiceScriptStep {

  private static final long serialVersionUID = 1L;

  private String phrase;

  public PlayPhraseStep() {
  }

  public PlayPhraseStep(String phrase) {
    this.phrase = phrase;
  }

  @Override
  public VoiceScriptStepType getVoiceScriptStepType() {
    return VoiceScriptStepType.PLAY_PHRASE;
  }

  public String getPhrase() {
    return phrase;
  }
}
