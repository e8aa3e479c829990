package com.quabelor.reb.services.callbacks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/** Helpers for the callbacks of events. */
public final class CallbackUtil {

  private CallbackUtil() {
  }

  /**
   * The event properties as names and values. Unless everything is included, a property is kept
   * only when its flag says every integration's callbacks may see it.
   */
  public static List<Map<String, Object>> convert(List<Map<String, Pair<Boolean, Object>>> properties,
      boolean includeEverything) {
    // Null properties give an empty list.
    List<Map<String, Object>> converted = new ArrayList<>();
    if (properties != null) {
      for (Map<String, Pair<Boolean, Object>> set : properties) {
        Map<String, Object> values = new LinkedHashMap<>();
        set.forEach((name, flagAndValue) -> {
          // A null flag counts as not shared.
          if (includeEverything || Boolean.TRUE.equals(flagAndValue.getLeft())) {
            values.put(name, flagAndValue.getRight());
          }
        });
        // A set is added even when every property was filtered out, so positions still match the
        // input sets.
        converted.add(values);
      }
    }
    return converted;
  }
}
