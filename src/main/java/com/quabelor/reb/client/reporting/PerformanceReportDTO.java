/*
 * Carries one person's performance report row in final fields set by a constructor whose
 * parameters follow the field order; only the attached PersonDTO can be set afterwards. Counts and
 * measures use boxed types, so any of them can be null where the source has no value.
 */
package com.quabelor.reb.client.reporting;

import com.quabelor.reb.client.user.PersonDTO;

/**
 * One person's row of the performance report: event and response counts, response percentage,
 * time to respond and escalation counts.
 */
public class PerformanceReportDTO {

    private final Long personId;
    private final String firstName;
    private final String lastName;
    private final String userId;
    private final String siteName;
    private final Long eventCount;
    private final Long responseCount;
    /**
     * Stored as given and not computed here from responseCount and eventCount, so the two are not
     * checked against each other.
     */
    private final Double responsePercentage;
    /**
     * Positive, negative and neutral counts are separate values; nothing here requires them to add
     * up to responseCount.
     */
    private final Long positiveCount;
    private final Long negativeCount;
    private final Long neutralCount;
    /** Average and longest time to respond and to first respond, in minutes. */
    private final Double avgTTR;
    private final Double maxTTR;
    private final Double avgFTTR;
    private final Double maxFTTR;
    private final Long peerEscalationCount;
    private final Long managerEscalationCount;
    /**
     * Not final and not set by the constructor, so it stays null until setPersonDTO is called.
     */
    private PersonDTO personDTO;

    public PerformanceReportDTO(Long personId, String firstName, String lastName, String userId, String siteName,
            Long eventCount, Long responseCount, Double responsePercentage, Long positiveCount, Long negativeCount,
            Long neutralCount, Double avgTTR, Double maxTTR, Double avgFTTR, Double maxFTTR, Long peerEscalationCount,
            Long managerEscalationCount) {
        this.personId = personId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.userId = userId;
        this.siteName = siteName;
        this.eventCount = eventCount;
        this.responseCount = responseCount;
        this.responsePercentage = responsePercentage;
        this.positiveCount = positiveCount;
        this.negativeCount = negativeCount;
        this.neutralCount = neutralCount;
        this.avgTTR = avgTTR;
        this.maxTTR = maxTTR;
        this.avgFTTR = avgFTTR;
        this.maxFTTR = maxFTTR;
        this.peerEscalationCount = peerEscalationCount;
        this.managerEscalationCount = managerEscalationCount;
    }

    public void setPersonDTO(PersonDTO personDTO) {
        this.personDTO = personDTO;
    }
}
