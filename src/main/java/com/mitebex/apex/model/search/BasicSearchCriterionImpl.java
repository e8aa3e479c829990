/*
 * Mutable holder for one condition: a field name, a SearchType operator and the value to compare
 * against. Nothing is validated here, and the value is an untyped Object left to the code reading
 * the criterion.
 */
package com.mitebex.apex.model.search;

/**
 * A search condition on one field.
 */
public class BasicSearchCriterionImpl implements SearchCriterion {

    private String searchFieldName;
    private SearchType operator;
    private Object value;

    @Override
    public String getSearchFieldName() {
        return searchFieldName;
    }

    @Override
    public void setSearchFieldName(String searchFieldName) {
        this.searchFieldName = searchFieldName;
    }

    @Override
    public SearchType getOperator() {
        return operator;
    }

    @Override
    public void setOperator(SearchType operator) {
        this.operator = operator;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }
}
