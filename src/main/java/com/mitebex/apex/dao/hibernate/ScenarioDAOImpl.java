package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.ScenarioDAO;
import com.mitebex.apex.model.Person;

/**
 * Scenarios (table scens): their recipients (scen_recipients) and the persons permitted to send them (scen_sups).
 */
public class ScenarioDAOImpl extends GenericDAOImpl implements ScenarioDAO {

    /** The person and the person's devices leave the recipients of every scenario. */
    @Override
    public void removeRecipientFromScenario(Person person) {
        // Devices are found through dvc.person_id, so the person's dvc rows must still exist when
        // this runs.
        getSession().createSQLQuery("delete from scen_recipients where recipient_id = :personId"
                + " or recipient_id in (select dvc_id from dvc where person_id = :personId)")
                .setParameter("personId", person.getId())
                .executeUpdate();
    }

    /** The person is no longer permitted to send any scenario, nor holds one as a favourite. */
    @Override
    public void removePermissions(Person person) {
        // Both tables key the person by person_id. Table names come only from this fixed list.
        for (String table : new String[] {"scen_sups", "scen_favs"}) {
            getSession().createSQLQuery("delete from " + table + " where person_id = :personId")
                    .setParameter("personId", person.getId())
                    .executeUpdate();
        }
    }
}
