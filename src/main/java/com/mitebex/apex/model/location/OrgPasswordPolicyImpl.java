/*
 * Holds an organization's password policy values, which the rest of the application reads through
 * OrgPasswordPolicy.
 */
package com.mitebex.apex.model.location;

import com.mitebex.apex.model.AlarmPointModelObject;

/**
 * An organization's password rules; an organization without its own gets one where passwords
 * never expire and a lock-out lasts 30 minutes.
 */
public class OrgPasswordPolicyImpl extends AlarmPointModelObject implements OrgPasswordPolicy {
    private static final long serialVersionUID = 1L;

    /**
     * Starts at 0, which is below 1, so by default passwords never expire.
     */
    private long expiryPeriod;
    /**
     * Minutes a lock-out lasts; 30 unless set.
     */
    private long lockoutDuration = 30;
    /**
     * Both start at 0: no lock-out after failed logins, and failed logins are never forgotten.
     */
    private int lockoutThreshold;
    private int lockoutReset;

    @Override
    public long getExpiryPeriod() {
        return expiryPeriod;
    }

    public void setExpiryPeriod(long expiryPeriod) {
        this.expiryPeriod = expiryPeriod;
    }

    @Override
    public int getLockoutThreshold() {
        return lockoutThreshold;
    }

    @Override
    public int getLockoutReset() {
        return lockoutReset;
    }

    @Override
    public long getLockoutDuration() {
        return lockoutDuration;
    }

    public void setLockoutDuration(long lockoutDuration) {
        this.lockoutDuration = lockoutDuration;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return OrgPasswordPolicyImpl.class;
    }
}
