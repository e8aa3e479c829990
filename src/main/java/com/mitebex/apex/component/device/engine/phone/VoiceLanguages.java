package com.mitebex.apex.component.device.engine.phone;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The languages the phone engine speaks and records phrases in, by name, and the language codes
 * of the people and sites that map to them. English is the fallback language.
 */
public final class VoiceLanguages {

  private static final String DEFAULT_LANGUAGE = "English";
  private static final String DEFAULT_CODE = "en";
  /**
   * Insertion order matters: the reverse lookup returns the first code whose name matches.
   */
  private static final Map<String, String> LANGUAGES_BY_CODE = new LinkedHashMap<>();

  static {
    LANGUAGES_BY_CODE.put("en", "English");
    LANGUAGES_BY_CODE.put("fr", "French");
    LANGUAGES_BY_CODE.put("de", "German");
    LANGUAGES_BY_CODE.put("es", "Spanish");
    LANGUAGES_BY_CODE.put("it", "Italian");
    LANGUAGES_BY_CODE.put("pt", "Portuguese");
    LANGUAGES_BY_CODE.put("nl", "Dutch");
    LANGUAGES_BY_CODE.put("ja", "Japanese");
    LANGUAGES_BY_CODE.put("zh", "Chinese");
    LANGUAGES_BY_CODE.put("ko", "Korean");
  }

  private VoiceLanguages() {
  }

  /**
   * The voice language of a code such as "fr" or "fr_CA" (a regional code falls back to its
   * language), or null when the code is null or no voice language matches.
   */
  public static String getVoiceLanguageFromCode(String code) {
    if (code == null) {
      return null;
    }
    // Lower-cased in the root locale so the result does not depend on the server's language.
    // Hyphens become underscores, so " FR-ca " becomes "fr_ca".
    String normalized = code.trim().toLowerCase(Locale.ROOT).replace('-', '_');
    String language = LANGUAGES_BY_CODE.get(normalized);
    int regionStart = normalized.indexOf('_');
    // The full code is tried first, then the part before '_'. For example, "fr_ca" finds "fr" and
    // gives French, while "xx_ca" gives null. A code starting with '_' is not split.
    return language == null && regionStart > 0 ? LANGUAGES_BY_CODE.get(normalized.substring(0, regionStart)) : language;
  }

  /** The voice language of the code, or English. */
  public static String getVoiceLanguageNameFromCodeWithFallback(String code) {
    String language = getVoiceLanguageFromCode(code);
    return language == null ? DEFAULT_LANGUAGE : language;
  }

  /** The code of a voice language name (any case), or "en". */
  public static String getCodeFromVoiceLanguageWithFallback(String language) {
    for (Map.Entry<String, String> entry : LANGUAGES_BY_CODE.entrySet()) {
      // A null name matches nothing, so the result is "en".
      if (entry.getValue().equalsIgnoreCase(language)) {
        return entry.getKey();
      }
    }
    return DEFAULT_CODE;
  }
}
