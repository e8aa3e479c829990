package com.quabelor.messaging.schema.revisions.v2;

/***
 * Defines the days of the week as shorthand strings.
 */
public enum DayOfWeek {

  /***
   * Sunday.
   */
  SU,

  /***
   * Monday.
   */
  MO,

  /***
   * Tuesday.
   */
  TU,

  /***
   * Wednesday.
   */
  WE,

  /***
   * Thursday.
   */
  TH,

  /***
   * Friday.
   */
  FR,

  /***
   * Saturday.
   */
  SA
}
