package com.mitebex.apex.model.notifications.team;

/** The outcome of a request to escalate a team's notification to its next members now. */
public enum TeamEscalationResult {
    /**
     * Any outcome besides SUCCESS means the request did not escalate.
     */
    SUCCESS, NO_MORE_ESCALATIONS, ALREADY_ESCALATED, NOT_TEAM_MEMBER
}
