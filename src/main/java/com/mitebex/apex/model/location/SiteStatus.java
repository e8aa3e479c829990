package com.mitebex.apex.model.location;

/**
 * Whether a site is active.
 */
public enum SiteStatus {
    /**
     * Sites start as ACTIVE, and only ACTIVE counts as active.
     */
    ACTIVE, INACTIVE
}
