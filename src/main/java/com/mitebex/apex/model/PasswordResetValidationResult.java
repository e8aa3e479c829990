package com.mitebex.apex.model;

/**
 * The outcome of checking a password reset token, with whose reset it was when the record was
 * found.
 */
public interface PasswordResetValidationResult
{
    /**
     * SUCCESS is the one passing outcome; each other value names the check that failed.
     */
    enum ResultType
    {
        SUCCESS,
        INVALID_REQUEST_TOKEN,
        INVALID_SMS_TOKEN,
        EXPIRED_REQUEST_TOKEN,
        EXPIRED_SMS_TOKEN,
        NO_CHANGE_PASSWORD_PERMISSION
    }

    ResultType getResultType();
    void setResultType(ResultType resultType);

    /**
     * Meaningful only when the reset record was found.
     */
    long getOrgId();
    void setOrgId(long orgId);

    long getPersonId();
    void setPersonId(long personId);
}
