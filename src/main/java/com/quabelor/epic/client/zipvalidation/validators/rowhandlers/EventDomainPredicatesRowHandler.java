/*
 * Validates rows of the event-domain predicate CSV. Each row registers its external key and its
 * event-domain/predicate-name pair, then checks the key, name, type and yes/no flags. A row asking
 * for validation must carry a PATTERN, and any non-empty PATTERN must compile as a Java regular
 * expression. Both problems are added to the shared ErrorList rather than stopping the row. The
 * external key index filled here is the one the predicate join values handler checks
 * PREDICATE_EXTERNAL_KEY against, so this file must be processed before that one.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.schema.ColumnIndex;
import com.quabelor.epic.client.zipvalidation.schema.XmLists;
import com.quabelor.epic.client.zipvalidation.validators.ErrorList;

import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang.StringUtils;

public class EventDomainPredicatesRowHandler extends RowHandlerImpl {
    public EventDomainPredicatesRowHandler() {
        super();
        csvFileName = "DS_EVENT_DOMAIN_PREDICATES.CSV";
        csvEntryDescription = "Event Domain Predicates";
    }

    @Override
    public void processHeaderRow(String line) {
        super.processHeaderRow(line);
        getIndexes().setEventDomainPredicateExternalKeyIndex(new ColumnIndex(csvFileName, "EXTERNAL_KEY"));
        getIndexes().setEventDomainPredicateEventDomainKeyPredicateNameIndex(new ColumnIndex(csvFileName, "EVENT_DOMAIN_KEY|PREDICATE_NAME"));
    }

    @Override
    protected void doProcessRow(String[] columns, int lineNum) {
        addColumnToIndex(getIndexes().getEventDomainPredicateExternalKeyIndex(), columns, "EXTERNAL_KEY", lineNum);
        // Both index entries are added before any column check, so a row is registered even when
        // later checks report it.
        addCompositeColumnToIndex(getIndexes().getEventDomainPredicateEventDomainKeyPredicateNameIndex(), columns, "EVENT_DOMAIN_KEY", "PREDICATE_NAME", lineNum);

        doProcessStandardColumns(columns, lineNum);

        // event_domain_key
        checkColumnIsNotNull(columns, "EVENT_DOMAIN_KEY", lineNum);
        checkColumnIsWithinMaxLength(columns, "EVENT_DOMAIN_KEY", lineNum, MAX_KEY_LENGTH);

        // predicate name
        checkColumnIsNotNull(columns, "PREDICATE_NAME", lineNum);
        checkColumnIsWithinMaxLength(columns, "PREDICATE_NAME", lineNum, 100);

        // predicate type
        checkColumnIsNotNull(columns, "PREDICATE_TYPE", lineNum);
        // Only the two literal types text and list are accepted.
        checkColumnIsInList(Arrays.asList("text", "list"), columns, "PREDICATE_TYPE", lineNum, true);

        // important
        checkColumnIsInList(XmLists.getBooleanValues(), columns, "IMPORTANT", lineNum, true);

        // required
        checkColumnIsInList(XmLists.getBooleanValues(), columns, "REQUIRED", lineNum, true);

        // validate
        checkColumnIsInList(XmLists.getBooleanValues(), columns, "VALIDATE", lineNum, true);
        // VALIDATE and PATTERN are read raw after the list check, so the rule below still sees a
        // VALIDATE value that check has already reported.
        String validate = getColumnValueByName(columns, "VALIDATE");
        String pattern = getColumnValueByName(columns, "PATTERN");
        // Only Y or y in VALIDATE triggers the rule. VALIDATE=y with an empty PATTERN adds a
        // MISSING_CONTENT error, while VALIDATE=N with an empty PATTERN adds nothing.
        if (!StringUtils.isEmpty(validate) && "y".equalsIgnoreCase(validate) && StringUtils.isEmpty(pattern)) {
            ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.MISSING_CONTENT,
                    String.format("Predicate defined in %s at line %s is invalid. Validate is set to Y but no validation pattern is defined.",
                            csvFileName, lineNum));
        }

        // pattern (only required if the above column is Y)
        checkColumnIsWithinMaxLength(columns, "PATTERN", lineNum, 255);
        // check if pattern is valid regular expression
        if (!StringUtils.isEmpty(pattern)) {
            try {
                // The pattern is compiled only to test its syntax, and the result is discarded.
                // The test runs whenever a pattern is present, even if VALIDATE is not Y, so
                // '[a-z' with its unclosed class is reported as INVALID_FORMAT.
                Pattern.compile(pattern);
            } catch (PatternSyntaxException ex) {
                ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.INVALID_FORMAT,
                        String.format("The validation pattern '%s' defined in %s at line %s is an invalid regular expression.",
                                pattern, csvFileName, lineNum));
            }
        }

        // predicate name length
        checkColumnIsWithinMaxLength(columns, "PREDICATE_NAME", lineNum, 255);
    }
}
