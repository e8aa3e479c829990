/*
 * Validates rows of the user custom values CSV. Each row's EXTERNAL_KEY is registered in its own
 * index, and CUSTOM_USER_KEY must already be in the users index. FIELD_KEY and CUSTOM_VALUE must
 * be present and within length.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.schema.ColumnIndex;

public class UserCustomValuesRowHandler extends RowHandlerImpl {

	public UserCustomValuesRowHandler() {
		this.csvFileName = "DS_USER_CUSTOM_VALUES.CSV";
		this.csvEntryDescription = "User custom value";
	}

	@Override
	public void processHeaderRow(final String line) {
		super.processHeaderRow(line);

		getIndexes().setUserCustomValuesExtKeyIndex(new ColumnIndex(this.csvFileName, "EXTERNAL_KEY"));
	}

	@Override
	public void doProcessRow(final String[] columns, final int lineNum) {
		addColumnToIndex(getIndexes().getUserCustomValuesExtKeyIndex(), columns, "EXTERNAL_KEY", lineNum);
		doProcessStandardColumns(columns, lineNum);

		checkColumnIsNotNull(columns, "CUSTOM_USER_KEY", lineNum);
		// Looks up the users index, so user rows must be processed first for valid keys to be
		// found.
		checkColumnIsInIndex(getIndexes().getUsersExtKeyIndex(), columns, "CUSTOM_USER_KEY", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "CUSTOM_USER_KEY", lineNum, MAX_KEY_LENGTH);

		checkColumnIsNotNull(columns, "FIELD_KEY", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "FIELD_KEY", lineNum, MAX_KEY_LENGTH);

		checkColumnIsNotNull(columns, "CUSTOM_VALUE", lineNum);
		// CUSTOM_VALUE uses a literal limit of 100 rather than a shared constant.
		checkColumnIsWithinMaxTextLength(columns, "CUSTOM_VALUE", lineNum, 100);

	}

}
