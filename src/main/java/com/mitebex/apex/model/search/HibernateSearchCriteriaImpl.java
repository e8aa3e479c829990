/*
 * Tree of search conditions: leaf criteria plus nested criteria groups, joined by one logic value.
 * Both sets are LinkedHashSets, so iteration follows insertion order and an instance added twice
 * is stored once. The leaf set can be replaced as a whole, while the nested set is final.
 */
package com.mitebex.apex.model.search;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Search criteria that {@link com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil} turns into HQL;
 * all criteria must hold unless the logic says any.
 */
public class HibernateSearchCriteriaImpl implements SearchCriteria {

    private SearchCriteriaLogic searchCriteriaLogic = SearchCriteriaLogic.ALL;
    private Set<SearchCriterion> searchCriterion = new LinkedHashSet<>();
    private final Set<SearchCriteria> searchCriteria = new LinkedHashSet<>();

    @Override
    public SearchCriteriaLogic getSearchCriteriaLogic() {
        return searchCriteriaLogic;
    }

    @Override
    public void setSearchCriteriaLogic(SearchCriteriaLogic logic) {
        this.searchCriteriaLogic = logic;
    }

    @Override
    public Set<SearchCriterion> getSearchCriterion() {
        return searchCriterion;
    }

    @Override
    public void setSearchCriterion(Set<SearchCriterion> criterion) {
        // Accepts null; hasCriterion then returns false, and addSearchCriterion would throw
        // NullPointerException.
        this.searchCriterion = criterion;
    }

    @Override
    public void addSearchCriterion(SearchCriterion criterion) {
        searchCriterion.add(criterion);
    }

    @Override
    public Set<SearchCriteria> getSearchCriteria() {
        return searchCriteria;
    }

    @Override
    public void addSearchCriteria(SearchCriteria criteria) {
        searchCriteria.add(criteria);
    }

    @Override
    public boolean hasCriterion() {
        // The null check is needed because setSearchCriterion can store null. The nested set is
        // final and initialized, so hasCriteria needs no such check.
        return searchCriterion != null && !searchCriterion.isEmpty();
    }

    @Override
    public boolean hasCriteria() {
        return !searchCriteria.isEmpty();
    }
}
