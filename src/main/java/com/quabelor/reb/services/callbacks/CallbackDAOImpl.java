/*
 * Reads an event's callbacks and property sets, and the recipients, devices and team groups a
 * notification reached, by native SQL on the inherited session. The public methods join shared
 * column and join fragments, rows() binds a CacheKey to them, and recipient() and device() map the
 * result rows by column position. Every CacheKey query joins orgs and matches the key's customer
 * id, so an id of another customer finds nothing; the target name lookup is scoped by org id
 * instead.
 */
package com.quabelor.reb.services.callbacks;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.services.reportstatus.Callback;
import com.mitebex.apex.services.reportstatus.CallbackType;
import com.mitebex.apex.services.reportstatus.audit.PersonReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.tuple.Pair;

/**
 * What the integration callbacks of an event report, read by SQL: the callbacks the integrations registered on the
 * event (ev_callbacks), the event's property sets (ev_property_values), and the recipients notified (recipients with
 * persons, dvc and the organizations' device names), each within the organization of the customer.
 */
public class CallbackDAOImpl extends GenericDAOImpl implements CallbackDAO {

    /**
     * Six columns in the order recipient() reads them, indexes 0 to 5.
     */
    private static final String RECIPIENT_COLUMNS = "select r.recipient_cat, cast(r.uuid as varchar) as recipient_uuid,"
            + " r.target_name, p.status, p.first_name, p.last_name";
    /**
     * The first six columns line up with RECIPIENT_COLUMNS so device() can reuse recipient(); the
     * name is the owner's target name but the status the device's, and indexes 6 to 10 add the
     * device id, name, type, owner UUID and owner status.
     */
    private static final String DEVICE_COLUMNS = "select 'DEVICE' as category, cast(r.uuid as varchar) as recipient_uuid,"
            + " o.target_name, d.status, p.first_name, p.last_name, d.dvc_id, n.name, d.dvc_type,"
            + " cast(o.uuid as varchar) as owner_uuid, p.status as owner_status";
    /**
     * Joins the device to its own recipient row r and its owner's row o; the name join is a left
     * join, so a device without an organization device name still matches, with a null name. Ends
     * in a where clause, so callers append " and ...".
     */
    private static final String DEVICES = " from dvc d join recipients r on r.recipient_id = d.dvc_id"
            + " join recipients o on o.recipient_id = d.person_id join persons p on p.person_id = d.person_id"
            + " left join org_dvc_names n on n.org_dvc_name_id = r.org_dvc_name_id join orgs org on org.org_id = r.org_id"
            + " where org.customer_id = :customerId";
    /**
     * Persons is left joined so a recipient with no person row, such as a group, still comes back,
     * with null status and names.
     */
    private static final String RECIPIENTS = " from recipients r left join persons p on p.person_id = r.recipient_id"
            + " join orgs org on org.org_id = r.org_id where org.customer_id = :customerId";
    /**
     * Uses the alias c for the callback table and scopes the event through its company; its
     * :eventId parameter is what makes rows() bind eventId instead of id.
     */
    private static final String OF_EVENT = " join evs e on e.ev_id = c.ev_id join orgs org on org.org_id = e.company_id"
            + " where c.ev_id = :eventId and org.customer_id = :customerId";

    /** The callbacks by the type name of their kind (CallbackType.getType). */
    @Override
    public Map<String, List<Callback>> getEventCallbacks(CacheKey eventKey) {
        // A HashMap keeps no order among types, but each list is in integration_id order from the
        // query.
        Map<String, List<Callback>> callbacks = new HashMap<String, List<Callback>>();
        for (Object[] row : rows("select c.integration_id, c.callback_type, cast(c.response_choice_uuid as varchar)"
                + " from ev_callbacks c" + OF_EVENT + " order by c.integration_id", eventKey)) {
            // An unknown callback_type name makes valueOf throw IllegalArgumentException; a null
            // response choice gives a null UUID.
            CallbackType type = CallbackType.valueOf((String) row[1]);
            callbacks.computeIfAbsent(type.getType(), key -> new ArrayList<Callback>()).add(new Callback(
                    ((Number) row[0]).longValue(), type, row[2] == null ? null : UUID.fromString((String) row[2])));
        }
        return callbacks;
    }

    /** Each property set, in order, its names (in order) mapped to whether every integration may see them and the value. */
    @Override
    public List<Map<String, Pair<Boolean, Object>>> getEventProperties(CacheKey eventKey) {
        // Keyed by set_idx in first-seen order, which the query makes ascending; gaps close up, so
        // sets 0 and 2 become list entries 0 and 1. A name repeated in a set keeps its first
        // position and its last value.
        Map<Integer, Map<String, Pair<Boolean, Object>>> sets = new LinkedHashMap<Integer, Map<String, Pair<Boolean, Object>>>();
        for (Object[] row : rows("select c.set_idx, c.name, c.is_shared, c.value from ev_property_values c" + OF_EVENT
                + " order by c.set_idx, c.idx", eventKey)) {
            sets.computeIfAbsent(((Number) row[0]).intValue(), key -> new LinkedHashMap<String, Pair<Boolean, Object>>())
                    .put((String) row[1], Pair.of((Boolean) row[2], row[3]));
        }
        // No rows gives an empty list.
        return new ArrayList<Map<String, Pair<Boolean, Object>>>(sets.values());
    }

    /** The recipient under its id and, for a person, each of the person's devices under the device's id. */
    @Override
    public Map<Long, NotificationRecipientDetails> getNotificationRecipient(CacheKey recipientKey) {
        Map<Long, NotificationRecipientDetails> recipients = new HashMap<Long, NotificationRecipientDetails>();
        // The recipient goes under the key's id; an unknown id or one of another customer leaves
        // the map empty.
        for (Object[] row : rows(RECIPIENT_COLUMNS + RECIPIENTS + " and r.recipient_id = :id", recipientKey)) {
            recipients.put(recipientKey.getId(), recipient(row));
        }
        // Then the devices owned by that id, each under its dvc_id; a group owns none, so only its
        // own entry remains.
        for (Object[] row : rows(DEVICE_COLUMNS + DEVICES + " and d.person_id = :id", recipientKey)) {
            NotificationRecipientDetails device = device(row);
            recipients.put(device.getDeviceId(), device);
        }
        return recipients;
    }

    @Override
    public NotificationRecipientDetails getNotificationRecipientDevice(CacheKey deviceKey) {
        // The first matching device, or null when the device is missing or of another customer.
        List<Object[]> rows = rows(DEVICE_COLUMNS + DEVICES + " and d.dvc_id = :id", deviceKey);
        return rows.isEmpty() ? null : device(rows.get(0));
    }

    @Override
    public NotificationRecipientDetails getTeamGroup(CacheKey teamKey) {
        // The subquery turns the team id into its group id through tm; no such team, or a group of
        // another customer, gives null.
        List<Object[]> rows = rows(RECIPIENT_COLUMNS + RECIPIENTS + " and r.recipient_id = (select tm.grp_id from tm where tm.tm_id = :id)",
                teamKey);
        return rows.isEmpty() ? null : recipient(rows.get(0));
    }

    @Override
    public PersonReference getPersonFromTargetName(long orgId, String targetName) {
        // Matched without regard to case by lowering the argument against target_name_lower, and
        // only rows whose deleted_id is -1; the first of several rows wins, and a null name throws
        // NullPointerException.
        @SuppressWarnings("unchecked")
        List<Object[]> rows = getSession().createSQLQuery("select cast(r.uuid as varchar), r.target_name, p.status, p.first_name,"
                + " p.last_name from recipients r join persons p on p.person_id = r.recipient_id where r.org_id = :orgId"
                + " and r.target_name_lower = :name and r.deleted_id = -1")
                .setParameter("orgId", orgId)
                .setParameter("name", targetName.toLowerCase())
                .list();
        if (rows.isEmpty()) {
            return null;
        }
        Object[] row = rows.get(0);
        PersonReference person = new PersonReference();
        person.setId(uuid(row[0]));
        person.setTargetName((String) row[1]);
        person.setStatus((String) row[2]);
        person.setFirstName((String) row[3]);
        person.setLastName((String) row[4]);
        return person;
    }

    @SuppressWarnings("unchecked")
    private List<Object[]> rows(String sql, CacheKey key) {
        // Always binds customerId; the second name depends on whether the SQL contains ":eventId",
        // so every fragment passed here must use either :eventId or :id.
        return getSession().createSQLQuery(sql)
                .setParameter("customerId", key.getCustomerId())
                .setParameter(sql.contains(":eventId") ? "eventId" : "id", key.getId())
                .list();
    }

    /**
     * Reads positions 0 to 5, which both column lists share.
     */
    private static NotificationRecipientDetails recipient(Object[] row) {
        NotificationRecipientDetails details = new NotificationRecipientDetails();
        details.setCategory((String) row[0]);
        details.setRecipientUuid(uuid(row[1]));
        details.setRecipientName((String) row[2]);
        details.setStatus((String) row[3]);
        details.setFirstName((String) row[4]);
        details.setLastName((String) row[5]);
        return details;
    }

    /**
     * Row[6], the device id, must not be null, or longValue throws NullPointerException.
     */
    private static NotificationRecipientDetails device(Object[] row) {
        NotificationRecipientDetails details = recipient(row);
        details.setDeviceId(((Number) row[6]).longValue());
        details.setDeviceName((String) row[7]);
        details.setDeviceType((String) row[8]);
        details.setDeviceOwnerUuid(uuid(row[9]));
        details.setOwnerStatus((String) row[10]);
        return details;
    }

    /**
     * Null stays null; a malformed string throws IllegalArgumentException.
     */
    private static UUID uuid(Object value) {
        return value == null ? null : UUID.fromString((String) value);
    }

    // What rests on team notifications and their escalations, which the team group maps
    @Override
    public EscalationDetails getEscalationDetails(long notificationId) {
        throw new UnsupportedOperationException("getEscalationDetails");
    }

    @Override
    public List<EscalationRecipient> getEscalationRecipients(long notificationId, long parentNotificationId) {
        throw new UnsupportedOperationException("getEscalationRecipients");
    }
}
