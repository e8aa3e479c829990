package com.mitebex.apex.component.device.engine.phone;

/** How the phone engine plays a phrase: a recording of the phrase, or text to speech. */
public enum PlayType {
  /**
   * Renaming a constant changes the text valueOf accepts.
   */
  PHRASE, TTS
}
