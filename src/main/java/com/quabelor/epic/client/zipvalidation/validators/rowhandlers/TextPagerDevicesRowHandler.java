/*
 * Validates rows of the text pager device CSV, each of which belongs to a user. processHeaderRow
 * registers an EXTERNAL_KEY index and a composite index of USER_KEY with DEVICE_NAME. Team
 * membership rows with sub-type text_pager look MEMBER_KEY up in the EXTERNAL_KEY index.
 * doProcessRow fills both indexes, checks USER_KEY against the users index, and checks the other
 * columns for presence, allowed values, numeric form and length.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.schema.ColumnIndex;
import com.quabelor.epic.client.zipvalidation.schema.XmLists;

public class TextPagerDevicesRowHandler extends RowHandlerImpl {

	public TextPagerDevicesRowHandler() {
		this.csvFileName = "DS_TEXT_PAGER_DEVICES.CSV";
		this.csvEntryDescription = "Text Pager device";
	}

	@Override
	public void processHeaderRow(final String line) {
		super.processHeaderRow(line);

		getIndexes().setTextPagerDevicesExternalKeyIndex(new ColumnIndex(this.csvFileName, "EXTERNAL_KEY"));
		getIndexes()
				.setTextPagerDevicesUserKeyDeviceNameIndex(new ColumnIndex(this.csvFileName, "USER_KEY|DEVICE_NAME", true));
	}

	@Override
	public void doProcessRow(final String[] columns, final int lineNum) {
		// Adding the key here is what lets TeamMembershipsRowHandler verify text_pager members, so
		// pager rows must be handled before membership rows.
		addColumnToIndex(getIndexes().getTextPagerDevicesExternalKeyIndex(), columns, "EXTERNAL_KEY", lineNum);
		doProcessStandardColumns(columns, lineNum);

		checkColumnIsNumeric(columns, "PIN", lineNum);
		checkColumnIsNotNull(columns, "PIN", lineNum);
		checkColumnIsWithinMaxLength(columns, "PIN", lineNum, MAX_PIN_LENGTH);

		checkColumnIsNotNull(columns, "IS_TWO_WAY", lineNum);
		checkColumnIsInList(XmLists.getBooleanValues(), columns, "IS_TWO_WAY", lineNum, true);

		checkColumnIsNotNull(columns, "USER_KEY", lineNum);
		// The users index must already hold the owner's key for this check to pass.
		checkColumnIsInIndex(getIndexes().getUsersExtKeyIndex(), columns, "USER_KEY", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "USER_KEY", lineNum, MAX_KEY_LENGTH);

		checkColumnIsNotNull(columns, "DEVICE_NAME", lineNum);
		// Pairs owner and device name, for example U7 with Pager, so one user with two devices of
		// the same name gives the same composite entry.
		addCompositeColumnToIndex(getIndexes().getTextPagerDevicesUserKeyDeviceNameIndex(), // get index
				columns, // these columns
				"USER_KEY", // and these columns
				"DEVICE_NAME", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "DEVICE_NAME", lineNum, MAX_NAME_LENGTH);

		checkColumnIsNotNull(columns, "SERVICE_PROVIDER_NAME", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "SERVICE_PROVIDER_NAME", lineNum, MAX_NAME_LENGTH);

		checkColumnIsNotNull(columns, "STATUS", lineNum);
		checkColumnIsInList(XmLists.getStatusValues(), columns, "STATUS", lineNum, true);

		checkColumnIsNotNull(columns, "DEFAULT_DEVICE", lineNum);
		checkColumnIsInList(XmLists.getBooleanValues(), columns, "DEFAULT_DEVICE", lineNum, true);

		// DEVICE_ORDER and DELAY get the same three checks: present, numeric, and within
		// MAX_NUMBER_LENGTH.
		checkColumnIsNotNull(columns, "DEVICE_ORDER", lineNum);
		checkColumnIsNumeric(columns, "DEVICE_ORDER", lineNum);
		checkColumnIsWithinMaxLength(columns, "DEVICE_ORDER", lineNum, MAX_NUMBER_LENGTH);

		checkColumnIsNotNull(columns, "DELAY", lineNum);
		checkColumnIsNumeric(columns, "DELAY", lineNum);
		checkColumnIsWithinMaxLength(columns, "DELAY", lineNum, MAX_NUMBER_LENGTH);

		checkColumnIsNotNull(columns, "LOCK_24X7", lineNum);
		checkColumnIsInList(XmLists.getBooleanValues(), columns, "LOCK_24X7", lineNum, true);
		
	}

}
