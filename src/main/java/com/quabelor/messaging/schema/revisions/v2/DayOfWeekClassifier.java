package com.quabelor.messaging.schema.revisions.v2;

/***
 * Defines the possible values when defining a classification on a day of the 
 * week for a specific month (e.g. the second Wednesday of the month).
 */
public enum DayOfWeekClassifier {

  /***
   * The first occurrence of the weekday in a month.
   */
  FIRST,

  /***
   * The second occurrence of the weekday in a month.
   */
  SECOND,

  /***
   * The third occurrence of the weekday in a month.
   */
  THIRD,

  /***
   * The fourth occurrence of the weekday in a month.
   */
  FOURTH,

  /***
   * The last occurrence of the weekday in a month.
   */
  LAST
}
