package com.quabelor.reb.helper.xstream.voice;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

/** The voice script of a phone call, as the phone engine reads it: forms, then menus. */
@XStreamAlias("vxml")
public class VoiceXML {

  /**
   * All forms are written before all menus, whatever order they were added in.
   */
  @XStreamImplicit
  private List<VoiceForm> forms = new ArrayList<>();
  @XStreamImplicit
  private List<VoiceMenu> menus = new ArrayList<>();

  public void addVoiceForm(VoiceForm form) {
    forms.add(form);
  }

  public void addVoiceMenu(VoiceMenu menu) {
    menus.add(menu);
  }

  public List<VoiceForm> getForms() {
    return forms;
  }

  public List<VoiceMenu> getMenus() {
    return menus;
  }
}
