/*
 * Validates rows of the text phone device CSV in the same pattern as the pager devices. Header
 * processing registers an EXTERNAL_KEY index, used by membership rows with sub-type text_phone,
 * and a composite index of USER_KEY with DEVICE_NAME. Each row is added to both and its owner is
 * checked against the users index. Unlike the pager file, it has an optional COUNTRY_CODE and a
 * numeric TARGET_NUMBER instead of a PIN.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.schema.ColumnIndex;
import com.quabelor.epic.client.zipvalidation.schema.XmLists;

public class TextPhoneDevicesRowHandler extends RowHandlerImpl {

	public TextPhoneDevicesRowHandler() {
		this.csvFileName = "DS_TEXT_PHONE_DEVICES.CSV";
		this.csvEntryDescription = "Text Phone device";
	}

	@Override
	public void processHeaderRow(final String line) {
		super.processHeaderRow(line);

		getIndexes().setTextPhoneDevicesExternalKeyIndex(new ColumnIndex(this.csvFileName, "EXTERNAL_KEY"));
		getIndexes()
				.setTextPhoneDevicesUserKeyDeviceNameIndex(new ColumnIndex(this.csvFileName, "USER_KEY|DEVICE_NAME", true));
	}

	@Override
	public void doProcessRow(final String[] columns, final int lineNum) {
		addColumnToIndex(getIndexes().getTextPhoneDevicesExternalKeyIndex(), columns, "EXTERNAL_KEY", lineNum);
		doProcessStandardColumns(columns, lineNum);

		// COUNTRY_CODE has no not-null check and passes false to the list check. That is the
		// pattern these handlers use for optional list columns; required ones are checked for null
		// first and pass true.
		checkColumnIsInList(XmLists.getCountryCodes(), columns, "COUNTRY_CODE", lineNum, false);

		checkColumnIsNotNull(columns, "TARGET_NUMBER", lineNum);
		checkColumnIsNumeric(columns, "TARGET_NUMBER", lineNum);
		// A literal limit of 100 is used here instead of one of the shared MAX_ constants.
		checkColumnIsWithinMaxLength(columns, "TARGET_NUMBER", lineNum, 100);

		checkColumnIsNotNull(columns, "USER_KEY", lineNum);
		checkColumnIsInIndex(getIndexes().getUsersExtKeyIndex(), columns, "USER_KEY", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "USER_KEY", lineNum, MAX_KEY_LENGTH);

		checkColumnIsNotNull(columns, "DEVICE_NAME", lineNum);
		// Pairs owner and device name, for example U7 with Phone, so a user listing the same
		// device name twice gives the same composite entry.
		addCompositeColumnToIndex(getIndexes().getTextPhoneDevicesUserKeyDeviceNameIndex(), // get index
				columns, // these columns
				"USER_KEY", // and these columns
				"DEVICE_NAME", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "DEVICE_NAME", lineNum, MAX_NAME_LENGTH);

		checkColumnIsNotNull(columns, "STATUS", lineNum);
		checkColumnIsInList(XmLists.getStatusValues(), columns, "STATUS", lineNum, true);

		checkColumnIsNotNull(columns, "DEFAULT_DEVICE", lineNum);
		checkColumnIsInList(XmLists.getBooleanValues(), columns, "DEFAULT_DEVICE", lineNum, true);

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
