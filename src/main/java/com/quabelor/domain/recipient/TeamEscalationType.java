package com.quabelor.domain.recipient;

import java.util.ArrayList;
import java.util.List;

/**
 * Three escalation modes whose constants are written in mixed case. A helper lists their names and
 * another parses text back to a mode.
 */
public enum TeamEscalationType {
    None, Peer, Management;

    /**
     * Follows values() order, so the list is ["None", "Peer", "Management"]. A new list is built
     * on every call.
     */
    public static List<String> getViewableTeamEscalationTypeStrings() {
        ArrayList<String> escalationTypeStrings = new ArrayList<String>();
        for (TeamEscalationType escalationType : TeamEscalationType.values()) {
            escalationTypeStrings.add(escalationType.toString());
        }

        return escalationTypeStrings;
    }

    /**
     * Matching ignores case, so "peer" returns Peer. Unrecognized text falls back to None, and
     * null text throws NullPointerException at the first equalsIgnoreCase call.
     */
    public static TeamEscalationType getTeamEscalationType(String text) {
        if (text.equalsIgnoreCase(None.toString())) {
            return None;
        } else if (text.equalsIgnoreCase(Peer.toString())) {
            return Peer;
        } else if (text.equalsIgnoreCase(Management.toString())) {
            return Management;
        } else {
            return None;
        }
    }
}
