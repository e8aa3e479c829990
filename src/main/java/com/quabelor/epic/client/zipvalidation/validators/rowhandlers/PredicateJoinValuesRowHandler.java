/*
 * Validates rows of the predicate join values CSV. Each predicate key/value pair is registered in
 * a composite index, and the predicate key must exist in the event-domain predicate external key
 * index.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.schema.ColumnIndex;

public class PredicateJoinValuesRowHandler extends RowHandlerImpl {

    public PredicateJoinValuesRowHandler() {
        super();
        csvFileName = "DS_PREDICATE_JOIN_VALUES.CSV";
        csvEntryDescription = "Event Domain Predicate Values";
    }

    @Override
    public void processHeaderRow(String line) {
        super.processHeaderRow(line);
        getIndexes().setPredicateJoinValuesPredicateExternalKeyPredicateValueIndex(new ColumnIndex(csvFileName, "PREDICATE_EXTERNAL_KEY|PREDICATE_VALUE"));
    }

    @Override
    public void doProcessRow(String[] columns, int lineNum) {
        // predicate_external_key
        checkColumnIsNotNull(columns, "PREDICATE_EXTERNAL_KEY", lineNum);
        // That index is filled by the event-domain predicates handler, so its file must be
        // processed first. Otherwise keys would be looked up before their predicates are
        // registered.
        checkColumnIsInIndex(getIndexes().getEventDomainPredicateExternalKeyIndex(), columns, "PREDICATE_EXTERNAL_KEY", lineNum);
        checkColumnIsWithinMaxTextLength(columns, "PREDICATE_EXTERNAL_KEY", lineNum, MAX_KEY_LENGTH);

        // predicate value
        checkColumnIsNotNull(columns, "PREDICATE_VALUE", lineNum);
        // The pair key lets one predicate carry many values, e.g. (P1, red) and (P1, blue), while
        // a second (P1, red) repeats an existing entry.
        addCompositeColumnToIndex(getIndexes().getPredicateJoinValuesPredicateExternalKeyPredicateValueIndex(), columns, "PREDICATE_EXTERNAL_KEY", "PREDICATE_VALUE", lineNum);
        checkColumnIsWithinMaxTextLength(columns, "PREDICATE_VALUE", lineNum, 100);
    }
}
