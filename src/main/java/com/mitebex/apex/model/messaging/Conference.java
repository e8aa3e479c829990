package com.mitebex.apex.model.messaging;

/** A conference bridge that an event's recipients are invited to join. */
public interface Conference {

    long getId();
}
