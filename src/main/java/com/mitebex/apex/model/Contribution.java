package com.mitebex.apex.model;

/** What a response contributes to an event's outcome. */
public enum Contribution {
    /**
     * EventDomainImpl.isContainPositiveResponse looks only for POSITIVE; NEGATIVE and NEUTRAL
     * count alike there.
     */
    POSITIVE, NEGATIVE, NEUTRAL
}
