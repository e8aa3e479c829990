package com.quabelor.messaging.serialization;

import java.util.Set;

import org.apache.avro.Schema;
import org.apache.kafka.common.errors.SerializationException;

public interface FilteringDatumReader {

  void setWhitelist(Set<String> whitelist);
  void setBlacklist(Set<String> blacklist);

  /**
   * Lists are matched on the schema full name, meaning namespace plus name.
   */
  default boolean messageSchemaPassesWhiteAndBlacklist(Schema messageSchema, Set<String> whitelist, Set<String> blacklist) {
    if (whitelist == null && blacklist == null) {
      return true;
    }

    // If there's a whitelist, it trumps the blacklist - so we only need to bother with the blacklist if the whitelist was null
    if (whitelist != null) {
      if (whitelist.contains(messageSchema.getFullName())) {
        return true;
      } else {
        // With both lists present, a type in neither list throws, while a type only on the
        // blacklist returns false.
        if (blacklist != null && !blacklist.contains(messageSchema.getFullName())) {
          throw new SerializationException(
              String.format("Unable to deserialize record of type %s: this record type appears in " +
                  "neither the whitelist nor the blacklist for the deserializer.", messageSchema.getName()));
        }
        return false;
      }
    } else {
      // Reached only when the whitelist is null, so the blacklist is non-null here after the first
      // check.
      return !blacklist.contains(messageSchema.getFullName());
    }
  }
}
