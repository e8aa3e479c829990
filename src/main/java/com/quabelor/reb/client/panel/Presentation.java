/*
 * Holds a panel's content as four lists and answers per-language lookups over them: each lookup
 * walks its list in order and returns the first entry whose language code matches, ignoring case.
 * Missing SMS or e-mail text comes back as "", and a missing voice script comes back as null. The
 * lists are returned directly, so callers fill or edit them through the getters.
 */
package com.quabelor.reb.client.panel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of a message panel: its SMS, e-mail and voice script per language, and the
 * response choices. A language without a template gives "" (or null for the voice script).
 */
public class Presentation implements Serializable {

  private static final long serialVersionUID = 1L;

  private Long id;
  private List<SmsTemplate> smsTemplates = new ArrayList<>();
  private List<EmailTemplate> emailTemplates = new ArrayList<>();
  private List<InternationalizedVoiceScriptStep> voiceScriptSteps = new ArrayList<>();
  private List<ResponseChoice> responseChoices = new ArrayList<>();

  public Presentation() {
  }

  public Presentation(Long id) {
    this.id = id;
  }

  public Long getId() {
    return id;
  }

  public String getSms(String languageCode) {
    for (SmsTemplate template : smsTemplates) {
      // Each template needs a non-null language code here, and the first match wins, so with
      // templates "EN" then "en", a lookup for "en" returns the "EN" text.
      if (template.getLanguageCode().equalsIgnoreCase(languageCode)) {
        return template.getSms();
      }
    }
    return "";
  }

  public String getEmail(String languageCode) {
    EmailTemplate template = getEmailTemplate(languageCode);
    return template == null ? "" : template.getEmail();
  }

  public String getEmailSubject(String languageCode) {
    EmailTemplate template = getEmailTemplate(languageCode);
    return template == null ? "" : template.getEmailSubject();
  }

  /**
   * Shared by getEmail and getEmailSubject so both read the same template; null means no match,
   * which they turn into "".
   */
  private EmailTemplate getEmailTemplate(String languageCode) {
    for (EmailTemplate template : emailTemplates) {
      if (template.getLanguageCode().equalsIgnoreCase(languageCode)) {
        return template;
      }
    }
    return null;
  }

  public InternationalizedVoiceScriptStep getVoiceScriptSteps(String languageCode) {
    for (InternationalizedVoiceScriptStep step : voiceScriptSteps) {
      if (step.getLanguageCode().equalsIgnoreCase(languageCode)) {
        return step;
      }
    }
    return null;
  }

  public List<InternationalizedVoiceScriptStep> getVoiceScriptSteps() {
    return voiceScriptSteps;
  }

  public List<SmsTemplate> getSmsTemplates() {
    return smsTemplates;
  }

  public List<EmailTemplate> getEmailTemplates() {
    return emailTemplates;
  }

  public List<ResponseChoice> getResponseChoices() {
    return responseChoices;
  }
}
