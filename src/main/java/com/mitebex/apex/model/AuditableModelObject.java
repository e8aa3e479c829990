package com.mitebex.apex.model;

/**
 * A model object that records when the web interface last changed it.
 */
public interface AuditableModelObject {
    /**
     * Boxed, so an object with no recorded web change can return null.
     */
    Long getWebUpdated();

    void setWebUpdated(Long webUpdated);
}
