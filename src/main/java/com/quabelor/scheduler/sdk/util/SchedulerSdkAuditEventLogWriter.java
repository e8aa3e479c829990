/*
 * Writes SDK audit log lines for job scheduling: each method renders the job and organisation
 * through MessageFormatTemplate with an SDK action, logging sends at info and failures at error.
 */
package com.quabelor.scheduler.sdk.util;

import com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob;
import com.quabelor.scheduler.shared.logging.Action;
import com.quabelor.scheduler.shared.logging.MessageFormatTemplate;

import java.text.MessageFormat;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchedulerSdkAuditEventLogWriter {
    private final Logger logger = LoggerFactory.getLogger(SchedulerSdkAuditEventLogWriter.class);

    public void schedulingSent(final ScheduledJob job, final UUID orgUuid) {
        String message = MessageFormatTemplate.toSchedulingMessage(job, orgUuid, Action.SDK_SENT);
        logger.info(message);
    }

    public void schedulingError(final ScheduledJob job, final UUID orgUuid, final String errorMessage, final Exception e) {
        String m1 = MessageFormatTemplate.toSchedulingMessage(job, orgUuid, Action.SDK_FAILED);
        // A null errorMessage is rendered by MessageFormat as the text null.
        String m2 = MessageFormat.format("error={0}", errorMessage);
        // The exception goes as SLF4J's last argument, so its stack trace is logged after the
        // combined text.
        logger.error(m1 + " " + m2, e);
    }
}
