package com.quabelor.reb.services.scenario;

/**
 * Data access contract for the scenarios of communication plans.
 */
public interface RebScenarioDAO {

    /** Removes the recipient from every scenario. */
    void deleteRecipient(long recipientId);
}
