package com.mitebex.apex.model;

/**
 * The quotas an organization can hold; an {@code OrgQuota} names its type by the constant's name.
 */
public enum QuotaType {
    /**
     * OrgQuota matches the type by this name, so renaming a constant breaks stored quotas.
     */
    MAX_GROUPS, MAX_USERS, MIN_VOICE_LINES_INBOUND, MIN_VOICE_LINES_OUTBOUND
}
