/*
 * Test double for the audit service. Every event passed to either save method is appended to the
 * public list in call order. The other calls do nothing or answer false or null. types() maps the
 * recorded events to their audit event types for assertions.
 */
package com.mitebex.apex.audit;

import com.mitebex.apex.services.view.AuditService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import org.apache.commons.lang3.tuple.Pair;

/** Keeps the audit events the tests' code saves, in order. */
public class RecordingAuditService implements AuditService {
    public final List<AuditEvent> audits = new ArrayList<>();

    public void saveOrUpdateAuditEvent(AuditEvent auditEvent) { audits.add(auditEvent); }
    public void saveOrUpdateNow(AuditEvent auditEvent) { audits.add(auditEvent); }
    public void logAudit(String message) { }
    public boolean hasResponseWithDelinkInjected(long eventId, Long userId) { return false; }
    public Map.Entry<Long, String> getDelinkAllExceptMeRecipientId(long sourceNotificationId) { return null; }
    public void publishToApplePush(List<Pair<Long, Long>> personNotificationIds, UUID orgUuid) { }

    public List<AlarmPointAuditEventType> types() {
        // Every recorded event must be a ProcessAuditEvent, or the cast throws ClassCastException.
        return audits.stream().map(a -> ((ProcessAuditEvent) a).getApAuditEventType()).collect(Collectors.toList());
    }
}
