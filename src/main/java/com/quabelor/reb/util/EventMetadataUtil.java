package com.quabelor.reb.util;

import com.mitebex.apex.model.event.Event;

/** Reads the event variables that hold the event's metadata rather than its data. */
public final class EventMetadataUtil {

    public static final String PREVIEW = "preview";
    public static final String RESPONSE_CHOICES = "responseChoices";

    private EventMetadataUtil() {
    }

    /**
     * Stores the variable in the event's metadata when its name (in any case) is a metadata name.
     *
     * @return true when the variable was metadata
     */
    public static boolean addCommonEventMetadata(String name, String value, Event event) {
        if (PREVIEW.equalsIgnoreCase(name)) {
            // parseBoolean gives true only for "true" in any case. Any other value, null included,
            // sets false.
            event.getEventMetadata().setPreview(Boolean.parseBoolean(value));
            return true;
        }
        if (RESPONSE_CHOICES.equalsIgnoreCase(name)) {
            event.getEventMetadata().setResponseChoices(value);
            return true;
        }
        // False tells the caller to keep the variable as ordinary event data.
        return false;
    }
}
