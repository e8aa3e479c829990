package com.mitebex.apex.component.communication;

import com.mitebex.apex.model.event.Event;

import java.io.Serializable;

/**
 * What an event carries about itself beside its data: whether it is a preview that no one
 * receives, its response choices as JSON, and the device names it is limited to as a JSON array.
 */
public class EventMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * False unless set, so an event is a real one unless it is marked as a preview.
     */
    private boolean preview;
    private String responseChoices;
    /**
     * Held as text and not parsed here.
     */
    private String deviceNameFilter;
    /**
     * Transient, so this link is gone after deserialization until setEvent is called.
     */
    private transient Event event;

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public String getResponseChoices() {
        return responseChoices;
    }

    public void setResponseChoices(String responseChoices) {
        this.responseChoices = responseChoices;
    }

    public String getDeviceNameFilter() {
        return deviceNameFilter;
    }

    public void setDeviceNameFilter(String deviceNameFilter) {
        this.deviceNameFilter = deviceNameFilter;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }
}
