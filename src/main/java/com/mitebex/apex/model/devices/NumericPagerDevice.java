package com.mitebex.apex.model.devices;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.model.DeviceImpl;

/**
 * A pager that shows numbers only; it is reached by its PIN.
 */
public class NumericPagerDevice extends DeviceImpl
{
    private static final long serialVersionUID = 1L;

    private String pin;

    public void setPin(String pin)
    {
        this.pin = pin;
    }

    @Override
    public GlobalPIN getGlobalPIN()
    {
        GlobalPIN globalPIN = new GlobalPIN();
        // A null PIN becomes an empty string, so the global PIN always holds text.
        globalPIN.setPin(pin == null ? "" : pin);
        return globalPIN;
    }

    /**
     * @return an empty string when the device can be saved, otherwise the reason why not
     */
    public String isValid()
    {
        if (pin == null || pin.isEmpty())
        {
            return "A numeric pager needs a PIN.";
        }
        // 1 to 19 digits and nothing else; an empty PIN gets its own message above.
        if (!pin.matches("[0-9]{1,19}"))
        {
            return "A numeric pager PIN can only contain digits, at most 19.";
        }
        return "";
    }
}
