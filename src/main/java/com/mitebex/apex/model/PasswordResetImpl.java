package com.mitebex.apex.model;

import java.util.Calendar;
import java.util.Date;

/**
 * A stored password reset request of a person in an organization: the token of the e-mailed link
 * and the shorter token sent by SMS, each valid until its own expiry time.
 */
public class PasswordResetImpl extends AlarmPointModelObject implements PasswordReset {
    private static final long serialVersionUID = 1L;

    /**
     * Minutes each token stays valid after the request. The reset message sent with both tokens
     * tells the user they last 15 minutes (tokenDuration in AuthenticationServiceImpl, which is
     * also the expiry of the message itself), so both expire 15 minutes after the request.
     */
    private static final int REQUEST_TOKEN_MINUTES = 15;
    /**
     * Both constants are read only by the constructor, each setting its own expiry.
     */
    private static final int SMS_TOKEN_MINUTES = 15;

    private long personId;
    private long orgId;
    private String requestToken;
    private String smsToken;
    private Date requestTokenExpiry;
    private Date smsTokenExpiry;

    /** For Hibernate. */
    PasswordResetImpl() {
    }

    /** A request made at requestTime, whose tokens expire the minutes above after it. */
    public PasswordResetImpl(long personId, long orgId, String requestToken, String smsToken, Date requestTime) {
        this.personId = personId;
        this.orgId = orgId;
        this.requestToken = requestToken;
        this.smsToken = smsToken;
        // Example: a request at 10:00:00 gives both expiries at 10:15:00.
        this.requestTokenExpiry = addMinutes(requestTime, REQUEST_TOKEN_MINUTES);
        this.smsTokenExpiry = addMinutes(requestTime, SMS_TOKEN_MINUTES);
    }

    /**
     * Uses the default time zone's calendar; requestTime must not be null.
     */
    private static Date addMinutes(Date time, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    @Override
    public long getPersonId() {
        return personId;
    }

    @Override
    public long getOrgId() {
        return orgId;
    }

    @Override
    public String getRequestToken() {
        return requestToken;
    }

    @Override
    public String getSmsToken() {
        return smsToken;
    }

    /** Expired from its expiry time on. */
    @Override
    public boolean isRequestTokenExpired(Date time) {
        // Example with expiry 10:15:00: 10:14:59.999 is still valid, 10:15:00 is expired. Time
        // must not be null.
        return !time.before(requestTokenExpiry);
    }

    @Override
    public boolean isSmsTokenExpired(Date time) {
        return !time.before(smsTokenExpiry);
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return PasswordResetImpl.class;
    }
}
