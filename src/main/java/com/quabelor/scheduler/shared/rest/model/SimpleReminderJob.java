package com.quabelor.scheduler.shared.rest.model;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * REST view of the job a reminder belongs to, with the payload it hands on.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SimpleReminderJob {
    private UUID id;
    private String jobType;
    /**
     * The getter hands out the array itself, so changes made through it show in this object.
     */
    private byte[] payload;
    private String jobName;
}
