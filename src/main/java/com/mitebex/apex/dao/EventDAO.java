package com.mitebex.apex.dao;

import com.mitebex.apex.model.event.Event;

import java.sql.Timestamp;
import java.util.List;

/** Access to stored events. */
public interface EventDAO {

    /** The event with the id, or null. */
    Event getEvent(long eventId);

    /** The events that ended before the cutoff, and the still active ones too if includesActive. */
    List<Event> getExpiredEvents(Timestamp expiryTime, boolean includesActive);
}
