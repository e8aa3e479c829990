package com.quabelor.scheduler.shared.rest.model;

import java.util.UUID;

import lombok.Data;

/**
 * REST view of a job, as posted to and answered by the scheduling service. The trigger's subtype
 * travels next to it as "triggerType".
 */
@Data
public class JobPost {
    private UUID id;
    private String jobName;
    private String jobType;
    private byte[] payload;
    /**
     * Read back as the subtype named by the triggerType field beside it.
     */
    private Trigger trigger;
    private Vector vector;
}
