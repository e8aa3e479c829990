package com.mitebex.apex.services.reportstatus.audit;

/** The kinds of recipient a callback reports; the names are those of RecipientCategory. */
public enum RecipientType {
    /**
     * Serialized by name inside each reference; renaming a constant breaks reading earlier
     * serialized copies.
     */
    PERSON, DEVICE, GROUP, TEAM, DYNAMIC_TEAM
}
