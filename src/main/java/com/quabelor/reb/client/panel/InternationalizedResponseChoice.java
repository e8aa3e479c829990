/*
 * Holds one language's text and voice prompt for a response choice, which ResponseChoice selects
 * by language code, ignoring case.
 */
package com.quabelor.reb.client.panel;

import java.io.Serializable;

/** The text and voice prompt of a response choice in one language. */
public class InternationalizedResponseChoice implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * A null code never matches a language lookup, but such an entry can still be used as the
   * first-translation fallback.
   */
  private String languageCode;
  private String textResponse;
  private String voicePrompt;

  public InternationalizedResponseChoice() {
  }

  public InternationalizedResponseChoice(String languageCode, String textResponse, String voicePrompt) {
    this.languageCode = languageCode;
    this.textResponse = textResponse;
    this.voicePrompt = voicePrompt;
  }

  public String getLanguageCode() {
    return languageCode;
  }

  public String getTextResponse() {
    return textResponse;
  }

  public String getVoicePrompt() {
    return voicePrompt;
  }
}
