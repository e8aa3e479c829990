/*
 * REST form of a reminder: its id, its instant, and the job summary it belongs to, with Lombok
 * accessors and builder.
 */
package com.quabelor.scheduler.shared.rest.model;

import java.time.Instant;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SimpleReminderPost {
    private UUID id;
    private Instant at;
    private SimpleReminderJob job;
}
