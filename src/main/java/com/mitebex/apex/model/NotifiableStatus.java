package com.mitebex.apex.model;

/**
 * Whether a recipient can be notified now, and if not, why.
 */
public enum NotifiableStatus {
    /**
     * Every value but NOTIFIABLE names why notification is not possible now.
     */
    NOTIFIABLE, INACTIVE_RECIPIENT, INACTIVE_ORGANIZATION, INACTIVE_SITE, EMPTY_CHILDREN
}
