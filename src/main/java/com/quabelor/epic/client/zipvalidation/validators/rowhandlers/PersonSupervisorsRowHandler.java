/*
 * Validates rows of the person-supervisor CSV. The header step creates one index on
 * USER_EXTERNAL_KEY. Each row adds its key to that index, checks its supervisor list against the
 * users' external key index, and checks the action and externally-owned flag against fixed lists.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.schema.ColumnIndex;
import com.quabelor.epic.client.zipvalidation.schema.XmLists;

public class PersonSupervisorsRowHandler extends RowHandlerImpl {

    public PersonSupervisorsRowHandler() {
        super();
        csvFileName = "DS_PERSON_SUPERVISORS.CSV";
        csvEntryDescription = "Person Supervisor";
    }

    @Override
    public void processHeaderRow(String line) {
        super.processHeaderRow(line);
		getIndexes().setPersonSupervisorsUserExtKeyIndex(new ColumnIndex(csvFileName, "USER_EXTERNAL_KEY"));
    }

    
    @Override
    public void doProcessRow(String[] columns, int lineNum) {
        // User External Key
        checkColumnIsNotNull(columns, "USER_EXTERNAL_KEY", lineNum);
        // The not-null check runs before the key is indexed, but the key is added whether or not
        // that check reports it.
        addColumnToIndex(getIndexes().getPersonSupervisorsUserExtKeyIndex(), columns, "USER_EXTERNAL_KEY", lineNum);
        checkColumnIsWithinMaxTextLength(columns, "USER_EXTERNAL_KEY", lineNum, MAX_KEY_LENGTH);

        // Supervisors list
        if (!hasNoneValue(columns, "PERSON_SUPERVISOR_LIST")) {
            checkListColumnIsInIndex(getIndexes().getUsersExtKeyIndex(), columns, "PERSON_SUPERVISOR_LIST", lineNum);
        }
        // The length check sits outside the none guard, so it runs even when the list holds the
        // none value, while the index lookup above is skipped.
        checkColumnIsWithinMaxTextLength(columns, "PERSON_SUPERVISOR_LIST", lineNum, MAX_LIST_LENGTH);

        // action
        checkColumnIsNotNull(columns, "ACTION", lineNum);
        checkColumnIsInList(XmLists.getActionValues(), columns, "ACTION", lineNum, true);

        // is externally owned
        checkColumnIsNotNull(columns, "IS_EXTERNALLY_OWNED", lineNum);
        checkColumnIsInList(XmLists.getBooleanValues(), columns, "IS_EXTERNALLY_OWNED", lineNum, true);
    }
}
