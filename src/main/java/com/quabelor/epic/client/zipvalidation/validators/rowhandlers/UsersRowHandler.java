/*
 * Validates rows of the users CSV and builds the users EXTERNAL_KEY index. The device, membership,
 * custom value and join attribute handlers look user keys up in it, so this file must be processed
 * before theirs. Header processing registers four indexes: EXTERNAL_KEY, USER_ID, WEB_LOGIN and
 * PHONE_LOGIN. doProcessRow adds each row's values to all four, checks SITE_NAME against the sites
 * index, and checks the other columns for presence, allowed values and length.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.schema.ColumnIndex;
import com.quabelor.epic.client.zipvalidation.schema.XmLists;

public class UsersRowHandler extends RowHandlerImpl {

	public UsersRowHandler() {
		this.csvFileName = "DS_USERS.CSV";
		this.csvEntryDescription = "User";
	}

	@Override
	public void processHeaderRow(final String line) {
		super.processHeaderRow(line);

		getIndexes().setUsersExtKeyIndex(new ColumnIndex(this.csvFileName, "EXTERNAL_KEY"));
		getIndexes().setUsersUserIdIndex(new ColumnIndex(this.csvFileName, "USER_ID", true));
		getIndexes().setUsersWebLoginIndex(new ColumnIndex(this.csvFileName, "WEB_LOGIN", true));
		getIndexes().setUsersPhoneLoginIndex(new ColumnIndex(this.csvFileName, "PHONE_LOGIN", true));
	}

	@Override
	public void doProcessRow(final String[] columns, final int lineNum) {
		addColumnToIndex(getIndexes().getUsersExtKeyIndex(), columns, "EXTERNAL_KEY", lineNum);
		doProcessStandardColumns(columns, lineNum);

		checkColumnIsNotNull(columns, "SITE_NAME", lineNum);
		// The sites index must already be filled when user rows are read, or valid site names will
		// not be found.
		checkColumnIsInIndex(getIndexes().getSitesSiteNameIndex(), columns, "SITE_NAME", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "SITE_NAME", lineNum, MAX_NAME_LENGTH);

		checkColumnIsNotNull(columns, "ROLE_LIST", lineNum);
		// ROLE_LIST is checked against the reserved user roles as an excluded list, not against a
		// list of allowed values.
		checkListColumnAgainstExcludedList(XmLists.getReservedUserRoles(), columns, "ROLE_LIST", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "ROLE_LIST", lineNum, MAX_LIST_LENGTH);

		checkColumnIsNotNull(columns, "STATUS", lineNum);
		checkColumnIsInList(XmLists.getStatusValues(), columns, "STATUS", lineNum, true);

		checkColumnIsNotNull(columns, "LAST_NAME", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "LAST_NAME", lineNum, MAX_NAME_LENGTH);

		checkColumnIsNotNull(columns, "FIRST_NAME", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "FIRST_NAME", lineNum, MAX_NAME_LENGTH);

		checkColumnIsWithinMaxTextLength(columns, "RECORDED_NAME", lineNum, MAX_NAME_LENGTH);

		// WEB_LOGIN and PHONE_LOGIN have no not-null check, yet each row's value is still added to
		// its index.
		addColumnToIndex(getIndexes().getUsersWebLoginIndex(), columns, "WEB_LOGIN", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "WEB_LOGIN", lineNum, MAX_NAME_LENGTH);

		checkColumnIsNumeric(columns, "PHONE_LOGIN", lineNum);
		addColumnToIndex(getIndexes().getUsersPhoneLoginIndex(), columns, "PHONE_LOGIN", lineNum);
		checkColumnIsWithinMaxLength(columns, "PHONE_LOGIN", lineNum, 100);

		checkColumnIsInList(XmLists.getLanguages(), columns, "LANGUAGE_OVERRIDE", lineNum, false);

		checkColumnIsInList(XmLists.getTimeZones(), columns, "TIMEZONE_OVERRIDE", lineNum, false);

		// USER_ID is required, unlike the two login columns, and is indexed only after the other
		// columns have been checked.
		checkColumnIsNotNull(columns, "USER_ID", lineNum);
		addColumnToIndex(getIndexes().getUsersUserIdIndex(), columns, "USER_ID", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "USER_ID", lineNum, MAX_NAME_LENGTH);
	}

}
