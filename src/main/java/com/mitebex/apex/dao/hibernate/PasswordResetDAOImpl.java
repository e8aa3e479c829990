/*
 * Keeps one password reset per person and organization. requestPasswordReset deletes the pair's
 * earlier reset, draws an SMS token no stored reset carries, adds a random request token and saves
 * the new row. The tokens are looked up again through getByRequestToken and getBySmsToken, and
 * purgeExpiredRequests removes a row once both of its tokens have expired. Both token generators
 * draw from one shared SecureRandom.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.PasswordResetDAO;
import com.mitebex.apex.model.PasswordReset;
import com.mitebex.apex.model.PasswordResetImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;

/**
 * Stores the password reset requests: one per person and organization, a new request replacing
 * the earlier one, so that the lookup by user and organization finds the tokens last sent.
 */
public class PasswordResetDAOImpl extends GenericDAOImpl implements PasswordResetDAO {

    /**
     * Cryptographically strong randomness, shared by both token generators.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Random bytes of the e-mail token: 256 bits, 43 URL-safe Base64 characters. */
    private static final int REQUEST_TOKEN_BYTES = 32;

    /**
     * Our choice: the SMS token is 8 characters a person types, upper-case letters and digits
     * without the look-alikes 0/O and 1/I/L; it is matched without regard to case, as
     * AuthenticationServiceImpl compares it.
     */
    private static final int SMS_TOKEN_LENGTH = 8;
    /**
     * 31 characters: 23 letters and the 8 digits 2 to 9, so 8 positions give 31^8, about 8.5 ×
     * 10^11, tokens.
     */
    private static final String SMS_TOKEN_CHARACTERS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";

    private static final String QUERY_BY_REQUEST_TOKEN =
            "from PasswordResetImpl pr where pr.requestToken = :requestToken";
    private static final String QUERY_BY_SMS_TOKEN =
            "from PasswordResetImpl pr where pr.smsToken = :smsToken";
    private static final String QUERY_BY_PERSON_AND_ORG =
            "from PasswordResetImpl pr where pr.personId = :personId and pr.orgId = :orgId";
    private static final String DELETE_BY_PERSON_AND_ORG =
            "delete from PasswordResetImpl pr where pr.personId = :personId and pr.orgId = :orgId";
    private static final String DELETE_EXPIRED =
            "delete from PasswordResetImpl pr where pr.requestTokenExpiry <= :now and pr.smsTokenExpiry <= :now";

    @Override
    public PasswordReset requestPasswordReset(Person person, Organization org) {
        // The delete runs first, so the new row is the only one for the pair and
        // getByUserIdAndOrgId cannot return the old tokens.
        getSession().createQuery(DELETE_BY_PERSON_AND_ORG)
                .setParameter("personId", person.getId())
                .setParameter("orgId", org.getId())
                .executeUpdate();
        String smsToken;
        // Redraws until no stored reset carries the token, so an SMS token leads to one reset;
        // since this runs after the delete, the pair's old token may be drawn again.
        do {
            smsToken = newSmsToken();
        } while (getBySmsToken(smsToken) != null);
        PasswordResetImpl reset = new PasswordResetImpl(person.getId(), org.getId(), newRequestToken(), smsToken, new Date());
        saveOrUpdate(reset);
        return reset;
    }

    private static String newRequestToken() {
        byte[] bytes = new byte[REQUEST_TOKEN_BYTES];
        RANDOM.nextBytes(bytes);
        // URL-safe alphabet without padding, so the token fits into a link without escaping.
        return Base64.encodeBase64URLSafeString(bytes);
    }

    private static String newSmsToken() {
        StringBuilder token = new StringBuilder(SMS_TOKEN_LENGTH);
        for (int i = 0; i < SMS_TOKEN_LENGTH; i++) {
            // nextInt(31) picks each position uniformly from the alphabet.
            token.append(SMS_TOKEN_CHARACTERS.charAt(RANDOM.nextInt(SMS_TOKEN_CHARACTERS.length())));
        }
        return token.toString();
    }

    @Override
    public PasswordReset getByRequestToken(String requestToken) {
        // A null token gives no match instead of binding a null parameter.
        if (requestToken == null) {
            return null;
        }
        return (PasswordReset) findFirstBy(QUERY_BY_REQUEST_TOKEN, "requestToken", requestToken);
    }

    @Override
    public PasswordReset getBySmsToken(String smsToken) {
        if (smsToken == null) {
            return null;
        }
        // newSmsToken draws only upper case, so the typed token is upper-cased: "abcd2345" finds
        // "ABCD2345"; Locale.ROOT keeps locale rules such as the Turkish dotted i from changing
        // letters.
        return (PasswordReset) findFirstBy(QUERY_BY_SMS_TOKEN, "smsToken", smsToken.toUpperCase(Locale.ROOT));
    }

    @Override
    public PasswordReset getByUserIdAndOrgId(Long userId, Long orgId) {
        // Either id being null gives no match.
        if (userId == null || orgId == null) {
            return null;
        }
        return (PasswordReset) findFirstBy(QUERY_BY_PERSON_AND_ORG, "personId", userId, "orgId", orgId);
    }

    @Override
    public void delete(PasswordReset reset) {
        super.delete(reset);
    }

    @Override
    public void purgeExpiredRequests() {
        // A row goes only when both the request token and the SMS token have expired; an expiry
        // equal to now counts as expired.
        getSession().createQuery(DELETE_EXPIRED)
                .setTimestamp("now", new Date())
                .executeUpdate();
    }
}
