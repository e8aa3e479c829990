package com.mitebex.apex.services.userimport;

import com.mitebex.apex.model.dataimport.ErrorClassification;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.services.ImportJobService;
import com.mitebex.apex.services.LogMessages;

import java.util.regex.Pattern;

/**
 * Checks the value of a device column against the form its device type takes in an upload file.
 */
class ImportDeviceValidator {

    private final ImportErrorCollection errors;

    ImportDeviceValidator(ImportErrorCollection errors) {
        this.errors = errors;
    }

    /**
     * @return true when the value has the form of the column's device type; otherwise an error of
     *         the row has been added
     */
    boolean validateDevice(ImportHeader header, String value, long row) {
        // Only for device columns: a header without a device name throws NullPointerException
        // here.
        Pattern pattern = patternOf(header.getDeviceName().getType());
        // A device type with no upload form is rejected for every value, even a well-formed one.
        if (pattern == null) {
            errors.add(row, errors.formatMessage(LogMessages.IMPORT_JOB_DEVICE_NOT_IMPORTABLE, header.getDescription()),
                    header.getDescription(), ErrorClassification.ERROR);
            return false;
        }
        // matches() requires the whole value to fit the pattern, not just a part of it. The value
        // must not be null.
        if (!pattern.matcher(value).matches()) {
            errors.add(row, errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_DEVICE_VALUE, header.getDescription(), value),
                    header.getDescription(), ErrorClassification.ERROR);
            return false;
        }
        return true;
    }

    private static Pattern patternOf(DeviceType type) {
        switch (type) {
        case EMAIL:
            return ImportJobService.EMAIL_PATTERN;
        case VOICE:
            return ImportJobService.PHONE_PATTERN_EXPLICIT_EXT;
        case TEXT_PHONE:
            return ImportJobService.SMS_PATTERN;
        case TEXT_PAGER:
            return ImportJobService.TEXTPAGER_PATTERN;
        case NUMERIC_PAGER:
            return ImportJobService.NUMPAGER_PIN_PATTERN;
        case FAX:
            return ImportJobService.FAX_NUMBER;
        // Any other device type has no upload form.
        default:
            return null;
        }
    }
}
