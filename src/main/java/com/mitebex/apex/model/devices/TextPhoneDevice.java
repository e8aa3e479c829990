package com.mitebex.apex.model.devices;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.model.DeviceImpl;

/**
 * A phone reached by SMS: its number without the country dial code, and the code of its country
 * when text phones are numbered with country codes.
 */
public class TextPhoneDevice extends DeviceImpl
{
    /**
     * Keep at 1 so serialized phones still read back.
     */
    private static final long serialVersionUID = 1L;

    private String phoneNumber;
    /**
     * The country's code such as "US" (see Country.getCountryCode); phoneNumber is kept without
     * the dial code.
     */
    private String country;

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public String getCountry()
    {
        return country;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    /** The PIN of a text phone is its number. */
    @Override
    public GlobalPIN getGlobalPIN()
    {
        // A new GlobalPIN on each call, so changing it does not change the device.
        GlobalPIN globalPIN = new GlobalPIN();
        // A phone with no number gets an empty PIN, never a null one.
        globalPIN.setPin(phoneNumber == null ? "" : phoneNumber);
        return globalPIN;
    }
}
