package com.quabelor.reb.helper.xstream.voice;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

/** The response menu of a call: the prompt that reads the options, and the options. */
@XStreamAlias("menu")
public class VoiceMenu {

  /**
   * Written as a nested prompt element. The choices follow as sibling choice elements with no
   * wrapper.
   */
  private VoicePrompt prompt;
  @XStreamImplicit
  private List<MenuChoice> choices = new ArrayList<>();

  public VoicePrompt getPrompt() {
    return prompt;
  }

  public void setPrompt(VoicePrompt prompt) {
    this.prompt = prompt;
  }

  public void addMenuChoice(MenuChoice choice) {
    choices.add(choice);
  }

  public List<MenuChoice> getChoices() {
    return choices;
  }
}
