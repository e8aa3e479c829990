package com.quabelor.reb.client.panel;

import java.io.Serializable;

/** One field of a response choice in the language chosen for a recipient. */
public class Choice implements Serializable {

  private static final long serialVersionUID = 1L;

  private String value;

  public Choice() {
  }

  /**
   * Choices built by ResponseChoice always hold a non-empty value.
   */
  public Choice(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
