package com.quabelor.scheduler.shared.domain.reminders;

/**
 * An interface indicating that if a job fails during execution with this type of reminder that it can be retried.
 */
public interface Retriable {
}
