package com.mitebex.apex.model.search;

/**
 * One condition of a search: a field (property path of the searched entity), how it is compared
 * and with what.
 */
public interface SearchCriterion {

    String getSearchFieldName();

    void setSearchFieldName(String searchFieldName);

    SearchType getOperator();

    void setOperator(SearchType operator);

    /**
     * The value the field is compared with, by the operator.
     */
    Object getValue();

    void setValue(Object value);
}
