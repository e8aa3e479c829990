package com.mitebex.apex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * One place in a team's ordered member list. Two memberships are equal when they hold the same
 * recipient, so a list of memberships finds a recipient's places by equality.
 */
public class TeamMembership implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private Team team;
    private GroupableRecipient recipient;

    public TeamMembership() {
    }

    public TeamMembership(GroupableRecipient recipient) {
        this.recipient = recipient;
    }

    public TeamMembership(Team team, GroupableRecipient recipient) {
        this.team = team;
        this.recipient = recipient;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public GroupableRecipient getRecipient() {
        return recipient;
    }

    public void setRecipient(GroupableRecipient recipient) {
        this.recipient = recipient;
    }

    /** The recipients of the memberships, in order. */
    public static Collection<GroupableRecipient> getFromTeamMembership(List<TeamMembership> memberships) {
        List<GroupableRecipient> recipients = new ArrayList<GroupableRecipient>();
        for (TeamMembership membership : memberships) {
            // Null recipients are kept in place, so each position matches its membership.
            recipients.add(membership.getRecipient());
        }
        return recipients;
    }

    /** New memberships of the team for the recipients, in order. */
    public static List<TeamMembership> getFromGroupableRecipient(Team team, List<GroupableRecipient> recipients) {
        List<TeamMembership> memberships = new ArrayList<TeamMembership>();
        for (GroupableRecipient recipient : recipients) {
            // New memberships have no id; it stays 0 until set.
            memberships.add(new TeamMembership(team, recipient));
        }
        return memberships;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the recipient counts: memberships of one recipient in different teams or at two
        // positions are equal, and two with no recipient are equal.
        return obj instanceof TeamMembership && Objects.equals(recipient, ((TeamMembership) obj).recipient);
    }

    @Override
    public int hashCode() {
        // Hashes the recipient alone to agree with equals; changing the recipient of a membership
        // held in a hash set loses it there.
        return Objects.hashCode(recipient);
    }
}
