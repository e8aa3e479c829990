package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchType;

/**
 * Base of the DAOs that search recipients: the person query of an organization narrowed by
 * search criteria, and whether a person supervises anyone.
 */
public abstract class RecipientSearchDAOImpl extends GenericDAOImpl {

    /**
     * A query on the persons (alias {@code person}) of the organization, narrowed by the search
     * criteria on the person, by criteria on a group (alias {@code grp}) the person is a member
     * of through one of its teams, and by criteria on the person's custom values (alias
     * {@code cvm}, e.g. {@code customField.name} and {@code value}). Null criteria narrow
     * nothing.
     */
    public HibernateQueryUtil getHibernateUtil(Organization organization, SearchCriteria criteria,
            SearchCriteria memberOfGroupCriteria, SearchCriteria customFieldCriteria) {
        HibernateQueryUtil util = new HibernateQueryUtil();
        util.setHibernateSession(getSession());
        util.setEntityClass(PersonImpl.class);

        BasicSearchCriterionImpl inOrganization = new BasicSearchCriterionImpl();
        inOrganization.setSearchFieldName("organization");
        inOrganization.setOperator(SearchType.EQUALS);
        inOrganization.setValue(organization);
        // The organization criterion is always added, so even with every other criterion null the
        // query stays inside the organization.
        util.and(inOrganization);

        if (criteria != null) {
            util.and(criteria);
        }
        if (memberOfGroupCriteria != null) {
            // The group criteria replace %s against alias grp. A person is a member through a team
            // membership where the team's owner is that group.
            util.and("exists (select 1 from com.mitebex.apex.model.TeamImpl t join t.members m"
                + " where m.recipient = person and t.owner in"
                + " (select grp from com.mitebex.apex.model.time.Group grp where %s))", "grp", memberOfGroupCriteria);
        }
        if (customFieldCriteria != null) {
            // A second PersonImpl, tied to the outer one by cfp = person, reaches its custom value
            // map.
            util.and("exists (select 1 from com.mitebex.apex.model.PersonImpl cfp join cfp.customValueMap cvm"
                + " where cfp = person and %s)", "cvm", customFieldCriteria);
        }
        return util;
    }

    /** Whether the person supervises at least one person; false for no person. */
    public boolean hasSupervisees(Person person) {
        if (person == null) {
            return false;
        }
        Number count = (Number) getSession().createQuery(
            "select count(pn) from com.mitebex.apex.model.Person as ps inner join ps.personsSupervised as pn"
                + " where ps = :person")
            .setParameter("person", person)
            .uniqueResult();
        // A missing result counts as no supervisees.
        return count != null && count.longValue() > 0;
    }
}
