package com.quabelor.reb.client.panel;

import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A response a recipient can give to a message: the phone key that selects it, its recorded
 * phrase or voice prompt, and its text and voice prompt per language.
 */
public class ResponseChoice implements Serializable {

  private static final long serialVersionUID = 1L;

  /** The fields of a choice that have a value per language. */
  public enum Field {
    TEXT_RESPONSE, VOICE_PROMPT
  }

  private String id;
  private GwtFriendlyUuid responseChoiceUuid;
  /**
   * Starts at 0, and no range is checked here.
   */
  private int digit;
  private String recordingPhrase;
  private String voicePrompt;
  private String voicePromptLanguageCode;
  private List<InternationalizedResponseChoice> internationalizedChoices = new ArrayList<>();

  /**
   * The fields of the translation in the first of languageCode, siteLanguageCode and English that
   * the choice has, else of its first translation; a field with no value is left out, and a
   * choice with no translation gives an empty map.
   */
  public Map<Field, Choice> getPreferedChoicesWithFallback(String languageCode, String siteLanguageCode) {
    // EnumMap iterates in Field order, TEXT_RESPONSE before VOICE_PROMPT.
    Map<Field, Choice> choices = new EnumMap<>(Field.class);
    InternationalizedResponseChoice translation = null;
    // Codes are tried only until one matches and later ones are skipped. For example, with
    // languageCode "fr", site "de" and translations in "de" and "en", "de" is used.
    for (String code : new String[] {languageCode, siteLanguageCode, "en"}) {
      translation = translation != null ? translation : getInternationalizedChoice(code);
    }
    // Reached only when none of the three codes matched.
    if (translation == null && !internationalizedChoices.isEmpty()) {
      translation = internationalizedChoices.get(0);
    }
    // The matched translation is used even if its fields are empty; no further language is tried
    // for them, so the map can be empty.
    if (translation != null) {
      putIfPresent(choices, Field.TEXT_RESPONSE, translation.getTextResponse());
      putIfPresent(choices, Field.VOICE_PROMPT, translation.getVoicePrompt());
    }
    return choices;
  }

  private InternationalizedResponseChoice getInternationalizedChoice(String languageCode) {
    for (InternationalizedResponseChoice choice : internationalizedChoices) {
      // A null argument matches nothing.
      if (choice.getLanguageCode() != null && choice.getLanguageCode().equalsIgnoreCase(languageCode)) {
        return choice;
      }
    }
    return null;
  }

  private static void putIfPresent(Map<Field, Choice> choices, Field field, String value) {
    if (value != null && !value.isEmpty()) {
      choices.put(field, new Choice(value));
    }
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public GwtFriendlyUuid getResponseChoiceUuid() {
    return responseChoiceUuid;
  }

  public void setResponseChoiceUuid(GwtFriendlyUuid responseChoiceUuid) {
    this.responseChoiceUuid = responseChoiceUuid;
  }

  public int getDigit() {
    return digit;
  }

  public void setDigit(int digit) {
    this.digit = digit;
  }

  public String getRecordingPhrase() {
    return recordingPhrase;
  }

  public void setRecordingPhrase(String recordingPhrase) {
    this.recordingPhrase = recordingPhrase;
  }

  public String getVoicePrompt() {
    return voicePrompt;
  }

  public void setVoicePrompt(String voicePrompt) {
    this.voicePrompt = voicePrompt;
  }

  public String getVoicePromptLanguageCode() {
    return voicePromptLanguageCode;
  }

  public void setVoicePromptLanguageCode(String voicePromptLanguageCode) {
    this.voicePromptLanguageCode = voicePromptLanguageCode;
  }

  public List<InternationalizedResponseChoice> getInternationalizedChoices() {
    return internationalizedChoices;
  }
}
