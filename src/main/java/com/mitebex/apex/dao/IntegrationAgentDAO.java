package com.mitebex.apex.dao;

/**
 * Data access for the integration agents known to the server.
 */
public interface IntegrationAgentDAO {

    /**
     * Removes every agent record, with no filter by organization or node.
     */
    void deleteAll();
}
