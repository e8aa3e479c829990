package com.mitebex.apex.component.communication;

import com.mitebex.apex.model.event.Event;

import java.io.Serializable;

/** The e-mail message an event sends, tied to its event. */
public class EventEmailMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the event is lost when the message is serialized and must be set again
     * afterwards.
     */
    private transient Event event;

    public void setEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }
}
