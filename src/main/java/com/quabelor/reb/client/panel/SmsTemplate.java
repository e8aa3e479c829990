/*
 * Holds one language's SMS text, which Presentation.getSms finds by language code, ignoring case.
 */
package com.quabelor.reb.client.panel;

import java.io.Serializable;

/** The SMS text of a message panel in one language. */
public class SmsTemplate implements Serializable {

  private static final long serialVersionUID = 1L;

  private String languageCode;
  private String sms = "";

  public SmsTemplate() {
  }

  public SmsTemplate(String languageCode, String sms) {
    this.languageCode = languageCode;
    // A null text is stored as "", the same as the field default.
    this.sms = sms == null ? "" : sms;
  }

  public String getLanguageCode() {
    return languageCode;
  }

  public String getSms() {
    return sms;
  }
}
