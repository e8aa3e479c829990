/*
 * Names the step a log line records; its value fills the action field.
 */
package com.quabelor.scheduler.shared.logging;

public enum Action {
  SDK_SENT,
  SDK_PROCESSED,
  SDK_SKIPPED,
  SDK_FAILED,
  SEEDING,
  SENT,
  RECEIVED,
  PROCESSED,
  FAILED,
  SKIPPED;
}
