package com.quabelor.reb.services.deploy;

/** Event property names of an application message that are not shown to recipients. */
public final class ApplicationEventTokenConstants {

  /**
   * Lower-case parts of the names of the properties the server adds for its own use: the
   * translations, recorded phrases and languages of text properties, and external properties.
   */
  public static final String[] DO_NOT_DISPLAY_TOKENS_LOWERCASE = {"xappprop_lang_", "xapppropphrase_", "lang_",
      "xappextprop_"};

  /**
   * Holds constants only. Names must be lower-cased before they are matched against these parts.
   */
  private ApplicationEventTokenConstants() {
  }
}
