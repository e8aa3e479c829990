package com.mitebex.apex.access;

/**
 * A permission a person holds through the roles of their administrative groups.
 */
public interface Permission {
    /**
     * Matched with equals against names such as "View Person", so case matters.
     */
    String getName();
}
