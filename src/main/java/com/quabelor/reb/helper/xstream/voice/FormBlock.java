package com.quabelor.reb.helper.xstream.voice;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

/** A block of a voice form: the prompts it plays. */
@XStreamAlias("block")
public class FormBlock {

  /**
   * Implicit: each prompt is written as its own prompt element directly inside block, with no list
   * wrapper.
   */
  @XStreamImplicit
  private List<VoicePrompt> prompts = new ArrayList<>();

  public void addVoicePrompt(VoicePrompt prompt) {
    prompts.add(prompt);
  }

  public List<VoicePrompt> getPrompts() {
    return prompts;
  }
}
