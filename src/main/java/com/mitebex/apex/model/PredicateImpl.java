/*
 * Mutable predicate of an event domain. Setters fill its name, rank, flags, pattern and allowed
 * values. Whether it is a list or a text predicate follows from a single CustomType field. The
 * allowed values live in one list that every value accessor shares.
 */
package com.mitebex.apex.model;

import java.util.ArrayList;
import java.util.List;

/** A predicate of an event domain; its type is STRING (text) or LIST. */
public class PredicateImpl extends AlarmPointModelObject implements Predicate {
    private static final long serialVersionUID = 1L;

    private String name;
    private int rankingNumber;
    private boolean required;
    private boolean important;
    private boolean validateValues;
    /**
     * Defaults to STRING, so a new predicate is a text predicate until setType is given LIST; any
     * other type makes isListPredicate and isTextPredicate both false.
     */
    private CustomType type = CustomType.STRING;
    private String validateRegularExpression;
    /**
     * Final and created with the object, so the list is never null; getValues, getListValues and
     * addValue all work on this same list.
     */
    private final List<String> values = new ArrayList<String>();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getRankingNumber() {
        return rankingNumber;
    }

    public void setRankingNumber(int rankingNumber) {
        this.rankingNumber = rankingNumber;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    @Override
    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    @Override
    public boolean isValidateValues() {
        return validateValues;
    }

    public void setValidateValues(boolean validateValues) {
        this.validateValues = validateValues;
    }

    public void setType(CustomType type) {
        this.type = type;
    }

    @Override
    public boolean isListPredicate() {
        return type == CustomType.LIST;
    }

    @Override
    public boolean isTextPredicate() {
        return type == CustomType.STRING;
    }

    /**
     * Returns the live list, so a change made through it shows up in every later read of the
     * values.
     */
    @Override
    public List<String> getValues() {
        return values;
    }

    /** The allowed values of a list predicate, to change in place. */
    public List<String> getListValues() {
        return values;
    }

    public void addValue(String value) {
        values.add(value);
    }

    @Override
    public String getValidateRegularExpression() {
        return validateRegularExpression;
    }

    public void setValidateRegularExpression(String validateRegularExpression) {
        this.validateRegularExpression = validateRegularExpression;
    }

    /** Ordered by ranking number, then by name. */
    @Override
    public int compareTo(Predicate other) {
        // Integer.compare avoids the overflow that subtracting two large ranks could cause.
        int byRank = Integer.compare(rankingNumber, other.getRankingNumber());
        // String.valueOf turns a null name into the text null, so a nameless predicate compares
        // without throwing. For example, ranks 2 and 2 with names b and a tie on rank; then b
        // compared with a is positive, which places a first.
        return byRank != 0 ? byRank : String.valueOf(name).compareTo(String.valueOf(other.getName()));
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return PredicateImpl.class;
    }
}
