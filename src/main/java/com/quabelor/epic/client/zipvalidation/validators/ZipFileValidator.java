/*
 * Validates a ZIP archive of CSV files and reports the result. The archive must hold a
 * manifest.xml entry, whose Manifest tells CSVFileSchema which CSV entries apply. Each entry found
 * is checked by one CsvFileValidator sharing the open ZipFile; entries that are absent are logged
 * if optional and recorded as errors otherwise. All errors go into the ErrorList singleton, which
 * validate reports and counts afterwards; nothing shown clears it, so errors from earlier calls in
 * the same JVM are counted too.
 */
package com.quabelor.epic.client.zipvalidation.validators;

import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.epic.serialization.CSVFileSchema;
import com.quabelor.epic.serialization.Manifest;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileValidator {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(ZipFileValidator.class);

    /**
     * Validates the ZIP file at the given path and reports any errors found.
     * 
     * @param zipFilePath
     *            path of the ZIP file to validate
     * @return true if no validation errors were recorded
     */
    public boolean validate(String zipFilePath) {
        // The checks must run first so that the report and the count include their errors.
        validateZipFile(zipFilePath);
        ErrorList.INSTANCE.reportErrors();
        return ErrorList.INSTANCE.errorCount() == 0;
    }

    private void validateZipFile(String filename) {

        long startTime = (new Date()).getTime();

        // Try-with-resources closes the archive on every path; IOExceptions from opening or
        // reading are caught below, but unchecked exceptions from CsvFileValidator are not.
        try (ZipFile zipFile = new ZipFile(filename)) {

            LOGGER.info(String.format(UserMessages.VALIDATING_ZIP_FILE, filename));

            CsvFileValidator csvFileValidator = new CsvFileValidator(zipFile);

            // Find the Manifest file
            ZipEntry manifestEntry = findZipEntryIgnoreCase(zipFile, "manifest.xml");
            // Without a manifest the list of expected CSV files cannot be built, so validation
            // stops here and skips the elapsed-time message.
            if (manifestEntry == null) {
                ErrorList.INSTANCE.addError(filename, null, ErrorList.Category.MISSING_FILE, String.format(UserMessages.ERROR_ZIP_ENTRY_NOT_FOUND, zipFile.getName(), "manifest.xml"));
                LOGGER.info("The error report file is available at logs/error.csv");
                return;
            }

            Manifest manifest = new Manifest(zipFile.getInputStream(manifestEntry));

            // Loop through each of the schema entries and check that the entry exists in the zip file
            for (String schemaEntryName : CSVFileSchema.getValidCSVFiles(manifest)) {

                // Matching ignores case, and each lookup rescans every entry in the archive.
                ZipEntry zipEntry = findZipEntryIgnoreCase(zipFile, schemaEntryName);
                if (zipEntry != null) {
                    csvFileValidator.validate(zipEntry);
                } else {
                    // A missing optional file is only logged and adds no error.
                    if (CSVFileSchema.isCSVFileOptional(schemaEntryName)) {
                        LOGGER.info("Did not find " + schemaEntryName + ". Continuing validation.");
                    } else {
                        ErrorList.INSTANCE.addError(filename, null, ErrorList.Category.MISSING_FILE, String.format(UserMessages.ERROR_ZIP_ENTRY_NOT_FOUND, zipFile.getName(), schemaEntryName.toUpperCase()));
                    }
                }
            }

            // Milliseconds are divided by 1000 as a float and rounded to two places, for example
            // 1234 ms gives "1.23".
            String elapsedTimeSeconds = String.format("%.2f", ((float) ((new Date()).getTime() - startTime) / 1000));
            LOGGER.info(String.format(UserMessages.FINISHED_VALIDATING_ZIP_FILE, filename, elapsedTimeSeconds));
            LOGGER.info("The error report file is available at logs/error.csv");

        } catch (IOException e) {
            LOGGER.error("Exception while validating zip file: ", e);
            ErrorList.INSTANCE.addError(filename, null, ErrorList.Category.ZIP_FILE_ERROR, UserMessages.ERROR_ZIP_FILE_ERROR);

            LOGGER.info("The error report file is available at logs/error.csv");
        }
    }

    /**
     * Returns the first entry, in the archive's order, whose name equals entryName ignoring case,
     * or null when none does.
     */
    private ZipEntry findZipEntryIgnoreCase(ZipFile zipFile, String entryName) {

        ZipEntry result = null;

        Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
        while (zipEntries.hasMoreElements()) {
            ZipEntry zipEntry = zipEntries.nextElement();
            if (zipEntry.getName().equalsIgnoreCase(entryName)) {
                result = zipEntry;
                break;
            }
        }

        return result;
    }
}
