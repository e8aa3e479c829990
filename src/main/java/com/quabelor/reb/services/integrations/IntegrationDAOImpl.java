/*
 * Answers whether an integration uses the flow designer and deletes integration tickets and logs
 * older than a number of days, each by one native SQL statement.
 */
package com.quabelor.reb.services.integrations;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The integrations of organizations' applications (integrations), their tickets (integration_tickets) and logs
 * (integration_logs), by SQL.
 */
public class IntegrationDAOImpl extends GenericDAOImpl implements IntegrationDAO {

    @Override
    public boolean hasFlowDesigner(long integrationId) {
        // No row, or a null or non-Boolean value, makes this false.
        Object flowDesigner = getSession().createSQLQuery("select is_flow_designer from integrations where integration_id = :id")
                .setParameter("id", integrationId)
                .uniqueResult();
        return Boolean.TRUE.equals(flowDesigner);
    }

    @Override
    public void purgeExpiredIntegrationTickets(int days) {
        purge("integration_tickets", days);
    }

    @Override
    public void purgeExpiredIntegrationLogs(int days) {
        purge("integration_logs", days);
    }

    /**
     * The cutoff is now minus the days: 30 days gives now minus 2,592,000,000 ms, and 0 deletes
     * all rows created before now. Only rows strictly before the cutoff are deleted.
     */
    private void purge(String table, int days) {
        getSession().createSQLQuery("delete from " + table + " where when_created < :expiry")
                .setParameter("expiry", new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)))
                .executeUpdate();
    }
}
