package com.quabelor.reb.helper;

import java.util.ArrayList;
import java.util.List;

/** Conversions between lists of strings and delimited text. */
public final class ListUtil {

  private ListUtil() {
  }

  /** Joins the items with the separator; a null or empty list gives "". */
  public static String listToString(List<String> list, String separator) {
    return list == null ? "" : String.join(separator, list);
  }

  /** Splits the text at the separator and trims each item, dropping empty ones; null gives []. */
  public static List<String> stringToList(String value, String separator) {
    List<String> list = new ArrayList<>();
    if (value != null) {
      // Pattern.quote makes the separator literal, so "." or "|" splits as written and not as a
      // regex.
      for (String item : value.split(java.util.regex.Pattern.quote(separator))) {
        if (!item.trim().isEmpty()) {
          list.add(item.trim());
        }
      }
    }
    return list;
  }

  /** The item at the index, or null when the list is null or too short. */
  public static String getStringValueInList(List<String> list, int index) {
    // A negative index also gives null instead of throwing.
    return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
  }
}
