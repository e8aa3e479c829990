package com.quabelor.messaging.schema.revisions.v2;

/***
 * The escalation settings for a shift.
 */
public enum EscalationType {

  /***
   * Escalation not allowed.
   */
  NONE,

  /***
   * Escalate to a peer.
   */
  PEER,

  /***
   * Escalate to a group's management level.
   */
  MANAGEMENT
}
