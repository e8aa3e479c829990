/*
 * Finds recipients by target name within an organization, by id or by UUID, and merges changes to
 * them. query splits a target name at its first "|" and chooses the plain-name query or the
 * name-and-sub-target query. findRecipient takes the lowest-id match, findRecipientInOrg throws
 * AlarmPointNotFoundException when that finds nothing, and findAndInsertRecipients resolves each
 * targeted name of a source notification the same way.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.GroupableRecipientImpl;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.foundation.log.LogProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.hibernate.query.Query;

/**
 * Recipients (persons, teams, groups, devices) through Hibernate. A target name is the recipient's target
 * name, or for a team or device "target name|sub-target name" as its notification target name reads;
 * names match in any case and deleted recipients are not found.
 */
public class RecipientDAOImpl extends GenericDAOImpl implements RecipientDAO {

    private static final LogProxy LOG_PROXY = new LogProxy(RecipientDAOImpl.class);

    /**
     * Only rows with no sub-target name, so a bare name finds the recipient itself and not one of
     * its sub-targets; deletedId -1 is the mark of a row not deleted, and ordering by id makes the
     * first match the lowest id.
     */
    private static final String QUERY_BY_TARGET_NAME = "from GroupableRecipientImpl r where r.organization = :org"
            + " and r.lowerTargetName = lower(:targetName) and r.subTargetName is null and r.deletedId = -1 order by r.id";

    /** A team's sub-target name, or for a device (which has none) its org device name. */
    private static final String QUERY_BY_TARGET_AND_SUB_TARGET_NAME = "select r from GroupableRecipientImpl r"
            + " left join r.deviceName dn where r.organization = :org and r.lowerTargetName = lower(:targetName)"
            + " and (lower(r.subTargetName) = lower(:subTargetName)"
            + " or (r.subTargetName is null and lower(dn.name) = lower(:subTargetName))) and r.deletedId = -1 order by r.id";

    private static final String QUERY_BY_UUID = "from GroupableRecipientImpl r where r.uuid = :uuid";

    @Override
    public Recipient findRecipient(Organization organization, String targetName) {
        // A null name returns null here; split in query would otherwise throw on it.
        if (targetName == null) {
            return null;
        }
        // With the id ordering, one result is the lowest-id match.
        List<Recipient> found = query(organization, targetName).setMaxResults(1).list();
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public Recipient findRecipientInOrg(Organization organization, String targetName) {
        Recipient recipient = findRecipient(organization, targetName);
        // Only a non-null name that matches nothing throws; a null name returns null.
        if (recipient == null && targetName != null) {
            throw new AlarmPointNotFoundException(LOG_PROXY.format(LogMessages.NO_RECIPIENTS, targetName));
        }
        return recipient;
    }

    /** The recipients found are added to the notification, which is then saved with them. */
    @Override
    public List<String> findAndInsertRecipients(Organization organization, SourceNotification sourceNotification) {
        List<String> notFound = new ArrayList<String>();
        // Names are resolved one at a time, a name listed twice being looked up twice; the
        // returned list keeps the unmatched names in order and is empty when all are found.
        for (String targetName : sourceNotification.getTargetedRecipients()) {
            Recipient recipient = findRecipient(organization, targetName);
            if (recipient == null) {
                notFound.add(targetName);
            } else {
                sourceNotification.addRecipient(recipient);
            }
        }
        // Saved even when no name was found.
        saveOrUpdate(sourceNotification);
        return notFound;
    }

    @Override
    public Recipient getRecipient(long recipientId) {
        return get(GroupableRecipientImpl.class, Long.valueOf(recipientId));
    }

    @Override
    public Recipient getRecipient(String uuid) {
        // UUID.fromString throws IllegalArgumentException on a malformed string before any query
        // runs.
        return (Recipient) findFirstBy(QUERY_BY_UUID, "uuid", UUID.fromString(uuid));
    }

    @Override
    public GroupableRecipient getGroupableRecipient(String recipientId) {
        // Long.valueOf throws NumberFormatException for an id that is not a number.
        return get(GroupableRecipientImpl.class, Long.valueOf(recipientId));
    }

    @Override
    public GroupableRecipient mergeGroupableRecipient(GroupableRecipient recipient) {
        return merge(recipient);
    }

    @SuppressWarnings("unchecked")
    private Query<Recipient> query(Organization organization, String targetName) {
        // Limit 2 splits at the first "|" only: "ops|night|a" gives "ops" and "night|a", and
        // "ops|" gives "ops" and an empty sub-target; a name without "|" stays one part.
        String[] names = targetName.split("\\|", 2);
        if (names.length == 1) {
            return getSession().createQuery(QUERY_BY_TARGET_NAME)
                    .setParameter("org", organization)
                    .setParameter("targetName", names[0]);
        }
        return getSession().createQuery(QUERY_BY_TARGET_AND_SUB_TARGET_NAME)
                .setParameter("org", organization)
                .setParameter("targetName", names[0])
                .setParameter("subTargetName", names[1]);
    }
}
