package com.mitebex.apex.model.search;

import java.util.Set;

/**
 * Criteria of a search and nested criteria, joined by one logic (all or any of them).
 */
public interface SearchCriteria {

    SearchCriteriaLogic getSearchCriteriaLogic();

    void setSearchCriteriaLogic(SearchCriteriaLogic logic);

    Set<SearchCriterion> getSearchCriterion();

    void setSearchCriterion(Set<SearchCriterion> criterion);

    void addSearchCriterion(SearchCriterion criterion);

    Set<SearchCriteria> getSearchCriteria();

    void addSearchCriteria(SearchCriteria criteria);

    /**
     * hasCriterion tests the single criteria of this level, and hasCriteria tests the nested
     * criteria.
     */
    boolean hasCriterion();

    boolean hasCriteria();
}
