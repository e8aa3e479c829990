package com.mitebex.apex.services.view;

import com.mitebex.apex.audit.AuditEvent;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Records audit events; teams receive it from the container.
 */
public interface AuditService {

    /** Stores the audit event, new or changed. */
    void saveOrUpdateAuditEvent(AuditEvent auditEvent);

    /** Stores the audit event at once rather than with the surrounding work. */
    void saveOrUpdateNow(AuditEvent auditEvent);

    /** Writes the message to the audit log. */
    void logAudit(String message);

    /** Whether the user's response that delinked the event's notifications has been recorded. */
    boolean hasResponseWithDelinkInjected(long eventId, Long userId);

    /**
     * The id and target name of the recipient whose "delink all except me" response took the
     * source notification, or null.
     */
    Map.Entry<Long, String> getDelinkAllExceptMeRecipientId(long sourceNotificationId);

    /** Hands the delinked person notifications (pairs of ids) to Apple push. */
    void publishToApplePush(List<Pair<Long, Long>> personNotificationIds, UUID orgUuid);
}
