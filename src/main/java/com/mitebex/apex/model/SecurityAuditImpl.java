package com.mitebex.apex.model;

import com.mitebex.apex.model.location.Organization;

import java.util.Date;

/**
 * A stored security audit record. Made from a login it takes the attempted username, message,
 * result, sudo username and person of the authentication; made from a password reset request it
 * is a PASSWORD_RESET record with the request's login name, message and result. Either way the
 * audit time is the time it was made.
 */
public class SecurityAuditImpl implements SecurityAudit {

    /** The row id, from hibernate_sequence; only the mapping uses it. */
    private long id;
    private String auditUsername;
    private SecurityAuditType securityAuditType;
    private Organization org;
    private String auditMessage;
    private long auditPersonId;
    private AuthenticationResultType auditResult;
    private String sudoUsername;
    /**
     * Set when the object is made, so the audit time is the creation time unless setAuditTime
     * replaces it.
     */
    private Date auditTime = new Date();

    public SecurityAuditImpl() {
    }

    /**
     * Leaves the audit type and organization null; they must be set afterwards.
     */
    public SecurityAuditImpl(Authentication auth) {
        this.auditUsername = auth.getAttemptedUsername();
        this.auditMessage = auth.getAuthenticationMessage();
        this.auditResult = auth.getAuthenticationResult();
        this.sudoUsername = auth.getSudoUsername();
        // Uses the authenticated person's id when that person is present, otherwise the id the
        // authentication holds.
        this.auditPersonId = auth.getAuthenticatedPerson() != null
            ? auth.getAuthenticatedPerson().getId() : auth.getAuthenticatedPersonId();
    }

    /**
     * The organization stays null and the person id stays zero here; the sudo username is not set.
     */
    public SecurityAuditImpl(PasswordResetRequestResult request) {
        this.securityAuditType = SecurityAuditType.PASSWORD_RESET;
        this.auditUsername = request.getAttemptedWebLoginName();
        this.auditMessage = request.getAuditMessage();
        this.auditResult = request.getRequestResult();
    }

    public String getAuditUsername() {
        return auditUsername;
    }

    public void setAuditUsername(String auditUsername) {
        this.auditUsername = auditUsername;
    }

    public SecurityAuditType getSecurityAuditType() {
        return securityAuditType;
    }

    public void setSecurityAuditType(SecurityAuditType securityAuditType) {
        this.securityAuditType = securityAuditType;
    }

    public Organization getOrg() {
        return org;
    }

    public void setOrg(Organization org) {
        this.org = org;
    }

    public String getAuditMessage() {
        return auditMessage;
    }

    public void setAuditMessage(String auditMessage) {
        this.auditMessage = auditMessage;
    }

    public long getAuditPersonId() {
        return auditPersonId;
    }

    public void setAuditPersonId(long auditPersonId) {
        this.auditPersonId = auditPersonId;
    }

    public AuthenticationResultType getAuditResult() {
        return auditResult;
    }

    public void setAuditResult(AuthenticationResultType auditResult) {
        this.auditResult = auditResult;
    }

    public void setSudoUsername(String sudoUsername) {
        this.sudoUsername = sudoUsername;
    }

    public Date getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(Date auditTime) {
        this.auditTime = auditTime;
    }
}
