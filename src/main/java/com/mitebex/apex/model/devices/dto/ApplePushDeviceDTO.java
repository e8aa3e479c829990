/*
 * Carries what a client sends for an iOS push device, on top of the status and account id that
 * DeviceDTO holds: the APN device token, the alert sound, and the sound status and threshold.
 * Every value is a plain string read and written through its getter and setter, with no checks.
 */
package com.mitebex.apex.model.devices.dto;

/**
 * An iOS push device as a client registers it; sound status and threshold are given by name.
 */
public class ApplePushDeviceDTO extends DeviceDTO
{
    private String apnDeviceToken;
    private String alertSound;
    /**
     * Kept as a name rather than an enum value; nothing in this class checks the name against
     * known values.
     */
    private String soundStatus;
    /**
     * Also a name, not a number, so nothing here parses or range-checks it.
     */
    private String soundThreshold;

    public String getApnDeviceToken()
    {
        return apnDeviceToken;
    }

    public void setApnDeviceToken(String apnDeviceToken)
    {
        this.apnDeviceToken = apnDeviceToken;
    }

    public String getAlertSound()
    {
        return alertSound;
    }

    public void setAlertSound(String alertSound)
    {
        this.alertSound = alertSound;
    }

    public String getSoundStatus()
    {
        return soundStatus;
    }

    public void setSoundStatus(String soundStatus)
    {
        this.soundStatus = soundStatus;
    }

    public String getSoundThreshold()
    {
        return soundThreshold;
    }

    public void setSoundThreshold(String soundThreshold)
    {
        this.soundThreshold = soundThreshold;
    }
}
