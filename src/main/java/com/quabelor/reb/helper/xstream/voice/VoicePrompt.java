/*
 * Written as a prompt element whose phrases become say-as children in list order.
 */
package com.quabelor.reb.helper.xstream.voice;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

/** The phrases played one after another. */
@XStreamAlias("prompt")
public class VoicePrompt {

  /**
   * Implicit, so no element wraps the phrases.
   */
  @XStreamImplicit
  private List<SayAs> phrases = new ArrayList<>();

  public List<SayAs> getPhrases() {
    return phrases;
  }

  /**
   * Replaces the list; later addPhrase calls add to the given list itself.
   */
  public void setPhrases(List<SayAs> phrases) {
    this.phrases = phrases;
  }

  public void addPhrase(SayAs phrase) {
    phrases.add(phrase);
  }
}
