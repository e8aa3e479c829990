package com.mitebex.apex.model;

import java.util.Date;

/**
 * A person's pending password reset: the token sent by email (in a link) and the shorter token
 * sent by SMS, each with its own expiry.
 */
public interface PasswordReset
{
    long getPersonId();

    long getOrgId();

    /**
     * The token of the e-mailed link; the SMS token is checked on its own.
     */
    String getRequestToken();

    String getSmsToken();

    /** Whether the email (link) token has expired at the given time. */
    boolean isRequestTokenExpired(Date time);

    /** Whether the SMS token has expired at the given time. */
    boolean isSmsTokenExpired(Date time);
}
