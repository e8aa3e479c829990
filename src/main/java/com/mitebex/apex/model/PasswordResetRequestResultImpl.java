/*
 * Plain mutable holder for the outcome of a password reset request. Every field starts null and is
 * filled only through its setter. SecurityAuditImpl reads the attempted login name, audit message
 * and result from it to build a PASSWORD_RESET audit record.
 */
package com.mitebex.apex.model;

public class PasswordResetRequestResultImpl implements PasswordResetRequestResult
{
    /**
     * Copied into the audit record as its result when SecurityAuditImpl is built from this object.
     */
    private AuthenticationResultType requestResult;
    private String attemptedWebLoginName;
    private String auditMessage;
    private String requestToken;
    /**
     * Kept as text, not as a Locale object; stays null until a setter fills it.
     */
    private String locale;

    public AuthenticationResultType getRequestResult()
    {
        return requestResult;
    }

    public void setRequestResult(AuthenticationResultType requestResult)
    {
        this.requestResult = requestResult;
    }

    public String getAttemptedWebLoginName()
    {
        return attemptedWebLoginName;
    }

    public void setAttemptedWebLoginName(String attemptedWebLoginName)
    {
        this.attemptedWebLoginName = attemptedWebLoginName;
    }

    public String getAuditMessage()
    {
        return auditMessage;
    }

    public void setAuditMessage(String auditMessage)
    {
        this.auditMessage = auditMessage;
    }

    public String getRequestToken()
    {
        return requestToken;
    }

    public void setRequestToken(String requestToken)
    {
        this.requestToken = requestToken;
    }

    public String getLocale()
    {
        return locale;
    }

    public void setLocale(String locale)
    {
        this.locale = locale;
    }
}
