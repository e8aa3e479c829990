package com.mitebex.apex.services.reportstatus.model.escalation;

/** Why a notification escalated: a user escalated it (active), or it timed out (passive). */
public enum EventEscalationReason {
    ACTIVE, PASSIVE
}
