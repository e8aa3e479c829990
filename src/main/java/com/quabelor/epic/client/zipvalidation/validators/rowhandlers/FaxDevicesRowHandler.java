/*
 * Validates rows of the fax-device CSV. It follows the same sequence as the email-device handler,
 * but checks an optional country code and a numeric fax number in place of an email address. The
 * header step creates the external-key and user-key/device-name indexes. Each row adds to both,
 * looks up USER_KEY in the users' external key index, and checks status, flags, order and delay.
 * Because processHeaderRow creates the indexes that each row writes to, it must run before any
 * data row.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.schema.ColumnIndex;
import com.quabelor.epic.client.zipvalidation.schema.XmLists;

public class FaxDevicesRowHandler extends RowHandlerImpl {

    public FaxDevicesRowHandler() {
        super();
        csvFileName = "DS_FAX_DEVICES.CSV";
        csvEntryDescription = "Fax device";
    }

    /**
     * 1) Create the device external key index
     * 2) Create the compound user key/device name index
     */
    @Override
    public void processHeaderRow(String line) {
        super.processHeaderRow(line);
		getIndexes().setFaxDevicesExternalKeyIndex(new ColumnIndex(csvFileName, "EXTERNAL_KEY"));
		// The index named by the pipe-joined column pair is filled with USER_KEY and DEVICE_NAME
		// together in doProcessRow.
		getIndexes().setFaxDevicesUserKeyDeviceNameIndex(new ColumnIndex(csvFileName, "USER_KEY|DEVICE_NAME", true));
    }


    /**
     * Device file requirements:
     * 1) EK must be unique
     * 2) EK must not be blank, null
     * 3) UK must be in UsersExtKeys
     * 4) Device name must be unique for USER_KEY and not blank
     */
    @Override
    public void doProcessRow(String[] columns, int lineNum) {

        // Device Key
        addColumnToIndex(getIndexes().getFaxDevicesExternalKeyIndex(), columns, "EXTERNAL_KEY", lineNum);

        doProcessStandardColumns(columns, lineNum);

        // Country
        checkColumnIsInList(XmLists.getCountryCodes(), columns, "COUNTRY_CODE", lineNum, false);

        // fax number
        checkColumnIsNotNull(columns, "FAX_NUMBER", lineNum);
        checkColumnIsNumeric(columns, "FAX_NUMBER", lineNum);
        // The fax number limit of 100 is a literal, not one of the shared MAX_ constants.
        checkColumnIsWithinMaxLength(columns, "FAX_NUMBER", lineNum, 100);

        // User Key
        checkColumnIsNotNull(columns, "USER_KEY", lineNum);
        checkColumnIsInIndex(getIndexes().getUsersExtKeyIndex(), columns, "USER_KEY", lineNum);
        checkColumnIsWithinMaxTextLength(columns, "USER_KEY", lineNum, MAX_KEY_LENGTH);

        // Device Name
        checkColumnIsNotNull(columns, "DEVICE_NAME", lineNum);
        // Uniqueness is per user: the same DEVICE_NAME may appear under two different USER_KEY
        // values, but not twice under one.
        addCompositeColumnToIndex(getIndexes().getFaxDevicesUserKeyDeviceNameIndex(), columns, "USER_KEY", "DEVICE_NAME", lineNum);
        checkColumnIsWithinMaxTextLength(columns, "DEVICE_NAME", lineNum, MAX_NAME_LENGTH);

        // status
        checkColumnIsNotNull(columns, "STATUS", lineNum);
        checkColumnIsInList(XmLists.getStatusValues(), columns, "STATUS", lineNum, true);

        // default
        checkColumnIsNotNull(columns, "DEFAULT_DEVICE", lineNum);
        checkColumnIsInList(XmLists.getBooleanValues(), columns, "DEFAULT_DEVICE", lineNum, true);

        // order
        checkColumnIsNotNull(columns, "DEVICE_ORDER", lineNum);
        checkColumnIsNumeric(columns, "DEVICE_ORDER", lineNum);
        checkColumnIsWithinMaxLength(columns, "DEVICE_ORDER", lineNum, MAX_NUMBER_LENGTH);

        // delay
        checkColumnIsNotNull(columns, "DELAY", lineNum);
        checkColumnIsNumeric(columns, "DELAY", lineNum);
        checkColumnIsWithinMaxLength(columns, "DELAY", lineNum, MAX_NUMBER_LENGTH);

        // 24x7
        checkColumnIsNotNull(columns, "LOCK_24X7", lineNum);
        checkColumnIsInList(XmLists.getBooleanValues(), columns, "LOCK_24X7", lineNum, true);
    }
}
