package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.schema.ColumnIndex;
import com.quabelor.epic.client.zipvalidation.schema.XmLists;

/**
 * Same column rules as the plain voice device handler, but reads a separate file and fills its own
 * pair of indexes so keys in the two files are tracked apart.
 */
public class VoiceIVRDevicesRowHandler extends RowHandlerImpl {

    public VoiceIVRDevicesRowHandler() {
        csvFileName = "DS_VOICE_IVR_DEVICES.CSV";
        csvEntryDescription = "Voice IVR Device";
    }

    /**
     * Process the CSV column headers for this file type.
     *
     * @param line the line from the file as a string (mostly used for debugging and informational output)
     */
    public void processHeaderRow(String line) {
        super.processHeaderRow(line);
        // Created on the header row so each pass over the file starts with an empty index rather
        // than one carried over.
        getIndexes().setVoiceIVRDevicesExternalKeyIndex(new ColumnIndex(csvFileName, "EXTERNAL_KEY"));
        // Keyed on user key plus device name together; a device name may recur for different
        // users.
        getIndexes().setVoiceIVRDevicesUserKeyDeviceNameIndex(new ColumnIndex(csvFileName, "USER_KEY|DEVICE_NAME", true));
    }

    /**
     * Customized processing for the columns in this row.  It will be called once for each row, after it has
     * been split into separate columns.
     *
     * @param columns the columns in the row
     * @param lineNum the line number in the CSV file that the row came from
     */
    public void doProcessRow(String[] columns, int lineNum) {
        // Indexed first, before any validation, so rows with other errors can still be referenced
        // by key from later files.
        addColumnToIndex(getIndexes().getVoiceIVRDevicesExternalKeyIndex(), columns, "EXTERNAL_KEY", lineNum);
        doProcessStandardColumns(columns, lineNum);
        // Country may be blank here because the last argument is false; STATUS and the boolean
        // columns pass true.
        checkColumnIsInList(XmLists.getCountries(), columns, "COUNTRY", lineNum, false);
        checkColumnIsNotNull(columns, "AREA_CODE", lineNum);
        checkColumnIsNumeric(columns, "AREA_CODE", lineNum);
        checkColumnIsWithinMaxLength(columns, "AREA_CODE", lineNum, MAX_AREA_CODE_LENGTH);
        checkColumnIsNotNull(columns, "PHONE_NUMBER", lineNum);
        checkColumnIsVoicePhoneNumber(columns, "PHONE_NUMBER", lineNum);
        checkColumnIsWithinMaxLength(columns, "PHONE_NUMBER", lineNum, MAX_PHONE_NUMBER_LENGTH);
        checkColumnIsNotNull(columns, "USER_KEY", lineNum);
        // Depends on the users index being filled already, so the users file must be validated
        // earlier.
        checkColumnIsInIndex(getIndexes().getUsersExtKeyIndex(), columns, "USER_KEY", lineNum);
        checkColumnIsWithinMaxTextLength(columns, "USER_KEY", lineNum, MAX_KEY_LENGTH);
        checkColumnIsNotNull(columns, "DEVICE_NAME", lineNum);
        addCompositeColumnToIndex(getIndexes().getVoiceIVRDevicesUserKeyDeviceNameIndex(), columns, "USER_KEY", "DEVICE_NAME", lineNum);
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
        // No not-null check precedes this, so an empty extension is accepted.
        checkColumnIsExtensionNumber(columns, "EXTENSION", lineNum);
        checkColumnIsWithinMaxLength(columns, "EXTENSION", lineNum, MAX_PHONE_EXTENSION_LENGTH);
    }

}
