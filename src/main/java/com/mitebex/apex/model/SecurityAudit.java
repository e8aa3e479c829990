package com.mitebex.apex.model;

import com.mitebex.apex.model.location.Organization;

import java.util.Date;

/**
 * The record of one security-relevant event (a login, a sudo login, a password reset request):
 * who, in which organization, when, and with what result.
 */
public interface SecurityAudit {

    String getAuditUsername();

    void setAuditUsername(String auditUsername);

    /**
     * In the implementation only the password reset constructor sets this; other records need it
     * set.
     */
    SecurityAuditType getSecurityAuditType();

    void setSecurityAuditType(SecurityAuditType securityAuditType);

    /**
     * No constructor sets the organization; it stays null until setOrg is called.
     */
    Organization getOrg();

    void setOrg(Organization org);

    String getAuditMessage();

    void setAuditMessage(String auditMessage);

    /**
     * Zero when never set, as in records made from a password reset request.
     */
    long getAuditPersonId();

    void setAuditPersonId(long auditPersonId);

    AuthenticationResultType getAuditResult();

    void setAuditResult(AuthenticationResultType auditResult);

    /** The user who acted as the audited user, if any. */
    void setSudoUsername(String sudoUsername);

    Date getAuditTime();

    void setAuditTime(Date auditTime);
}
