package com.mitebex.apex.model.devices.dto;

/**
 * An Android (or BlackBerry) push device as a client registers it.
 */
public class GCMPushDeviceDTO extends DeviceDTO
{
    /**
     * The registration id the push service gave the app on the device, kept as the client sends
     * it.
     */
    private String registrationId;

    public String getRegistrationId()
    {
        return registrationId;
    }

    public void setRegistrationId(String registrationId)
    {
        this.registrationId = registrationId;
    }
}
