package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.time.Group;

/**
 * Bulk deletes, by HQL, of the vacation replacements held in a group, and by SQL of a team's member rows (values of
 * the team, which HQL does not delete).
 */
public class GroupManagementDAOImpl extends GenericDAOImpl implements GroupManagementDAO {

    private static final String DELETE_GROUP_VACATION_REPLACEMENTS =
            "delete from CoverageVacationReplacementImpl vr where vr.coverage = :group";

    private static final String DELETE_PERSON_GROUP_VACATION_REPLACEMENTS =
            "delete from CoverageVacationReplacementImpl vr where vr.coverage = :group and vr.vacationer = :person";

    private static final String DELETE_TEAM_MEMBERS = "delete from tm_mbrships where tm_id = :teamId";

    @Override
    public void removeGroupVacationReplacements(Group group) {
        // A bulk HQL delete runs in the database directly. Replacements already loaded in the
        // session stay there with their old state.
        getSession().createQuery(DELETE_GROUP_VACATION_REPLACEMENTS).setParameter("group", group).executeUpdate();
    }

    /** The replacements in the group's coverages of the person while away. */
    @Override
    public void deleteCoverageVacationReplacements(Group group, Person person) {
        // Removes only the rows that match both the group and the vacationing person. The person's
        // replacements in other groups stay.
        getSession().createQuery(DELETE_PERSON_GROUP_VACATION_REPLACEMENTS)
                .setParameter("group", group)
                .setParameter("person", person)
                .executeUpdate();
    }

    @Override
    public void removeTeamMembers(long teamId) {
        // Member rows go straight from the table. A team already loaded in the session still holds
        // its old members until it is reloaded.
        getSession().createNativeQuery(DELETE_TEAM_MEMBERS).setParameter("teamId", Long.valueOf(teamId)).executeUpdate();
    }
}
