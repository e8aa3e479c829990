package com.quabelor.model.oncall;

import java.util.HashMap;
import java.util.Map;

/**
 * What an on-call shift start reminder tells a person: the shift's start and end (UTC, in
 * milliseconds), for a person of an organization.
 */
public class OncallShiftNotificationProperties {

    private final long orgId;
    private final long personId;
    private final long startTime;
    private final long endTime;

    /**
     * Times are epoch milliseconds in UTC and are stored unchecked. Nothing requires startTime to
     * precede endTime.
     */
    public OncallShiftNotificationProperties(long orgId, long personId, long startTime, long endTime) {
        this.orgId = orgId;
        this.personId = personId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * The values of the reminder's system message properties: the start and end as epoch
     * milliseconds, which the message content shows in the person's time zone.
     */
    public static Map<String, String> generatePropertiesMap(OncallShiftNotificationProperties properties) {
        // Only start and end go in, so startTime 1700000000000 becomes "1700000000000". orgId and
        // personId are read through the getters instead.
        Map<String, String> propsMap = new HashMap<String, String>();
        propsMap.put(":onCallReminderStartShift:startTimeValue", Long.toString(properties.startTime));
        propsMap.put(":onCallReminderStartShift:endTimeValue", Long.toString(properties.endTime));
        return propsMap;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getPersonId() {
        return personId;
    }
}
