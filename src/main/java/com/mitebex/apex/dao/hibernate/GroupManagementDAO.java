package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.time.Group;

/**
 * Data access for the clean-up of a group's teams: their members and the vacation replacements
 * the group's coverages hold.
 */
public interface GroupManagementDAO {

    /** Deletes every vacation replacement whose recipient is a coverage of the group. */
    void removeGroupVacationReplacements(Group group);

    /** Deletes the person's vacation replacements within the group's coverages. */
    void deleteCoverageVacationReplacements(Group group, Person person);

    /** Deletes the member rows of the team. */
    void removeTeamMembers(long teamId);
}
