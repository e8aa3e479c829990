package com.mitebex.apex.services.userimport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Reads a user upload file: comma-separated values, a cell in double quotes may hold commas and
 * doubled quotes. An optional first line "Version,1.1" names the file format (1.2 when absent);
 * the next line holds the column titles, every further non-blank line one user.
 */
public class ImportFileReader {

    /** The versions of the file format. */
    public enum VersionNumber {
        VERSION_1_1("1.1"), VERSION_1_2("1.2");

        private final String text;

        VersionNumber(String text) {
            this.text = text;
        }

        static VersionNumber fromText(String text) {
            for (VersionNumber version : values()) {
                if (version.text.equals(text)) {
                    return version;
                }
            }
            return null;
        }
    }

    /** A row whose number of cells is not the number of columns. */
    public static class InvalidColumnCountException extends Exception implements ImportFileException {
        private static final long serialVersionUID = 1L;

        public InvalidColumnCountException(String message) {
            super(message);
        }
    }

    private final BufferedReader reader;
    private final VersionNumber versionNumber;
    private final String versionText;
    private final List<String> columnNames;
    private List<ImportHeader> headers;
    /**
     * Counts physical lines, including the version and title lines, so a cell that spans lines
     * advances it by more than one.
     */
    private int currentLineNumber;

    public ImportFileReader(InputStream content) throws IOException {
        this.reader = new BufferedReader(new InputStreamReader(content, StandardCharsets.UTF_8));
        List<String> first = readLine();
        // A line counts as the version line only when it has at least two cells and the first is
        // "version" in any case. Cells are not trimmed, so "Version, 1.1" names the unknown
        // version " 1.1".
        if (first != null && first.size() > 1 && "version".equalsIgnoreCase(first.get(0))) {
            this.versionText = first.get(1);
            // An unknown version leaves versionNumber null but keeps its text for the error
            // message.
            this.versionNumber = VersionNumber.fromText(versionText);
            first = readLine();
        } else {
            this.versionText = VersionNumber.VERSION_1_2.text;
            this.versionNumber = VersionNumber.VERSION_1_2;
        }
        // An empty file yields no columns.
        this.columnNames = first == null ? new ArrayList<>() : first;
    }

    /** The file's format version, null when the file names one this reader does not know. */
    public VersionNumber getVersionNumber() {
        return versionNumber;
    }

    String getVersionText() {
        return versionText;
    }

    /** The column titles of the file, in order. */
    List<String> getColumnNames() {
        return columnNames;
    }

    /** The headers that the cells of each row are read into, one per column. */
    void setHeaders(List<ImportHeader> headers) {
        this.headers = headers;
    }

    /** The line number of the row read last. */
    public int getCurrentLineNumber() {
        return currentLineNumber;
    }

    /**
     * Reads the next row, blank lines skipped; null at the end of the file.
     *
     * @throws InvalidColumnCountException when the row has not one cell per column
     */
    public ImportEntryMap readNextEntry() throws IOException, InvalidColumnCountException {
        List<String> cells;
        // Skips lines holding a single blank cell. A line of only commas is a row of empty cells
        // and gets checked.
        do {
            cells = readLine();
            if (cells == null) {
                return null;
            }
        } while (cells.size() == 1 && cells.get(0).trim().isEmpty());

        // The headers must have been set through setHeaders first, which validateFileStructure
        // does.
        if (cells.size() != headers.size()) {
            throw new InvalidColumnCountException("Line " + currentLineNumber + " has " + cells.size()
                    + " values for " + headers.size() + " columns");
        }
        ImportEntryMap entry = new ImportEntryMap();
        for (int i = 0; i < cells.size(); i++) {
            // A cell that is empty after trimming becomes null, including a quoted blank.
            String cell = cells.get(i).trim();
            entry.put(headers.get(i), cell.isEmpty() ? null : cell);
        }
        return entry;
    }

    public void close() {
        IOUtils.closeQuietly(reader);
    }

    /** The cells of the next line (a quoted cell may run over line ends); null at the end. */
    private List<String> readLine() throws IOException {
        String line = reader.readLine();
        if (line == null) {
            return null;
        }
        currentLineNumber++;
        List<String> cells = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        // A quote toggles quoting anywhere in a cell, not only at its start: a"b,c"d reads as the
        // single cell ab,cd.
        for (int i = 0; ; i++) {
            if (i == line.length()) {
                if (!quoted) {
                    break;
                }
                // Inside quotes the cell continues on the next line, joined by "\n". An unclosed
                // quote at the end of the file ends the cell there.
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                currentLineNumber++;
                cell.append('\n');
                i = -1;
                continue;
            }
            char c = line.charAt(i);
            if (quoted) {
                // Inside quotes a doubled quote is one literal quote: x,"a,b","""" gives x, then
                // a,b, then a single ".
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    cell.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    cell.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                cells.add(cell.toString());
                cell.setLength(0);
            } else {
                cell.append(c);
            }
        }
        cells.add(cell.toString());
        return cells;
    }
}
