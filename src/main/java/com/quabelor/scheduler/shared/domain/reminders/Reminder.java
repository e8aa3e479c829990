/*
 * Declares the id, job and scheduled instant that every reminder type here exposes.
 */
package com.quabelor.scheduler.shared.domain.reminders;

import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;

import java.time.Instant;
import java.util.UUID;

public interface Reminder {
    UUID getId();
    JobReferenceDO getJob();
    Instant getAt();
}
