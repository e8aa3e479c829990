package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.DeviceImpl;

/**
 * An Android (or BlackBerry) app reached through a GCM-style push service by its registration id.
 */
public class GCMPushDevice extends DeviceImpl
{
    private static final long serialVersionUID = 1L;

    private String registrationId;
    private String accountId;

    public String getRegistrationId()
    {
        return registrationId;
    }

    public void setRegistrationId(String registrationId)
    {
        this.registrationId = registrationId;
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
