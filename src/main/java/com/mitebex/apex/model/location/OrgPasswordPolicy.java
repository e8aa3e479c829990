package com.mitebex.apex.model.location;

/**
 * An organization's password rules.
 */
public interface OrgPasswordPolicy {
    long getId();

    /** Days a password stays valid; below 1, passwords never expire. */
    long getExpiryPeriod();

    /** Minutes a locked-out login stays locked; 0 locks it until an administrator resets it. */
    long getLockoutDuration();

    /** Failed logins that lock the account out; 0 for never. */
    int getLockoutThreshold();

    /** Minutes after which failed logins are forgotten; 0 for never. */
    int getLockoutReset();
}
