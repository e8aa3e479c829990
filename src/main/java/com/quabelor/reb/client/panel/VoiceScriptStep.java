package com.quabelor.reb.client.panel;

import com.mitebex.apex.component.device.engine.phone.PlayType;

import java.io.Serializable;

/** One step of a voice script: what it plays, and whether as a recorded phrase or as speech. */
public abstract class VoiceScriptStep implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Every step plays as TTS until setPlayType changes it; the subclasses never set it themselves.
   */
  private PlayType playType = PlayType.TTS;

  public abstract VoiceScriptStepType getVoiceScriptStepType();

  public PlayType getPlayType() {
    return playType;
  }

  public void setPlayType(PlayType playType) {
    this.playType = playType;
  }
}
