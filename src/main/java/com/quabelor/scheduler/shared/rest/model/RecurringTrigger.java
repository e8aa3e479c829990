package com.quabelor.scheduler.shared.rest.model;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.time.Instant;

/**
 * A trigger that fires on a cron schedule until its end time, or forever when there is none. This
 * name must match the RECURRING entry in Trigger's JsonSubTypes.
 */
@JsonTypeName("RECURRING")
public class RecurringTrigger extends Trigger {
    private String cron;
    /**
     * Null means the trigger keeps firing on its cron schedule with no end.
     */
    private Instant endTime;

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    public Instant getEndTime() {
        return endTime;
    }

    public void setEndTime(Instant endTime) {
        this.endTime = endTime;
    }
}
