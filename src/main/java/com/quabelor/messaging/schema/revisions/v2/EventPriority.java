package com.quabelor.messaging.schema.revisions.v2;

/***
 * The priority reference values for an event.
 */
public enum EventPriority {

  /***
   * Low priority.
   */
  LOW,

  /***
   * Medium priority.
   */
  MEDIUM,

  /***
   * High priority.
   */
  HIGH
}
