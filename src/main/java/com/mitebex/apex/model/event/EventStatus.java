package com.mitebex.apex.model.event;

/**
 * The life cycle of an event: created, active, then terminated in one of several ways (by a user
 * or an outside system, with its fill count met or not).
 */
public enum EventStatus {
    CREATE, ACTIVE, TERMINATED, TERMINATED_PASSFILL, TERMINATED_FAILFILL, TERMINATED_EXTERNAL,
    TERMINATED_EXT_PASSFILL, TERMINATED_EXT_FAILFILL;

    public boolean isTerminated() {
        // Any constant whose name starts with TERMINATED counts, so a new TERMINATED_* status
        // needs no change here. CREATE and ACTIVE give false.
        return name().startsWith("TERMINATED");
    }
}
