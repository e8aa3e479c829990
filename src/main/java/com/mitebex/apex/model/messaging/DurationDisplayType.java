package com.mitebex.apex.model.messaging;

/** The unit a duration (such as a message's expiration) is given and shown in. */
public enum DurationDisplayType {
  /**
   * The only unit defined; durations are given in minutes.
   */
  MINUTES
}
