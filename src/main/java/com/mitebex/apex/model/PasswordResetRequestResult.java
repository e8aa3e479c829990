package com.mitebex.apex.model;

/**
 * The outcome of asking for a password reset: the result, the token issued and the message
 * written to the security audit.
 */
public interface PasswordResetRequestResult
{
    /**
     * Also becomes the result of the PASSWORD_RESET security audit made from this.
     */
    AuthenticationResultType getRequestResult();
    void setRequestResult(AuthenticationResultType requestResult);

    /**
     * Stored as the audit username of that record.
     */
    String getAttemptedWebLoginName();
    void setAttemptedWebLoginName(String attemptedWebLoginName);

    String getAuditMessage();
    void setAuditMessage(String auditMessage);

    String getRequestToken();
    void setRequestToken(String requestToken);

    /** The description of the person's preferred language, or null. */
    String getLocale();
    void setLocale(String locale);
}
