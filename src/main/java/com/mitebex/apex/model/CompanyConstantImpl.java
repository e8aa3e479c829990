/*
 * Persisted setting of an organization. Name and value are plain fields without checks, so null or
 * empty text is stored as given.
 */
package com.mitebex.apex.model;

/** A setting of one organization: a constant's name and its value as text. */
public class CompanyConstantImpl extends AlarmPointModelObject implements CompanyConstant {
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * A saved constant equals only a saved object whose getModelClass also returns this class and
     * whose id matches.
     */
    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return CompanyConstantImpl.class;
    }
}
