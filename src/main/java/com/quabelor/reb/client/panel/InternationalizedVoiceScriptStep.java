/*
 * Pairs a language code with the ordered steps of that language's whole voice script; Presentation
 * returns this entry for a language, or null when none matches.
 */
package com.quabelor.reb.client.panel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The voice script of a message panel in one language. */
public class InternationalizedVoiceScriptStep implements Serializable {

  private static final long serialVersionUID = 1L;

  private String languageCode;
  private List<VoiceScriptStep> voiceScriptSteps = new ArrayList<>();

  public InternationalizedVoiceScriptStep() {
  }

  public InternationalizedVoiceScriptStep(String languageCode, List<VoiceScriptStep> voiceScriptSteps) {
    this.languageCode = languageCode;
    // The given list is kept, not copied, so later changes to it show here.
    this.voiceScriptSteps = voiceScriptSteps;
  }

  public String getLanguageCode() {
    return languageCode;
  }

  public List<VoiceScriptStep> getVoiceScriptSteps() {
    return voiceScriptSteps;
  }
}
