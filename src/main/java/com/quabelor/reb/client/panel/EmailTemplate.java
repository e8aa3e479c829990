/*
 * Holds one language's e-mail subject and body, which Presentation finds by language code,
 * ignoring case.
 */
package com.quabelor.reb.client.panel;

import java.io.Serializable;

/** The e-mail subject and body of a message panel in one language. */
public class EmailTemplate implements Serializable {

  private static final long serialVersionUID = 1L;

  private String languageCode;
  private String emailSubject = "";
  private String email = "";

  public EmailTemplate() {
  }

  public EmailTemplate(String languageCode, String emailSubject, String email) {
    this.languageCode = languageCode;
    // A null subject or body is stored as "", so callers of the getters get empty text rather than
    // null.
    this.emailSubject = emailSubject == null ? "" : emailSubject;
    this.email = email == null ? "" : email;
  }

  public String getLanguageCode() {
    return languageCode;
  }

  public String getEmailSubject() {
    return emailSubject;
  }

  public String getEmail() {
    return email;
  }
}
