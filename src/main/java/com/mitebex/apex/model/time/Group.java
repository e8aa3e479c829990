package com.mitebex.apex.model.time;

import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import java.util.Collection;
import java.util.Set;
import java.util.UUID;

/**
 * A group (coverage): its shifts, the teams that work them, its supervisors and the vacation
 * replacements of its members.
 */
public interface Group extends GroupableRecipient {
    /**
     * GroupImpl answers with its target name.
     */
    String getName();

    UUID getUUID();

    OrgTimeZone getTimezone();

    Set<Person> getSupervisors();

    void removeSupervisor(Person supervisor);

    /**
     * GroupImpl keeps owned teams in a set, so adding a team twice has no effect.
     */
    void addOwnedTeam(Team team);

    void removeOwnedTeam(Team team);

    /** The teams that work its shifts. */
    Set<Team> getOwnedTeams();

    /** Whether one of its teams has a member. */
    boolean hasTeamMembers();

    /** Its shifts. */
    Collection<CoverageTimeframe> getSchedules();

    /** Whether a recipient may be a member of one of its teams more than once. */
    boolean isAllowedDuplicates();

    void setAllowedDuplicates(boolean allowedDuplicates);

    /** Whether the recipient works in one of its shifts, directly or through nested teams. */
    boolean hasWorkerTraversed(GroupableRecipient recipient);

    Set<CoverageVacationReplacement> getVacationReplacements();

    /** Removes the one-time shifts (exclusions) given. */
    void removeOneTimeShifts(Set<DateRange> shifts);
}
