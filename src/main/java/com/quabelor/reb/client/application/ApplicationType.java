package com.quabelor.reb.client.application;

/** Who an application (a set of message panels) belongs to; system applications send system messages. */
public enum ApplicationType {
  /**
   * Enum serialization and name() use this identifier, so renaming it breaks stored values.
   */
  SYSTEM
}
