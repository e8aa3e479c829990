package com.quabelor.scheduler.shared.rest.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.time.Instant;

/**
 * EXTERNAL_PROPERTY puts "triggerType" on the enclosing object, next to the trigger, rather than
 * inside it; visible lets the value also be read during deserialization.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXTERNAL_PROPERTY,
        property = "triggerType",
        visible = true)
@JsonSubTypes({
        // These names are the accepted values of "triggerType"; an unknown value fails
        // deserialization.
        @JsonSubTypes.Type(value = OneTimeTrigger.class, name = "ONCE"),
        @JsonSubTypes.Type(value = RecurringTrigger.class, name = "RECURRING")
})
/**
 * Base trigger class. The concrete subtype is chosen from the "triggerType" property, which sits next to the
 * trigger in the enclosing object's json.
 */
public abstract class Trigger {
    private Instant startTime;
    // Holds a time zone ID string, resolved with TimeZone.getTimeZone in the mapper.
    private String timezone;

    public Instant getStartTime() {
        return startTime;
    }

    public void setStartTime(Instant startTime) {
        this.startTime = startTime;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
