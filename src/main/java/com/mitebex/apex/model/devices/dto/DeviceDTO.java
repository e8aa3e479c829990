package com.mitebex.apex.model.devices.dto;

/**
 * What a client sends to register or update one of its user's devices; the subclass tells the
 * kind of device.
 */
public abstract class DeviceDTO
{
    /**
     * Plain text, so an unknown status name is not rejected by this class.
     */
    private String deviceStatus;
    /**
     * Held as text, not as a number.
     */
    private String accountId;

    /** The status by name, such as "ACTIVE". */
    public String getDeviceStatus()
    {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus)
    {
        this.deviceStatus = deviceStatus;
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
