package com.quabelor.reb.services.dictionary;

import java.util.List;
import java.util.Map;

/**
 * An organization's pronunciation dictionary: words to be spoken differently from how they are
 * written, per language.
 */
public interface DictionaryService {

  /** For each language code, the organization's entries as word to replacement. */
  Map<String, Map<String, String>> retrieveDictionaryEntriesByOrgIdAndLanguagesAsMap(long orgId, List<String> languageCodes);
}
