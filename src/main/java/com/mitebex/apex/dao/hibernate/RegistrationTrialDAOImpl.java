package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.model.location.Organization;
import com.quabelor.reb.services.registration.RegistrationTrial;
import com.quabelor.reb.services.registration.RegistrationTrialDAO;

/**
 * Finds the trial registrations of organizations.
 */
public class RegistrationTrialDAOImpl extends GenericDAOImpl implements RegistrationTrialDAO {

    /**
     * Compares by id, so an Organization object that is not loaded but carries the right id still
     * finds its trial.
     */
    private static final String QUERY_BY_ORGANIZATION =
            "from RegistrationTrial rt where rt.organization.id = :orgId";

    /** Null for no organization, as AuthenticationServiceImpl asks about the one it did not find. */
    @Override
    public RegistrationTrial findByOrganization(Organization organization) {
        if (organization == null) {
            return null;
        }
        // The parameter name orgId must match the placeholder in QUERY_BY_ORGANIZATION.
        return (RegistrationTrial) findFirstBy(QUERY_BY_ORGANIZATION, "orgId", organization.getId());
    }
}
