package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.notifications.NotificationPriority;

import java.util.Date;

/**
 * An iOS app reached through the Apple push notification service by its device token. Alerts of
 * the sound threshold priority or higher play the alert sound when sound is on.
 */
public class ApplePushDevice extends DeviceImpl
{
    private static final long serialVersionUID = 1L;

    /**
     * The device token the Apple push service delivers to.
     */
    private String apnToken;
    private String alertSound;
    /**
     * Sound plays only while this is ACTIVE.
     */
    private Status soundStatus;
    /**
     * Alerts below this priority stay silent even with sound on.
     */
    private NotificationPriority soundThreshold;
    private String accountId;
    /**
     * Set through setExternallyOwned; push devices the app registers leave it false.
     */
    private boolean externallyOwned;
    /**
     * Has no setter here; only read.
     */
    private Date lastUpdate;

    public String getApnToken()
    {
        return apnToken;
    }

    public void setApnToken(String apnToken)
    {
        this.apnToken = apnToken;
    }

    public String getAlertSound()
    {
        return alertSound;
    }

    public void setAlertSound(String alertSound)
    {
        this.alertSound = alertSound;
    }

    public Status getSoundStatus()
    {
        return soundStatus;
    }

    public void setSoundStatus(Status soundStatus)
    {
        this.soundStatus = soundStatus;
    }

    public NotificationPriority getSoundThreshold()
    {
        return soundThreshold;
    }

    public void setSoundThreshold(NotificationPriority soundThreshold)
    {
        this.soundThreshold = soundThreshold;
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

    /** When the device was last stored. */
    public Date getLastUpdate()
    {
        return lastUpdate;
    }
}
