package com.mitebex.apex.dao;

import com.mitebex.apex.model.event.Event;

/** Access to stored events. */
public interface EventDAO {

    /** The event with the id, or null. */
    Event getEvent(long eventId);
}
