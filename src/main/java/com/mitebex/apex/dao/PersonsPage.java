package com.mitebex.apex.dao;

import com.mitebex.apex.model.Person;

import java.util.List;

/**
 * One page of a person search: its persons, the page count and the totals with and without the
 * viewer's permission checks.
 */
public interface PersonsPage {

    List<Person> getPersons();

    void setPersons(List<Person> persons);

    int getNumberOfPages();

    void setNumberOfPages(int numberOfPages);

    /**
     * Matches the viewer may see after the permission checks.
     */
    int getTotal();

    void setTotal(int total);

    /**
     * Matches counted without the permission checks; a long, unlike getTotal.
     */
    long getTotalBypassPermissionCheck();

    void setTotalBypassPermissionCheck(long totalBypassPermissionCheck);
}
