/*
 * Converts UUIDs to and from the text form in which the schema classes hold ids.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class UUIDMapper {
  private UUIDMapper() {
    // prevent instantiations
  }

  /**
   * Throws IllegalArgumentException for text that is not a UUID; uppercase hex parses, and
   * toCharSequence then writes it back in lowercase.
   */
  static UUID fromCharSequence(@NotNull final CharSequence charSequence) {
    return UUID.fromString(charSequence.toString());
  }

  static CharSequence toCharSequence(@NotNull final UUID uuid) {
    return uuid.toString();
  }
}
