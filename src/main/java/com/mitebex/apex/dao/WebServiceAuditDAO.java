package com.mitebex.apex.dao;

import java.util.Date;

/**
 * Data access for the audits of web service calls.
 */
public interface WebServiceAuditDAO {

    /**
     * Deletes the audits recorded before the cutoff.
     * @return the number deleted
     */
    int purgeAudits(Date cutoff);
}
