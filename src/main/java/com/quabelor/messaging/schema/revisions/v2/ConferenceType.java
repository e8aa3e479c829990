package com.quabelor.messaging.schema.revisions.v2;

/***
 * Defines the possible conference bridge types.
 */
public enum ConferenceType {

  /***
   * A conference bridge managed by the platform.
   */
  BRIDGE,

  /***
   * A conference bridge external to the platform.
   */
  EXTERNAL
}
