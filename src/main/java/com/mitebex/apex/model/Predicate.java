package com.mitebex.apex.model;

import java.util.List;

/**
 * A property that the events of a domain carry: required or not, and, when its values are
 * validated, a list of allowed values (list predicate) or a pattern (text predicate).
 */
public interface Predicate extends Comparable<Predicate> {

    String getName();

    /** The place of the predicate in the domain's order. */
    int getRankingNumber();

    /**
     * Whether an event must carry a value for this property.
     */
    boolean isRequired();

    /** Whether the property is shown among an event's important ones. */
    boolean isImportant();

    /**
     * When false, neither the list values nor the pattern are checked.
     */
    boolean isValidateValues();

    /**
     * In PredicateImpl at most one of this and isTextPredicate is true.
     */
    boolean isListPredicate();

    boolean isTextPredicate();

    /** The allowed values of a list predicate. */
    List<String> getValues();

    /** The pattern a text predicate's value must match as a whole. */
    String getValidateRegularExpression();
}
