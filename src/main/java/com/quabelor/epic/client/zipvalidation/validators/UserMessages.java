/*
 * Holds the message templates that the ZIP and CSV validators pass to String.format for log lines
 * and ErrorList descriptions. Each %s placeholder is filled in argument order, so a caller must
 * supply the values in the order the sentence reads. Most placeholders are %s and accept any
 * object. The templates are grouped by the validator that uses them.
 */
package com.quabelor.epic.client.zipvalidation.validators;

/**
 * Only constants; nothing here holds state.
 */
public class UserMessages {

    // Top level Zip File Validator
    public static final String VALIDATING_ZIP_FILE = "Validating %s";
    /**
     * The second placeholder takes the elapsed time, which ZipFileValidator has already formatted
     * as a string with two decimals.
     */
    public static final String FINISHED_VALIDATING_ZIP_FILE = "Finished validating %s in %s seconds.";
    public static final String VALIDATION_SUCCEEDED = "Validation SUCCEEDED";
    /**
     * Filled with the total error count, for example "Validation FAILED: 3 errors".
     */
    public static final String VALIDATION_FAILED = "Validation FAILED: %s errors";
    public static final String ERROR_ZIP_FILE_ERROR = "Could not read ZIP file.";
    /**
     * Takes the archive name first and then the missing entry name, which ZipFileValidator
     * upper-cases for CSV entries.
     */
    public static final String ERROR_ZIP_ENTRY_NOT_FOUND = "The %s file does not contain the required entry %s.";
    /**
     * Takes the archive name first and then the entry name as stored in the archive.
     */
    public static final String ERROR_ZIP_UNRECOGNIZED_ENTRY = "The %s file includes the unrecognized entry %s.";

    // CSV File Validator
    public static final String VALIDATING_CSV_FILE = "Validating %s";
    /**
     * Has no placeholder; CsvFileValidator uses it only when exactly one row was processed and
     * uses the plural form for every other count.
     */
    public static final String PROCESSED_ONE_CSV_ENTRY = "Processed 1 entry";
    public static final String PROCESSED_CSV_ENTRIES = "Processed %s entries";
    /**
     * The file name here is the ZIP entry name as stored.
     */
    public static final String ERROR_CSV_FILE_MISSING_HEADER_ROW = "The %s file is missing a row defining column headings.";
    /**
     * CsvFileValidator fills both placeholders in upper case: the file name and the schema column
     * name.
     */
    public static final String ERROR_CSV_FILE_MISSING_COLUMN = "The %s file does not define the %s column.";
    /**
     * The column placeholder keeps the header token's original spelling, while the file name is
     * upper-cased.
     */
    public static final String ERROR_CSV_FILE_UNRECOGNIZED_COLUMN = "The %s file includes the unrecognized column %s.";

    // Row Handlers
    public static final String ERROR_EXCEPTION_DURING_VALIDATON = "An exception occurred while validating %s at line %s. Exception is: %s.";
    /**
     * The fifth placeholder is %d, so it must receive an integral value; String.format throws
     * IllegalFormatConversionException for anything else.
     */
    public static final String ERROR_INCORRECT_COLUMN_COUNT = "The %s defined in %s at line %s does not have the correct number of columns. Expected %d but found %s.";
    public static final String ERROR_MISSING_COLUMN_VALUE = "The %s defined in %s at line %s does not provide a value for %s.";
    public static final String ERROR_UNEXPECTED_NON_NULL_COLUMN_VALUE = "The %s defined in %s at line %s should not provide a value for %s.";
    public static final String ERROR_EXPECTED_NUMERIC_COLUMN_VALUE = "The %s defined in %s at line %s has a value for %s (%s) that is not allowed. Provide a numeric value.";
    public static final String ERROR_EXPECTED_VOICE_PHONE_NUMBER_COLUMN_VALUE = "The %s defined in %s at line %s has a value for %s (%s) that is not a valid voice phone number.";
    public static final String ERROR_EXPECTED_PHONE_EXTENSION_NUMBER_COLUMN_VALUE = "The %s defined in %s at line %s has a value for %s (%s) that is not a valid voice phone extension number.";
    public static final String ERROR_EXPECTED_EMAIL_COLUMN_VALUE = "The %s defined in %s at line %s has a value for %s (%s) that is not a valid email address.";
    public static final String ERROR_DUPLICATE_COLUMN_VALUE = "The %s defined in %s at line %s has a value for %s (%s) that is used in a previous entry.";
    public static final String ERROR_INVALID_COLUMN_LIST_VALUE = "The %s defined in %s at line %s has a value for %s (%s) that is not allowed.";
    public static final String ERROR_INVALID_REGULAR_EXPRESSION_VALUE = "The validation pattern '%s' defined in %s at line %s is an invalid regular expression.";
    public static final String ERROR_PATTERN_REQUIRED = "Predicate defined in %s at line %s is invalid. Validate is set to Y but no validation pattern is defined.";
    /**
     * Starts with a space so it can be appended directly after another message.
     */
    public static final String VALID_COLUMN_LIST_VALUES = " Use one of %s.";
    public static final String ERROR_COLUMN_INDEX_REFERENCE = "The %s defined in %s at line %s has a value for %s (%s) that does not match any value of the %s column in the %s file.";
    public static final String ERROR_DUPLICATED_INDEX_VALUE = "The %s defined in %s at line %s has a value for %s (%s) that is already used in the %s column of an entry in the %s file.";
    /**
     * Counts the limit in digits, for numeric values; the next template counts characters, for
     * text values.
     */
    public static final String ERROR_INVALID_COLUMN_VALUE_LENGTH = "The %s defined in %s at line %s has a value for %s (%s) that exceeds the maximum allowable length of %s digits.";
    public static final String ERROR_INVALID_COLUMN_VALUE_TEXT_LENGTH = "The %s defined in %s at line %s has a value for %s (%s) that exceeds the maximum allowable length of %s characters.";
    public static final String ERROR_INVALID_COLUMN_VALUE_MIN = "The %s defined in %s at line %s has a value for %s (%s) that is smaller than the minimum allowable value of %s.";
}
