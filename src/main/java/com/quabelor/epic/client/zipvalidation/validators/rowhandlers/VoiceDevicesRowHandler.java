package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.schema.ColumnIndex;
import com.quabelor.epic.client.zipvalidation.schema.XmLists;

/**
 * Validates rows of the voice device CSV, one call to doProcessRow per data row after
 * processHeaderRow has built the indexes for this file.
 */
public class VoiceDevicesRowHandler extends RowHandlerImpl {

    public VoiceDevicesRowHandler() {
        csvFileName = "DS_VOICE_DEVICES.CSV";
        csvEntryDescription = "Voice Device";
    }

    /**
     * Process the CSV column headers for this file type.
     *
     * @param line the line from the file as a string (mostly used for debugging and informational output)
     */
    public void processHeaderRow(String line) {
        super.processHeaderRow(line);
        // Both indexes are created here, not in the constructor, so each header row replaces any
        // index from an earlier pass and rows below always add to a fresh one.
        getIndexes().setVoiceDevicesExternalKeyIndex(new ColumnIndex(csvFileName, "EXTERNAL_KEY"));
        // The index key is the pair of user key and device name, so the same device name may
        // repeat across users but the two columns together identify a row.
        getIndexes().setVoiceDevicesUserKeyDeviceNameIndex(new ColumnIndex(csvFileName, "USER_KEY|DEVICE_NAME", true));
    }

    /**
     * Customized processing for the columns in this row.  It will be called once for each row, after it has
     * been split into separate columns.
     *
     * @param columns the columns in the row
     * @param lineNum the line number in the CSV file that the row came from
     */
    public void doProcessRow(String[] columns, int lineNum) {
        // The external key is indexed before any check so that later files can look up this row
        // even when other columns on it fail.
        addColumnToIndex(getIndexes().getVoiceDevicesExternalKeyIndex(), columns, "EXTERNAL_KEY", lineNum);
        doProcessStandardColumns(columns, lineNum);
        // Country is optional; the final false lets a blank value through, unlike STATUS and the
        // boolean columns that pass true.
        checkColumnIsInList(XmLists.getCountries(), columns, "COUNTRY", lineNum, false);
        checkColumnIsNotNull(columns, "AREA_CODE", lineNum);
        checkColumnIsNumeric(columns, "AREA_CODE", lineNum);
        checkColumnIsWithinMaxLength(columns, "AREA_CODE", lineNum, MAX_AREA_CODE_LENGTH);
        checkColumnIsNotNull(columns, "PHONE_NUMBER", lineNum);
        checkColumnIsVoicePhoneNumber(columns, "PHONE_NUMBER", lineNum);
        checkColumnIsWithinMaxLength(columns, "PHONE_NUMBER", lineNum, MAX_PHONE_NUMBER_LENGTH);
        checkColumnIsNotNull(columns, "USER_KEY", lineNum);
        // The user must already be present in the users index, so the users file has to be
        // processed before this one.
        checkColumnIsInIndex(getIndexes().getUsersExtKeyIndex(), columns, "USER_KEY", lineNum);
        checkColumnIsWithinMaxTextLength(columns, "USER_KEY", lineNum, MAX_KEY_LENGTH);
        checkColumnIsNotNull(columns, "DEVICE_NAME", lineNum);
        // Added after the not-null check on DEVICE_NAME; the composite key uses USER_KEY as it
        // stands, whether or not the user lookup above succeeded.
        addCompositeColumnToIndex(getIndexes().getVoiceDevicesUserKeyDeviceNameIndex(), columns, "USER_KEY", "DEVICE_NAME", lineNum);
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
        // EXTENSION has no not-null check, so it is the one numeric-style column that may be left
        // empty.
        checkColumnIsExtensionNumber(columns, "EXTENSION", lineNum);
        checkColumnIsWithinMaxLength(columns, "EXTENSION", lineNum, MAX_PHONE_EXTENSION_LENGTH);
    }

}
