package com.mitebex.apex.services;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.AuditEvent;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.foundation.log.FormattedLogging;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The audit service on Hibernate: audit events are rows of audit_evs_all (audit.hbm.xml). An event audit without an
 * organization is filed under its notification's (else its event's) organization. The Apple push engine is outside
 * the project.
 */
public class AuditServiceImpl implements AuditService {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(AuditServiceImpl.class);

    private static final String RESPONSE_INJECTED = AlarmPointAuditEventType.NOTIFICATION_RESPONSE_INJECTED.name();

    /**
     * Native SQL on the audit table, counting the user's audits of the given type for the event.
     */
    private static final String HAS_RESPONSE_INJECTED = "SELECT count(*) FROM audit_evs_all "
            + "WHERE ev_id = :eventId AND person_id = :personId AND ap_audit_ev_type = :type";

    /** The person of the first injected response to a notification below the source notification. */
    private static final String FIRST_RESPONDER = "WITH RECURSIVE tree (ntfn_id) AS ("
            + "SELECT ntfn_id FROM ntfns WHERE parent_id = :sourceId "
            + "UNION ALL SELECT n.ntfn_id FROM ntfns n JOIN tree t ON n.parent_id = t.ntfn_id) "
            + "SELECT r.recipient_id, r.target_name FROM audit_evs_all ae JOIN tree t ON t.ntfn_id = ae.ntfn_id "
            + "JOIN recipients r ON r.recipient_id = ae.person_id WHERE ae.ap_audit_ev_type = :type "
            + "ORDER BY ae.audit_ev_id LIMIT 1";

    private SessionFactory sessionFactory;
    private TransactionTemplate newTransaction;

    @Override
    public void saveOrUpdateAuditEvent(AuditEvent auditEvent) {
        Session session = sessionFactory.getCurrentSession();
        // A company id of 0 means unset; only then is the organization looked up.
        if (auditEvent instanceof ProcessAuditEvent && ((ProcessAuditEvent) auditEvent).getCompanyId() == 0) {
            ProcessAuditEvent audit = (ProcessAuditEvent) auditEvent;
            // A notification audit's own organization id is preferred, and the event is read only
            // when that is null.
            Long orgId = audit instanceof NotificationAuditEvent ? ((NotificationAuditEvent) audit).getOrgId() : null;
            EventImpl event = orgId == null && audit.getEventId() != null
                    ? session.get(EventImpl.class, audit.getEventId()) : null;
            // Stays 0 when there is neither an organization id nor an event row.
            audit.setCompanyId(orgId != null ? orgId : event != null ? event.getCompanyId() : 0);
        }
        session.saveOrUpdate(auditEvent);
    }

    /** Saves the audit event in a transaction of its own, committed on return. */
    @Override
    public void saveOrUpdateNow(AuditEvent auditEvent) {
        // Runs with REQUIRES_NEW, so the audit commits even if the caller's transaction later
        // rolls back.
        newTransaction.executeWithoutResult(status -> saveOrUpdateAuditEvent(auditEvent));
    }

    @Override
    public void logAudit(String message) {
        LOGGER.info(message);
    }

    /** Whether the user's response to the event was injected (a NOTIFICATION_RESPONSE_INJECTED audit of the user). */
    @Override
    public boolean hasResponseWithDelinkInjected(long eventId, Long userId) {
        // The database decides the numeric type of count(*), so it is read through Number.
        Number count = (Number) sessionFactory.getCurrentSession().createNativeQuery(HAS_RESPONSE_INJECTED)
                .setParameter("eventId", eventId).setParameter("personId", userId)
                .setParameter("type", RESPONSE_INJECTED).uniqueResult();
        return count.longValue() > 0;
    }

    /** The person (id, target name) whose injected response to the source notification's tree came first, or null. */
    @Override
    public Map.Entry<Long, String> getDelinkAllExceptMeRecipientId(long sourceNotificationId) {
        List<?> rows = sessionFactory.getCurrentSession().createNativeQuery(FIRST_RESPONDER)
                .setParameter("sourceId", sourceNotificationId).setParameter("type", RESPONSE_INJECTED).list();
        if (rows.isEmpty()) {
            return null;
        }
        Object[] row = (Object[]) rows.get(0);
        // The id's numeric type also depends on the database.
        return new AbstractMap.SimpleImmutableEntry<>(((Number) row[0]).longValue(), (String) row[1]);
    }

    /** The Apple push engine is outside the project. */
    @Override
    public void publishToApplePush(List<Pair<Long, Long>> personNotificationIds, UUID orgUuid) {
        throw new UnsupportedOperationException("Apple push is outside the project");
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /** The transaction manager of the transactions saveOrUpdateNow opens. */
    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        newTransaction = new TransactionTemplate(transactionManager);
        // saveOrUpdateNow relies on this setting, so the transaction manager must be set before it
        // is called.
        newTransaction.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    }
}
