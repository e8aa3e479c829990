/*
 * Validates each data row of the email-device CSV. The header step creates two indexes. Each row
 * then adds its external key and its user-key/device-name pair to them and checks the address,
 * owning user, status, flags and numeric order and delay. Row checks write to indexes that
 * processHeaderRow sets, so the header must be handled before any row. USER_KEY is looked up in
 * the users' external key index, which this handler never fills, so the users file has to be
 * processed first.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.schema.ColumnIndex;
import com.quabelor.epic.client.zipvalidation.schema.XmLists;

public class EmailDevicesRowHandler extends RowHandlerImpl {

    public EmailDevicesRowHandler() {
        super();
        csvFileName = "DS_EMAIL_DEVICES.CSV";
        csvEntryDescription = "Email Device";
    }

    /**
     * 1) Create the device external key index
     * 2) Create the compound user key/device name index
     */
    @Override
    public void processHeaderRow(String line) {
        // The base header handling runs first. Each header call then sets new index objects,
        // replacing whatever indexes the previous call left in place.
        super.processHeaderRow(line);
		getIndexes().setEmailDevicesExternalKeyIndex(new ColumnIndex(csvFileName, "EXTERNAL_KEY"));
		getIndexes().setEmailDevicesUserKeyDeviceNameIndex(new ColumnIndex(csvFileName, "USER_KEY|DEVICE_NAME", true));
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
        addColumnToIndex(getIndexes().getEmailDevicesExternalKeyIndex(), columns, "EXTERNAL_KEY", lineNum);


        // Shared columns are checked after the external key is indexed, so the key is registered
        // even if a later check reports the row.
        doProcessStandardColumns(columns, lineNum);

        // Address
        checkColumnIsNotNull(columns, "ADDRESS", lineNum);
        checkColumnIsEmailAddress(columns, "ADDRESS", lineNum);
        // The address limit of 100 is a literal, not one of the shared MAX_ constants.
        checkColumnIsWithinMaxTextLength(columns, "ADDRESS", lineNum, 100);

        // User Key
        checkColumnIsNotNull(columns, "USER_KEY", lineNum);
        checkColumnIsInIndex(getIndexes().getUsersExtKeyIndex(), columns, "USER_KEY", lineNum);
        checkColumnIsWithinMaxLength(columns, "USER_KEY", lineNum, MAX_KEY_LENGTH);

        // Device Name
        checkColumnIsNotNull(columns, "DEVICE_NAME", lineNum);
        // The index key is the pair USER_KEY and DEVICE_NAME, so a device name only has to be
        // unique per user: (u1, Work) and (u2, Work) are different entries, while a second (u1,
        // Work) repeats one.
        addCompositeColumnToIndex(getIndexes().getEmailDevicesUserKeyDeviceNameIndex(), columns, "USER_KEY", "DEVICE_NAME", lineNum);
        checkColumnIsWithinMaxLength(columns, "DEVICE_NAME", lineNum, MAX_NAME_LENGTH);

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
