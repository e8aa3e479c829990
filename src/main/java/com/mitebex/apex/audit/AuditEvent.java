package com.mitebex.apex.audit;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.services.reportstatus.CallbackType;

/** A recorded happening of an organization's events and notifications. */
public abstract class AuditEvent extends AlarmPointModelObject {

    private static final long serialVersionUID = 1L;

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        // Every subclass reports AuditEvent as its model class, so all audits share one model
        // type.
        return AuditEvent.class;
    }

    /** The callback this audit reports to integrations, or null. */
    public abstract CallbackType getCallbackType();
}
