package com.mitebex.apex.dao.hibernate;

/**
 * Data access for the records of data synchronization (EPIC) jobs.
 */
public interface EpicJobDAO {

    /**
     * Removes every job record. It takes no filter.
     */
    void deleteAll();
}
