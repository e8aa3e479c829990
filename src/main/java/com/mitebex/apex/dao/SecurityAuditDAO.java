package com.mitebex.apex.dao;

import com.mitebex.apex.model.SecurityAudit;

import java.util.Date;

/**
 * Data access for the security audit records of logins and password resets.
 */
public interface SecurityAuditDAO {

    /**
     * Inserts the audit record when new, otherwise updates the stored one.
     */
    void saveOrUpdateSecurityAudit(SecurityAudit securityAudit);

    /**
     * Deletes the authentication audits recorded before the cutoff.
     * @return the number deleted
     */
    int purgeAuthentications(Date cutoff);
}
