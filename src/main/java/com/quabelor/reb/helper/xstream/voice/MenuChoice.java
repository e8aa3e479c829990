/*
 * Written by XStream with ToAttributedValueConverter, so dtmf and next become attributes of the
 * choice element and promptText becomes its text. For example, dtmf "1" with prompt text "Yes"
 * gives <choice dtmf="1" next="...">Yes</choice>.
 */
package com.quabelor.reb.helper.xstream.voice;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

/** A key of a voice menu, the action sent back when it is pressed, and the choice's text. */
@XStreamAlias("choice")
@XStreamConverter(value = ToAttributedValueConverter.class, strings = {"promptText"})
public class MenuChoice {

  private String dtmf;
  // Renames the attribute only; the Java field and its accessors keep the name nextAction.
  @XStreamAlias("next")
  private String nextAction;
  private String promptText;

  public String getDtmf() {
    return dtmf;
  }

  public void setDtmf(String dtmf) {
    this.dtmf = dtmf;
  }

  public String getNextAction() {
    return nextAction;
  }

  public void setNextAction(String nextAction) {
    this.nextAction = nextAction;
  }

  public String getPromptText() {
    return promptText;
  }

  public void setPromptText(String promptText) {
    this.promptText = promptText;
  }
}
