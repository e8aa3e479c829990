package com.mitebex.apex.model;

/**
 * A model object that records when the web interface last changed it.
 */
public abstract class AlarmPointAuditableModelObject extends AlarmPointModelObject implements AuditableModelObject {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so null (never set) stays distinct from a time of 0.
     */
    private Long webUpdated;

    @Override
    public Long getWebUpdated() {
        return webUpdated;
    }

    @Override
    public void setWebUpdated(Long webUpdated) {
        this.webUpdated = webUpdated;
    }
}
