package com.quabelor.reb.client.panel;

/** The kinds of step in a message panel's voice script. */
public enum VoiceScriptStepType {
  /**
   * Each constant is returned by exactly one VoiceScriptStep subclass.
   */
  PLAY_PROPERTY,
  PLAY_PERSON_PROPERTY,
  PLAY_OTHER_PROPERTY,
  PLAY_EVENT_PROPERTY,
  PLAY_PHRASE,
  PROMPT_INPUT
}
