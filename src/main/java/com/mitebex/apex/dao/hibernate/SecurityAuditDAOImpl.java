/*
 * Saves security audit records and deletes login audits older than a cutoff, both through the
 * session from GenericDAOImpl. A null audit is refused before it reaches the session. The purge is
 * one bulk HQL delete limited to the fixed set of login audit types.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.SecurityAuditDAO;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.model.SecurityAudit;
import com.mitebex.apex.model.SecurityAuditType;
import com.mitebex.foundation.log.LogProxy;

import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

/**
 * Stores the security audits and purges the old audits of logins.
 */
public class SecurityAuditDAOImpl extends GenericDAOImpl implements SecurityAuditDAO {
    private static final LogProxy LOG_PROXY = new LogProxy(SecurityAuditDAOImpl.class);

    /**
     * The audits of a login of any kind. PASSWORD_RESET audits record a reset request rather than
     * a login, so the purge keeps them.
     */
    private static final Set<SecurityAuditType> AUTHENTICATION_TYPES = EnumSet.of(
            SecurityAuditType.AUTHENTICATION,
            SecurityAuditType.URL_ALIAS_AUTHENTICATION,
            SecurityAuditType.SAML_AUTHENTICATION,
            SecurityAuditType.SUDO_AUTHENTICATION,
            SecurityAuditType.WEB_SERVICE_AUTHENTICATION,
            SecurityAuditType.PASSWORD_RESET_AUTHENTICATION);

    private static final String DELETE_AUTHENTICATIONS_BEFORE =
            "delete from SecurityAuditImpl sa where sa.securityAuditType in (:types) and sa.auditTime < :cutoff";

    @Override
    public void saveOrUpdateSecurityAudit(SecurityAudit securityAudit) {
        // A null audit fails here with a formatted message, so saveOrUpdate only ever receives an
        // object.
        if (securityAudit == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(LOG_PROXY.format(LogMessages.INVALID_SA_PERSIST));
        }
        saveOrUpdate(securityAudit);
    }

    @Override
    public int purgeAuthentications(Date cutoff) {
        // A bulk delete works on the table directly, not on objects loaded into the session, and
        // returns the number of rows removed. The comparison is strict: with a midnight cutoff, a
        // login at 23:59 the day before goes, but one at midnight stays.
        return getSession().createQuery(DELETE_AUTHENTICATIONS_BEFORE)
                .setParameterList("types", AUTHENTICATION_TYPES)
                .setTimestamp("cutoff", cutoff)
                .executeUpdate();
    }
}
