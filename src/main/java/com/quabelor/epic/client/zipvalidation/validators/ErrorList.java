package com.quabelor.epic.client.zipvalidation.validators;

import com.mitebex.foundation.log.FormattedLogging;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for list of errors encountered during zip file validation.
 */
public enum ErrorList {

    /**
     * One shared list for the whole process; errors accumulate across validations and are never
     * cleared here.
     */
    INSTANCE; // singleton pattern

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(ErrorList.class);

    public enum Category {

        MISSING_FILE,
        ZIP_FILE_ERROR,
        EMPTY_FILE,
        MISSING_CONTENT,
        DUPLICATE_VALUE,
        INVALID_CONTENT,
        INVALID_OPTION,
        INVALID_REFERENCE,
        INVALID_FORMAT
    }

    /**
     * Each entry is one pre-formatted CSV line: file, line, category, quoted description.
     */
    private final List<String> errorList = new ArrayList<>();

    /**
     * Add an error to the list of errors.
     *
     * @param sourceFile the file being validated
     * @param lineNumber the line being validated, or null if not applicable
     * @param category categorization of the error
     * @param description explanation of the error, should identify source file and line number, if applicable
     */
    public void addError(String sourceFile, Integer lineNumber, Category category, String description) {
        // Null file or line becomes an empty field. Quotes inside the description are not escaped,
        // so a description containing a double quote yields a malformed CSV field.
        errorList.add(String.format(
                "%s,%s,%s,\"%s\"",
                sourceFile == null ? "" : sourceFile,
                lineNumber == null ? "" : lineNumber,
                category.name(),
                description));
    }

    /**
     * @return the number of errors in the list errorList
     */
    public int errorCount() {
        return errorList.size();
    }

    /**
     * Show all validation errors.
     */
    public void reportErrors() {

        // Success is decided only by the list being empty, so errors left from an earlier run make
        // this one report failure.
        if (errorList.size() == 0) {
            LOGGER.info("----------------------------------------------------------------------------------------------------");
            LOGGER.info(String.format(UserMessages.VALIDATION_SUCCEEDED));
            LOGGER.info("----------------------------------------------------------------------------------------------------");
        } else {
            LOGGER.info("----------------------------------------------------------------------------------------------------");
            LOGGER.info(String.format(UserMessages.VALIDATION_FAILED, errorList.size()));
            LOGGER.info("----------------------------------------------------------------------------------------------------");
            LOGGER.error("Source File, Line Number, Error Category, Description");
            for (String error : errorList) {
                LOGGER.error(error);
            }
        }
    }
}
