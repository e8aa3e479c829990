/*
 * Validates rows of the user join attributes CSV. It has no EXTERNAL_KEY and so skips
 * doProcessStandardColumns. A row is identified only by its USER_EXTERNAL_KEY and
 * ATTRIBUTE_EXTERNAL_KEY pair, recorded in a composite index registered at header time.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.schema.ColumnIndex;

public class UserJoinAttributesRowHandler extends RowHandlerImpl {

	public UserJoinAttributesRowHandler() {
		this.csvFileName = "DS_USER_JOIN_ATTRIBUTES.CSV";
		this.csvEntryDescription = "User join attribute";
	}

	@Override
	public void processHeaderRow(final String line) {
		super.processHeaderRow(line);

		getIndexes().setUserJoinAttributesUserExtKeyAttributeExtKeyIndex(
				new ColumnIndex(this.csvFileName, "USER_EXTERNAL_KEY|ATTRIBUTE_EXTERNAL_KEY"));
	}

	@Override
	public void doProcessRow(final String[] columns, final int lineNum) {
		// Note, no external key
		checkColumnIsNotNull(columns, "USER_EXTERNAL_KEY", lineNum);
		// USER_EXTERNAL_KEY must already be in the users index. ATTRIBUTE_EXTERNAL_KEY is only
		// checked for presence and length, not looked up in any index.
		checkColumnIsInIndex(getIndexes().getUsersExtKeyIndex(), columns, "USER_EXTERNAL_KEY", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "USER_EXTERNAL_KEY", lineNum, MAX_KEY_LENGTH);

		checkColumnIsNotNull(columns, "ATTRIBUTE_EXTERNAL_KEY", lineNum);
		addCompositeColumnToIndex(getIndexes().getUserJoinAttributesUserExtKeyAttributeExtKeyIndex(), // get index
				columns, // these columns
				"USER_EXTERNAL_KEY", // and these columns
				"ATTRIBUTE_EXTERNAL_KEY", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "ATTRIBUTE_EXTERNAL_KEY", lineNum, MAX_KEY_LENGTH);

	}

}
