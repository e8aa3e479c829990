package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.DeviceImpl;

/**
 * An Android (or BlackBerry) app reached through a GCM-style push service by its registration id.
 */
public class GCMPushDevice extends DeviceImpl
{
    private static final long serialVersionUID = 1L;

    /**
     * The registration id the push service delivers to.
     */
    private String registrationId;
    private String accountId;
    /**
     * Set through setExternallyOwned; push devices the app registers leave it false.
     */
    private boolean externallyOwned;

    public String getRegistrationId()
    {
        return registrationId;
    }

    public void setRegistrationId(String registrationId)
    {
        this.registrationId = registrationId;
    }

    /** Whether the device is kept by a system outside this one (push devices the app registers are not). */
    public void setExternallyOwned(boolean externallyOwned)
    {
        this.externallyOwned = externallyOwned;
    }

    public String getAccountId()
    {
        return accountId;
    }

    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }
}
