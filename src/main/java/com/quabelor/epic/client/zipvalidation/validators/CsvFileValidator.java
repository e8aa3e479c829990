/*
 * Checks one CSV entry of a ZIP archive against the column schema and passes its rows to a
 * per-file row handler. validate first looks the entry name up in the schema header map and then
 * picks the handler whose CSV file name matches. It treats the first line as the header, compares
 * its columns with the schema's required and optional columns, and then feeds each non-blank later
 * line to the handler. Problems are recorded in the shared ErrorList singleton instead of being
 * thrown. The caller owns the ZipFile and must keep it open; the same handler instances are reused
 * for every entry this validator checks.
 */
package com.quabelor.epic.client.zipvalidation.validators;

import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.LineTokenizer;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.EmailDevicesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.EventDomainPredicatesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.FaxDevicesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.GroupsRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.PersonSupervisorsRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.PredicateJoinValuesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.RowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.SitesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.TeamMembershipsRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.TeamsRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.TextPagerDevicesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.TextPhoneDevicesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.UserCustomValuesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.UserJoinAttributesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.UsersRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.VoiceDevicesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.VoiceIVRDevicesRowHandler;
import com.quabelor.epic.serialization.CSVFileSchema;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang.StringUtils;

public class CsvFileValidator {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(CsvFileValidator.class);

    private final ZipFile zipFile;

    /**
     * One handler per known CSV file; getRowHandlerFor selects among them by comparing each
     * handler's getCsvFileName with the entry name, ignoring case.
     */
    private final RowHandler[] rowHandlers = new RowHandler[] {
            new SitesRowHandler(), new UsersRowHandler(), new UserJoinAttributesRowHandler(), new UserCustomValuesRowHandler(), new PersonSupervisorsRowHandler(), new GroupsRowHandler(),
            new TeamsRowHandler(), new TeamMembershipsRowHandler(), new EmailDevicesRowHandler(), new TextPagerDevicesRowHandler(), new TextPhoneDevicesRowHandler(), new FaxDevicesRowHandler(),
            new VoiceDevicesRowHandler(), new VoiceIVRDevicesRowHandler(), new EventDomainPredicatesRowHandler(), new PredicateJoinValuesRowHandler()
    };

    public CsvFileValidator(ZipFile zipFile) {
        this.zipFile = zipFile;
    }

    public void validate(ZipEntry zipEntry) throws IOException {

        // The entry name is lowercased before lookup, so "Users.CSV" and "users.csv" find the same
        // key; names not in the map are reported in the else branch at the bottom.
        if (CSVFileSchema.getValidHeaderMap().containsKey(zipEntry.getName().toLowerCase())) {
            LOGGER.info(String.format(UserMessages.VALIDATING_CSV_FILE, zipEntry.getName()));

            // A name the schema knows but no handler claims is a programming error, so it throws;
            // IllegalStateException is unchecked, so it passes any catch that only handles
            // IOException.
            RowHandler rowHandler = getRowHandlerFor(zipEntry);
            if (rowHandler == null) {
                throw new IllegalStateException("Could not find validator for " + zipEntry.getName());
            }

            // Closing the reader closes the entry's stream but not the ZipFile; no charset is
            // given, so the platform default decodes the bytes.
            try (InputStreamReader isr = new InputStreamReader(zipFile.getInputStream(zipEntry));
                    BufferedReader bufferedReader = new BufferedReader(isr)) {

                String line = bufferedReader.readLine();
                int lineNum = 1;
                // A zero-byte entry (readLine returns null) and a blank first line both count as a
                // missing header, and no data rows are read.
                if (StringUtils.isEmpty(line)) {
                    ErrorList.INSTANCE.addError(zipEntry.getName(), lineNum, ErrorList.Category.MISSING_CONTENT, String.format(UserMessages.ERROR_CSV_FILE_MISSING_HEADER_ROW, zipEntry.getName()));
                } else {

                    // The upper-cased name only labels error messages; checkHeaderColumns
                    // lowercases it again for the schema lookup.
                    checkHeaderColumns(line, zipEntry.getName().toUpperCase());
                    // Header problems are only recorded, so the handler still sees the header and
                    // every data row after a bad header.
                    rowHandler.processHeaderRow(line);

                    lineNum++;
                    int entryCount = 0;
                    while ((line = bufferedReader.readLine()) != null) {
                        if (!StringUtils.isEmpty(line)) {
                            rowHandler.processDataRow(line, lineNum);
                            entryCount++;
                        }

                        lineNum++;
                    }

                    // The singular message is chosen only for exactly one entry; zero uses the
                    // plural form.
                    if (entryCount == 1) {
                        LOGGER.info(String.format(UserMessages.PROCESSED_ONE_CSV_ENTRY));
                    } else {
                        LOGGER.info(String.format(UserMessages.PROCESSED_CSV_ENTRIES, entryCount));
                    }
                }
            }
        } else {
            // Reported against the archive name with no line number, since the entry itself is
            // never read.
            ErrorList.INSTANCE.addError(zipFile.getName(), null, ErrorList.Category.INVALID_CONTENT, String.format(UserMessages.ERROR_ZIP_UNRECOGNIZED_ENTRY, zipFile.getName(), zipEntry.getName()));
        }
    }

    /**
     * The loop does not stop at a match, so if two handlers claimed the same name the later one in
     * the array would win; returns null when none matches.
     */
    private RowHandler getRowHandlerFor(ZipEntry zipEntry) {
        RowHandler result = null;
        for (RowHandler r : rowHandlers) {
            if (r.getCsvFileName().equalsIgnoreCase(zipEntry.getName())) {
                result = r;
            }
        }
        return result;
    }

    private void checkHeaderColumns(String headerLine, String csvFileName) {
        List<CSVFileSchema.ColumnSchema> allColumns = CSVFileSchema.getValidHeaderMap().get(csvFileName.toLowerCase());

        // A missing or empty column list means the schema cannot judge the header, so this throws
        // instead of recording an error.
        if (allColumns == null || allColumns.size() <= 0) {
            throw new IllegalArgumentException("Missing column information for " + csvFileName);
        } else {

            // Required columns start as false and are set to true when seen in the header;
            // optional columns only need to be recognised.
            Map<String, Boolean> foundColumnsMap = new HashMap<>();
            List<String> optionalColumns = new ArrayList<>();
            for (CSVFileSchema.ColumnSchema column : allColumns) {
                if (column.isRequired()) {
                    foundColumnsMap.put(column.getColumnName(), false);
                } else {
                    optionalColumns.add(column.getColumnName());
                }
            }

            String[] actualCsvColumns = new LineTokenizer().getTokens(headerLine);

            for (String actualCsvColumn : actualCsvColumns) {
                // Header tokens are lowercased before lookup, so they are matched against schema
                // column names in lowercase form.
                String csvColumn = actualCsvColumn.toLowerCase();

                // A required column repeated in the header just sets true again and raises no
                // error.
                if (foundColumnsMap.containsKey(csvColumn)) {
                    foundColumnsMap.put(csvColumn, true);
                } else if (!optionalColumns.contains(csvColumn)) {
                    ErrorList.INSTANCE.addError(csvFileName, 1, ErrorList.Category.INVALID_CONTENT, String.format(UserMessages.ERROR_CSV_FILE_UNRECOGNIZED_COLUMN, csvFileName, actualCsvColumn));
                }
            }

            // Missing-column errors come out in HashMap order, not schema order.
            for (String foundColumn : foundColumnsMap.keySet()) {
                if (!foundColumnsMap.get(foundColumn)) {
                    ErrorList.INSTANCE.addError(csvFileName, 1, ErrorList.Category.MISSING_CONTENT, String.format(UserMessages.ERROR_CSV_FILE_MISSING_COLUMN, csvFileName, foundColumn.toUpperCase()));
                }
            }
        }
    }

}
