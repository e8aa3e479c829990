package com.quabelor.messaging.schema.revisions.v2;

/***
 * The operational status of an event.
 */
public enum EventStatus {

  /***
   * An active event.
   */
  ACTIVE,
 
  /***
   * A suspended event.
   */
  SUSPENDED,
 
  /***
   * A terminated event.
   */
  TERMINATED,
 
  /***
   * A suppressed event.
   */
  SUPPRESSED
}
