package com.mitebex.apex.model;

import java.util.List;

/**
 * A team a notification can be sent to: who to notify for each member, and whether members'
 * emergency devices are used.
 */
public interface ContactableTeam {
    List<NotifiableMemberInfo> getNotifiableMembers();

    /**
     * When true, members' emergency devices take part in the team's notifications.
     */
    boolean isUseEmergencyDevice();

    void setUseEmergencyDevice(boolean useEmergencyDevice);
}
