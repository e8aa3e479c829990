/*
 * Validates rows of the groups CSV. Each row registers its external key and group name, then
 * checks the name, description, status, flags, time zone, site and the observer and supervisor
 * lists. Group names are tested against the users' user ID index, site names against the sites'
 * site-name index, and supervisor lists against the users' external key index. The user and site
 * files therefore have to be processed before this one. A list column that holds its none value
 * skips its checks.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.schema.ColumnIndex;
import com.quabelor.epic.client.zipvalidation.schema.XmLists;

public class GroupsRowHandler extends RowHandlerImpl {

    public GroupsRowHandler() {
        super();
        csvFileName = "DS_GROUPS.CSV";
        csvEntryDescription = "Group";
    }

    @Override
    public void processHeaderRow(String line) {
        super.processHeaderRow(line);

		getIndexes().setGroupsExtKeyIndex(new ColumnIndex(csvFileName, "EXTERNAL_KEY"));
		getIndexes().setGroupsGroupNameIndex(new ColumnIndex(csvFileName, "GROUP_NAME", true));
    }

    @Override
    public void doProcessRow(String[] columns, int lineNum) {
        // Group External Key
        addColumnToIndex(getIndexes().getGroupsExtKeyIndex(), columns, "EXTERNAL_KEY", lineNum);

        doProcessStandardColumns(columns, lineNum);

        // group name
        checkColumnIsNotNull(columns, "GROUP_NAME", lineNum);
        // The negated index check compares the name with user IDs. The name is then added to this
        // file's own group-name index.
        checkColumnIsNotIndex(getIndexes().getUsersUserIdIndex(), columns, "GROUP_NAME", lineNum);
        addColumnToIndex(getIndexes().getGroupsGroupNameIndex(), columns, "GROUP_NAME", lineNum);
        checkColumnIsWithinMaxTextLength(columns, "GROUP_NAME", lineNum, MAX_NAME_LENGTH);

        // description
        checkColumnIsWithinMaxTextLength(columns, "DESCRIPTION", lineNum, MAX_DESCRIPTION_LENGTH);

        // status
        checkColumnIsNotNull(columns, "STATUS", lineNum);
        checkColumnIsInList(XmLists.getStatusValues(), columns, "STATUS", lineNum, true);

        // use_default_devices
        checkColumnIsNotNull(columns, "USE_DEFAULT_DEVICES", lineNum);
        checkColumnIsInList(XmLists.getBooleanValues(), columns, "USE_DEFAULT_DEVICES", lineNum, true);

        // timezone
        checkColumnIsNotNull(columns, "TIMEZONE", lineNum);
        checkColumnIsInList(XmLists.getTimeZones(), columns, "TIMEZONE", lineNum, false);

        // site name
        checkColumnIsInIndex(getIndexes().getSitesSiteNameIndex(), columns, "GROUP_SITE_NAME", lineNum);
        checkColumnIsWithinMaxTextLength(columns, "GROUP_SITE_NAME", lineNum, MAX_NAME_LENGTH);

        // observed by all
        checkColumnIsInList(XmLists.getBooleanValues(), columns, "OBSERVED_BY_ALL", lineNum, true);

        // observer list
        if (!hasNoneValue(columns, "OBSERVER_LIST"))
            checkColumnIsWithinMaxTextLength(columns, "OBSERVER_LIST", lineNum, MAX_LIST_LENGTH);

        // supervisor list
        if (!hasNoneValue(columns, "SUPERVISOR_LIST")) {
            // The not-null check is inside the guard, so it runs only when the list does not hold
            // the none value. The list-form index check then compares the list with the users'
            // external key index.
            checkColumnIsNotNull(columns, "SUPERVISOR_LIST", lineNum);
            checkListColumnIsInIndex(getIndexes().getUsersExtKeyIndex(), columns, "SUPERVISOR_LIST", lineNum);
            checkColumnIsWithinMaxTextLength(columns, "SUPERVISOR_LIST", lineNum, MAX_LIST_LENGTH);
        }

        // allow duplicates
        checkColumnIsNotNull(columns, "ALLOW_DUPLICATES", lineNum);
        checkColumnIsInList(XmLists.getBooleanValues(), columns, "ALLOW_DUPLICATES", lineNum, true);

    }
}
