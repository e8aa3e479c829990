/*
 * Removes subscription data when a person or a set of event domains goes, with native SQL on subs,
 * sub_recipients, sub_sups, sub_dmn and ev_dmns. Removing event domains is a chain of steps: find
 * the affected subscription ids, delete their recipient and manager rows, then the subscriptions,
 * then the subscription domains, then the event domains. A person's own subscriptions are only
 * marked deleted, while the person's recipient and manager rows are deleted outright.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.model.Person;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Subscriptions (table subs), their recipients (sub_recipients) and managers (sub_sups): what goes when a person or
 * event domains go.
 */
public class SubscriptionDAOImpl extends GenericDAOImpl implements SubscriptionDAO {

    private static final String SQL_DOMAIN_SUBSCRIPTIONS = "select s.sub_id from subs s join sub_dmn d on d.sub_dmn_id = s.sub_dmn_id"
            + " where d.org_id = :orgId and d.ev_dmn_id in (:eventDomainIds)";

    /**
     * The subscriptions of the organization's subscription domains within the event domains go with their recipients
     * and managers, then the subscription domains and the event domains.
     */
    @Override
    public void removeEventDomains(String orgId, Collection<String> eventDomainIds) {
        // The ids arrive as strings; a non-numeric id throws NumberFormatException here, before
        // anything is deleted.
        List<Long> ids = new ArrayList<Long>();
        for (String id : eventDomainIds) {
            ids.add(Long.valueOf(id));
        }
        // A native query returns driver numbers, so ids() converts each one to Long.
        List<Long> subscriptionIds = ids(getSession().createSQLQuery(SQL_DOMAIN_SUBSCRIPTIONS)
                .setParameter("orgId", Long.valueOf(orgId))
                .setParameterList("eventDomainIds", ids)
                .list());
        // Subscriptions refer to a subscription domain through sub_dmn_id, and sub_dmn rows refer
        // to event domains through ev_dmn_id. Each level is cleared before the level it refers to.
        deleteSubscriptions(subscriptionIds);
        getSession().createSQLQuery("delete from sub_dmn where org_id = :orgId and ev_dmn_id in (:eventDomainIds)")
                .setParameter("orgId", Long.valueOf(orgId))
                .setParameterList("eventDomainIds", ids)
                .executeUpdate();
        getSession().createSQLQuery("delete from ev_dmns where org_id = :orgId and ev_dmn_id in (:eventDomainIds)")
                .setParameter("orgId", Long.valueOf(orgId))
                .setParameterList("eventDomainIds", ids)
                .executeUpdate();
    }

    /** The person's own subscriptions are marked deleted (deleted_id takes the subscription's id). */
    @Override
    public void removeSubscriptionsForRecipient(Person person) {
        // deleted_id = -1 marks a live subscription. Setting it to the row's own id marks it
        // deleted, so subscription 42 gets deleted_id 42. Rows that are already deleted are not
        // touched, so a second call changes nothing.
        getSession().createSQLQuery("update subs set deleted_id = sub_id where owner_id = :personId and deleted_id = -1")
                .setParameter("personId", person.getId())
                .executeUpdate();
    }

    /** The person and the person's devices leave the recipients of every subscription. */
    @Override
    public void removeRecipientFromSubscriptions(Person person) {
        // Devices are matched through dvc.person_id, so one statement removes both the person and
        // each of the person's devices.
        getSession().createSQLQuery("delete from sub_recipients where recipient_id = :personId"
                + " or recipient_id in (select dvc_id from dvc where person_id = :personId)")
                .setParameter("personId", person.getId())
                .executeUpdate();
    }

    @Override
    public void removeManagerFromSubscriptions(Person person) {
        getSession().createSQLQuery("delete from sub_sups where person_id = :personId")
                .setParameter("personId", person.getId())
                .executeUpdate();
    }

    private void deleteSubscriptions(List<Long> subscriptionIds) {
        // An empty list returns before any statement runs with an empty IN list.
        if (subscriptionIds.isEmpty()) {
            return;
        }
        // Recipient and manager rows are removed before the subscription rows they name.
        for (String table : new String[] {"sub_recipients", "sub_sups", "subs"}) {
            getSession().createSQLQuery("delete from " + table + " where sub_id in (:subscriptionIds)")
                    .setParameterList("subscriptionIds", subscriptionIds)
                    .executeUpdate();
        }
    }

    private static List<Long> ids(List<?> rows) {
        List<Long> ids = new ArrayList<Long>();
        for (Object row : rows) {
            // Each native row is a single column, read as a Number and widened to long.
            ids.add(((Number) row).longValue());
        }
        return ids;
    }
}
