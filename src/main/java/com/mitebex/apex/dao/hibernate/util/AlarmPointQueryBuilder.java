package com.mitebex.apex.dao.hibernate.util;

/**
 * A {@link HibernateQueryUtil} whose entity may be aliased by a name of the caller's choosing
 * instead of the one derived from its class, for clauses written against that name.
 */
public class AlarmPointQueryBuilder extends HibernateQueryUtil {

    private String entityName;
    private boolean useAlias = true;

    /** The name the entity is aliased by when the derived alias is not used. */
    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /** Whether the alias derived from the entity class is used (the default). */
    public void setUseAlias(boolean useAlias) {
        this.useAlias = useAlias;
    }

    @Override
    protected String getAlias() {
        // entityName is used only when useAlias is false and a name has been set. Otherwise the
        // derived alias is used, e.g. person for PersonImpl.
        return useAlias || entityName == null ? super.getAlias() : entityName;
    }
}
