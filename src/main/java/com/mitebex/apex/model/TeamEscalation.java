package com.mitebex.apex.model;

import com.quabelor.domain.recipient.TeamEscalationType;
import java.io.Serializable;

/**
 * The wait, in minutes, before a team member is notified, and how the escalation to it is made.
 */
public class TeamEscalation implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The type of a member reached without escalation. */
    public static final TeamEscalationType DEFAULT_TYPE = TeamEscalationType.None;
    /** The type shown for a position that has no escalation entry. */
    public static final TeamEscalationType ESCALATION_TYPE_PEER = TeamEscalationType.Peer;

    /**
     * Minutes; boxed, so it is null when set so.
     */
    private Integer delay;
    private TeamEscalationType type;

    public TeamEscalation() {
        // A new escalation waits 0 minutes and has the default type.
        this(Integer.valueOf(0), DEFAULT_TYPE);
    }

    public TeamEscalation(Integer delay) {
        this(delay, DEFAULT_TYPE);
    }

    /**
     * Delay and type are stored as given, nulls included.
     */
    public TeamEscalation(Integer delay, TeamEscalationType type) {
        this.delay = delay;
        this.type = type;
    }

    public Integer getDelay() {
        return delay;
    }

    public void setDelay(Integer delay) {
        this.delay = delay;
    }

    public TeamEscalationType getType() {
        return type;
    }

    public void setType(TeamEscalationType type) {
        this.type = type;
    }
}
