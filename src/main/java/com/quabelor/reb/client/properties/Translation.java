/*
 * Final pair of a language code and a value; PropertyValueFactory makes one from the text it is
 * given, and TextPropertyValue holds a list of them.
 */
package com.quabelor.reb.client.properties;

import java.io.Serializable;

/** The value of a text property in one language. */
public class Translation implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String languageCode;
  private final String value;

  public Translation(String languageCode, String value) {
    this.languageCode = languageCode;
    this.value = value;
  }

  public String getLanguageCode() {
    return languageCode;
  }

  public String getValue() {
    return value;
  }
}
