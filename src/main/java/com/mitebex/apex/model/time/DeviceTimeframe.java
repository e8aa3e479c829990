package com.mitebex.apex.model.time;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.location.OrgTimeZone;
import java.util.Date;
import org.jdom.Document;

/**
 * When a device may be notified.
 */
public interface DeviceTimeframe extends Timeframe {
    void setDevice(Device device);

    /**
     * Acts on the include rules only; excluded rules such as holidays stay.
     */
    void removeIncludeRule(DateRule rule);

    boolean hasInclusiveRule(DateRule rule);

    /** Whether the device may be notified at the date. */
    boolean isActive(Date date);

    /** The date itself when active then, else the start of the next active period (null: none). */
    Date getNextActiveTimeframe(Date date);

    /** The start of the last active period before the date (null: none). */
    Date getPreviousActiveTimeframe(Date date);

    /** The end of the excluded holiday holding the date, or null when no holiday excludes it. */
    Date getEndOfHoliday(Date date);

    void changeTimeZone(OrgTimeZone timeZone);

    Document toDocument();
}
