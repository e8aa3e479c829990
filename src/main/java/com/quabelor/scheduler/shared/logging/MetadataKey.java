/*
 * Supplies the short key names written before each = in log templates; toString returns that text,
 * so concatenating a constant yields orgId rather than ORGANIZATION_ID.
 */
package com.quabelor.scheduler.shared.logging;

public enum MetadataKey {
  TRACE("trace"),
  DOMAIN("domain"),
  JOB_ID("jobId"),
  JOB_NAME("jobName"),
  ACTION("action"),
  ERROR("error"),
  EXPECTED_FIRE_TIME("expectedFireTime"),
  ORGANIZATION_ID("orgId"),
  RAW("rawMessage"),
  REMINDER_ID("reminderId"),
  SCHEDULE_CRON("cron"),
  SCHEDULE_END_TIME("endTime"),
  SCHEDULE_START_TIME("startTime"),
  TOPIC("topic"), 
  TRIGGERED_TIME("triggeredTime"),
  TYPE("jobType"),
  VECTOR("vector"),
  TARGET("target"),
  ;
  
  private final String text;
  
  private MetadataKey(final String text) {
      this.text = text;
  }
  
  @Override
  public String toString() {
      return text;
  }
}
