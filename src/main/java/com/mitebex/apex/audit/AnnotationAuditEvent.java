/*
 * Records a person's comment on an event as an audit with no audit type. Its callback is fixed as
 * ANNOTATION instead of being derived from a type.
 */
package com.mitebex.apex.audit;

import com.mitebex.apex.services.reportstatus.CallbackType;

/** An audit of an annotation (a comment) that a person added to an event. */
public class AnnotationAuditEvent extends ProcessAuditEvent {

    private static final long serialVersionUID = 1L;

    private final Long personId;
    private final String annotation;

    public AnnotationAuditEvent(Long eventId, Long personId, String annotation) {
        // With a null type, the parent's getCallbackType would return null, which is why this
        // class overrides it.
        super(null, eventId);
        this.personId = personId;
        this.annotation = annotation;
    }

    @Override
    public CallbackType getCallbackType() {
        return CallbackType.ANNOTATION;
    }

    public Long getPersonId() {
        return personId;
    }

    public String getAnnotation() {
        return annotation;
    }
}
