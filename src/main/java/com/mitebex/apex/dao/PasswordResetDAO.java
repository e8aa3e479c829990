package com.mitebex.apex.dao;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PasswordReset;
import com.mitebex.apex.model.location.Organization;

/**
 * Data access for the password reset requests of users, found by their e-mail (request) token,
 * their SMS token or their user and organization.
 */
public interface PasswordResetDAO {

    /** Stores a new reset request, with its tokens, for the person of the organization. */
    PasswordReset requestPasswordReset(Person person, Organization org);

    /**
     * The reset request with the token sent by e-mail.
     */
    PasswordReset getByRequestToken(String requestToken);

    /**
     * The reset request with the token sent by SMS.
     */
    PasswordReset getBySmsToken(String smsToken);

    /**
     * The reset request of the user in the organization.
     */
    PasswordReset getByUserIdAndOrgId(Long userId, Long orgId);

    /**
     * Removes the reset request together with its tokens.
     */
    void delete(PasswordReset reset);

    /** Deletes the reset requests whose tokens have expired. */
    void purgeExpiredRequests();
}
