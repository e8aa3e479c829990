package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.services.userimport.ImportPersonDAO;

import org.hibernate.SessionFactory;

/**
 * The persons of one organization, not deleted, as the user upload import looks them up: by user
 * name and by web login, both without regard to case.
 */
public class ImportPersonDAOImpl extends GenericDAOImpl implements ImportPersonDAO {

    /**
     * Matched against an argument that is already lowered, so the lookup ignores case only as far
     * as the caller's lowering does.
     */
    private static final String QUERY_BY_TARGET_NAME = "from PersonImpl p where p.lowerTargetName = :lowerTargetName"
            + " and p.organization.id = :orgId and p.deletedId = -1";

    private static final String QUERY_COUNT_BY_WEB_LOGIN = "select count(p) from PersonImpl p"
            + " where p.webCredential.nameLower = :webLogin and p.organization.id = :orgId and p.deletedId = -1";

    private final long organizationId;

    public ImportPersonDAOImpl(SessionFactory sessionFactory, long organizationId) {
        setSessionFactory(sessionFactory);
        this.organizationId = organizationId;
    }

    @Override
    public Person getByTargetName(String targetName) {
        // toLowerCase() without a Locale follows the JVM default locale. A null targetName throws
        // NullPointerException.
        return (Person) findFirstBy(QUERY_BY_TARGET_NAME, "lowerTargetName", targetName.toLowerCase(), "orgId", organizationId);
    }

    @Override
    public boolean webLoginExists(String webLogin) {
        // A count query always returns one row, so the cast never meets null. The login is lowered
        // the same way as in getByTargetName.
        return ((Number) findFirstBy(QUERY_COUNT_BY_WEB_LOGIN, "webLogin", webLogin.toLowerCase(), "orgId", organizationId)).longValue() > 0;
    }
}
