package com.mitebex.apex.audit;

import com.mitebex.apex.services.reportstatus.CallbackType;

/**
 * The types of audit event of events and notifications, each with the callback type it reports
 * to integrations, or null when it reports none.
 */
public enum AlarmPointAuditEventType {
    EVENT_TERMINATED(CallbackType.STATUS),
    NOTIFICATION_RECEIVED_RESPONSE(CallbackType.RESPONSE),
    LIVE_NOTIFICATION_TIMED_OUT(CallbackType.DELIVERYSTATUS),
    TEAM_NOTIFICATION_ESCALATE_BYPASS_SUCCESS(CallbackType.ESCALATION),
    SOURCE_NOTIFICATION_NO_RECIPIENTS(CallbackType.TARGETEDRECIPIENTFAILURE),
    RECIPIENT_NOT_FOUND(CallbackType.TARGETEDRECIPIENTFAILURE);

    private final CallbackType callbackType;

    AlarmPointAuditEventType(CallbackType callbackType) {
        this.callbackType = callbackType;
    }

    public CallbackType getCallbackType() {
        return callbackType;
    }
}
