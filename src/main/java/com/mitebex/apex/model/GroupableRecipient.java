package com.mitebex.apex.model;

import java.util.Set;

/**
 * A recipient that can be a member of teams.
 */
public interface GroupableRecipient extends Recipient {
    Set<Team> getGroupMemberships();

    /**
     * GroupableRecipientImpl rejects a null team here and in removeGroupMembership.
     */
    void addGroupMembership(Team team);

    void removeGroupMembership(Team team);
}
