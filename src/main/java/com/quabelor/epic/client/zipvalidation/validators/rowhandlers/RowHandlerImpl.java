package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.mitebex.foundation.utility.EmailValidator;
import com.mitebex.foundation.utility.LineTokenizer;
import com.quabelor.epic.client.zipvalidation.schema.ColumnIndex;
import com.quabelor.epic.client.zipvalidation.schema.CsvIndexes;
import com.quabelor.epic.client.zipvalidation.schema.XmLists;
import com.quabelor.epic.client.zipvalidation.validators.ErrorList;
import com.quabelor.epic.serialization.CSVFileSchema;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * An object of this class provides services to CSV row handlers, which
 * are responsible for managing each CSV file. 
 * <p> 
 * This class provides mechanisms to validate content of the columns in a row of a file.
 * Before calling the check methods, the calling object needs to set the fields 
 * <code>csvFileName</code>, <code>csvEntryDescription</code> with the name and description of 
 * the entry being validated. 
 * <p>
 * The procedure to use this class in a class extending {@link RowHandlerImpl} is as
 * follows.
 * 1) During the validation of Object XYZ, the corresponding CSV file contains a field
 * with some identifier for XYZ. The program needs to identify that field and to retrieve 
 * its value (which we will call KEY below) for every entry. In the batch CSV file, the 
 * retrieval can be done by row and column index. 
 * 2) Create a ColumnIndex object and add every KEY value in it, using the method
 * {@link #addColumnToIndex}
 * 3) Each file that refers to XYZ needs to include a reference to the identifier higlighted
 * in 1). For a corresponding field, call {@link #checkColumnIsInIndex}.
 *
 */
public abstract class RowHandlerImpl implements RowHandler {	
	/**
	 * Length limits, counted in characters, used by the subclass checks.
	 */
	protected static final int MAX_KEY_LENGTH = 250;
	protected static final int MAX_NAME_LENGTH = 100;
	protected static final int MAX_PIN_LENGTH = 100;
	protected static final int MAX_LIST_LENGTH = 2000;	
	protected static final int MAX_SCHEDULE_LENGTH = 255;
	protected static final int MAX_NUMBER_LENGTH = 38;
	protected static final int MAX_PHONE_EXTENSION_LENGTH = 10;
	protected static final int MAX_AREA_CODE_LENGTH = 10;
	protected static final int MAX_PHONE_NUMBER_LENGTH = 30;
	protected static final int MAX_MAIL_CODE_LENGTH = 10;
	protected static final int MAX_MEMBER_SUBTYPE_LENGTH = 30;
	protected static final int MAX_DESCRIPTION_LENGTH = 200;
	
	public static final String NONE_VALUE = "<<<NONE>>>";
	
	protected String csvFileName = null;
	protected String csvEntryDescription = null;
	private List<String> columnHeadersList = null;

	@Override
	public String getCsvFileName() {
		return csvFileName;
	}	

	/**
	 * Validates one row of the CSV file
	 * 
	 * @param columns
	 * @param lineNum
	 */
	abstract protected void doProcessRow(String[] columns, final int lineNum);
	
	/**
	 * Checks the key, ownership and action columns that every row handler shares; the allowed
	 * ownership and action values are shown in the errors.
	 */
	void doProcessStandardColumns(String[] columns, final int lineNum) {
		checkColumnIsNotNull(columns, "EXTERNAL_KEY", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "EXTERNAL_KEY", lineNum, MAX_KEY_LENGTH );
		
		checkColumnIsNotNull(columns, "IS_EXTERNALLY_OWNED", lineNum);
		checkColumnIsInList(XmLists.getBooleanValues(), columns, "IS_EXTERNALLY_OWNED", lineNum, true);
		
		checkColumnIsNotNull(columns, "ACTION", lineNum);
		checkColumnIsInList(XmLists.getActionValues(), columns, "ACTION", lineNum, true);		
	}

	/**
	 * Validates one row of the CSV file
	 * 
	 * @param line
	 * @param lineNum
	 */
	@Override
	public void processDataRow(final String line, final int lineNum) {
		try {
			// Parsing a data row: each data row should have the same number
			// of columns as the headers row, so retrieve expected number of columns
			String[] columns = new LineTokenizer().getTokens(line) ;
			// A wrong column count is reported but the row is still validated, so every later
			// error on that line refers to the same positional columns.
			if (columns.length != columnHeadersList.size()) {
				ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.INVALID_CONTENT,
					String.format("The %s defined in %s at line %s does not have the correct number of columns. Expected %d but found %s.",
					csvEntryDescription, csvFileName, lineNum, columnHeadersList.size(), columns.length));
			}
		
			// Any exception thrown by a check, such as a bad integer or a short row, is reported
			// as one content error for this line, and later lines are still processed.
			doProcessRow(columns, lineNum);
		} catch(Exception e) {
			ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.INVALID_CONTENT,
				String.format("An exception occurred while validating %s at line %s. Exception is: %s.",
				csvFileName, lineNum, e));
		}
	}
	
	protected CsvIndexes getIndexes() {
		return CsvIndexes.INSTANCE;
	}
	/**
	 * Processes the row of a CSV file that contains the column headers.
	 * After calling this method, the other methods of this class can be called,
	 * so they can use the collection <code>columnHeadersList</code>.
	 * 
	 * @param line String with the headers of the current CSV file
	 */
	@Override
	public void processHeaderRow(final String line) {
		// Headers are upper-cased here and lookups upper-case the requested name, so column
		// matching ignores case in both the file and the caller.
		columnHeadersList = Arrays.asList(new LineTokenizer().getTokens(line.toUpperCase()));
	}
	
	/**
	 * Retrieves the value of a column in a row being processed
	 * 
	 * @param columns Array of column values in the current row
	 * @param columnName
	 * @return the column value, or null if the column is not in the headers
	 */
	protected String getColumnValueByName(final String[] columns, final String columnName) {
		// processHeaderRow must run before any data row, since all column lookups depend on the
		// header list it builds.
		if (columnHeadersList == null) {
			throw new IllegalStateException("columnHeadersList has not been initialized");
		}
		if (csvFileName == null || csvFileName.equals("")) {
			throw new IllegalArgumentException("csvFileName is empty");
		}
		// Rejects a missing column name; the message names csvFileName even though the column name
		// is what failed.
		if (columnName == null || columnName.equals("")) {
			throw new IllegalArgumentException("csvFileName is empty");
		}
		final String lowercaseCsvFileName = csvFileName.toLowerCase();
		// The file name is lower-cased for this lookup, so the mixed-case names set by subclasses,
		// such as "DS_SITES.CSV", still match.
		if (!CSVFileSchema.getValidHeaderMap().containsKey(lowercaseCsvFileName)) {
			throw new IllegalArgumentException("unknown csvFileName " + csvFileName);
		}	
		// Each data row should have the same number of columns as the headers row
		int columnOffset = columnHeadersList.indexOf(columnName.toUpperCase());
		// A row shorter than the headers list makes this index throw; processDataRow has already
		// reported the column-count mismatch and its catch turns the exception into a second
		// error. Returning null for an unknown column lets every check below skip columns this
		// file does not have.
		return (columnOffset == -1) ? null : columns[columnOffset];
	}
	
	/**
	 * Checks that the value of a column is not empty
	 *  
	 * @param columns Array of column values in the current row
	 * @param columnName
	 * @param lineNum Current row number
	 */
	protected void checkColumnIsNotNull(final String[] columns, final String columnName, final int lineNum) {
		String columnValue = getColumnValueByName(columns, columnName);
		// A column missing from the headers yields null and is not reported; only a present but
		// empty value counts as missing.
		if (columnValue != null && StringUtils.isEmpty(columnValue)) {
			ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.MISSING_CONTENT,
				String.format("The %s defined in %s at line %s does not provide a value for %s.",
				csvEntryDescription, csvFileName, lineNum, columnName));
		}
	}
	
	/**
	 * Checks that the value of a column is empty
	 *  
	 * @param columns Array of column values in the current row
	 * @param columnName
	 * @param lineNum Current row number
	 */
	protected void checkColumnIsNull(final String[] columns, final String columnName, final int lineNum) {
		String columnValue = getColumnValueByName(columns, columnName);
		if (columnValue != null && !StringUtils.isEmpty(columnValue)) {
			ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.INVALID_CONTENT,
				String.format("The %s defined in %s at line %s should not provide a value for %s.",
				csvEntryDescription, csvFileName, lineNum, columnName));
		}
	}

	/**
	 * Checks that the value of a column is numeric.
	 *  
	 * @param columns
	 * @param columnName
	 * @param lineNum
	 */
	protected void checkColumnIsNumeric(final String[] columns, final String columnName, final int lineNum) {
		String columnValue = getColumnValueByName(columns, columnName);
		// StringUtils.isNumeric accepts only digits, so "-5", "1.5" and "+3" are all rejected,
		// while an empty value passes.
		if (!StringUtils.isEmpty(columnValue) && !StringUtils.isNumeric(columnValue)) {
			ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.INVALID_FORMAT,
				String.format("The %s defined in %s at line %s has a value for %s (%s) that is not allowed. Provide a numeric value.",
				csvEntryDescription, csvFileName, lineNum, columnName, columnValue));
		}
	}

	protected void checkColumnIsEmailAddress(final String[] columns, final String columnName, final int lineNum) {
		String columnValue = getColumnValueByName(columns, columnName);
		if (!StringUtils.isEmpty(columnValue) && !EmailValidator.isValid(columnValue)) {
			ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.INVALID_FORMAT,
				String.format("The %s defined in %s at line %s has a value for %s (%s) that is not a valid email address.",
				csvEntryDescription, csvFileName, lineNum, columnName, columnValue));
		}		
	}

	/**
	 * Voice numbers allow one optional leading plus followed by digits, parentheses, dots, commas,
	 * spaces and hyphens; extensions also allow # and * but not a plus.
	 */
	public static final String VOICE_PHONE_NUMBER_REGEX = "[+]?[0-9\\(\\)., -]+";
	public static final String PHONE_EXTENSION_NUMBER_REGEX = "[0-9\\(\\)., #\\*-]+";
	private static final Pattern VOICE_PHONE_NUMBER_PATTERN = Pattern.compile(VOICE_PHONE_NUMBER_REGEX);
	private static final Pattern PHONE_EXTENSION_NUMBER_PATTERN = Pattern.compile(PHONE_EXTENSION_NUMBER_REGEX);
	
	protected void checkColumnIsVoicePhoneNumber(final String[] columns, final String columnName, final int lineNum) {
		String columnValue = getColumnValueByName(columns, columnName);
		if (!StringUtils.isEmpty(columnValue) && !VOICE_PHONE_NUMBER_PATTERN.matcher(columnValue).matches()) {
			ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.INVALID_FORMAT,
				String.format("The %s defined in %s at line %s has a value for %s (%s) that is not a valid voice phone number.",
				csvEntryDescription, csvFileName, lineNum, columnName, columnValue));
		}		
	}

	protected void checkColumnIsExtensionNumber(final String[] columns, final String columnName, final int lineNum) {
		String columnValue = getColumnValueByName(columns, columnName);
		if (!StringUtils.isEmpty(columnValue) && !PHONE_EXTENSION_NUMBER_PATTERN.matcher(columnValue).matches()) {
			ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.INVALID_FORMAT,
				String.format("The %s defined in %s at line %s has a value for %s (%s) that is not a valid voice phone extension number.",
				csvEntryDescription, csvFileName, lineNum, columnName, columnValue));
		}		
	}
	
	protected void checkColumnIsWithinMaxLength(final String[] columns, final String columnName, final int lineNum, final int maxLength) {
		String columnValue = getColumnValueByName(columns, columnName);
		if (!StringUtils.isEmpty(columnValue) && columnValue.length() > maxLength) {
			ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.INVALID_FORMAT,
				String.format("The %s defined in %s at line %s has a value for %s (%s) that exceeds the maximum allowable length of %s digits.",
				csvEntryDescription, csvFileName, lineNum, columnName, columnValue, maxLength));
		}
	}

	protected void checkColumnIsWithinMaxTextLength(final String[] columns, final String columnName,
			final int lineNum, final int maxLength) {
		String columnValue = getColumnValueByName(columns, columnName);
		if (!StringUtils.isEmpty(columnValue) && columnValue.length() > maxLength) {
			ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.INVALID_FORMAT,
				String.format("The %s defined in %s at line %s has a value for %s (%s) that exceeds the maximum allowable length of %s characters.",
				csvEntryDescription, csvFileName, lineNum, columnName, columnValue, maxLength));
		}
	}
	
	protected void checkColumnIsNotLessThanMinValue(final String[] columns, final String columnName, final int lineNum, final int minValue) {
		String columnValue = getColumnValueByName(columns, columnName);
		// A non-integer or out-of-range value makes parseInt throw; the error for the whole row is
		// then reported by processDataRow. Call checkColumnIsNumeric first to get a specific
		// message.
		if (!StringUtils.isEmpty(columnValue) && Integer.parseInt(columnValue) < minValue) {
			ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.INVALID_CONTENT,
				String.format("The %s defined in %s at line %s has a value for %s (%s) that is smaller than the minimum allowable value of %s.",
				csvEntryDescription, csvFileName, lineNum, columnName, columnValue, minValue));
		}
	}
	
	/**
	 * Checks that the value of a column is one of the strings in a list.
	 * 
	 * @param allowedValues
	 * @param columns Array of column values in the current row
	 * @param columnName
	 * @param lineNum Current row number
	 * @param showValues True if one wants the allowed values to appear in the error message
	 */
	protected void checkColumnIsInList(final List<String> allowedValues, final String[] columns, final String columnName, final int lineNum, final boolean showValues) {
		String columnValue = getColumnValueByName(columns, columnName);
		if (!StringUtils.isEmpty(columnValue)) {
			// Only the value is lower-cased, so allowedValues must hold lower-case entries or no
			// value can ever match.
			if (!allowedValues.contains(columnValue.toLowerCase())) {
				String errorMessage = String.format("The %s defined in %s at line %s has a value for %s (%s) that is not allowed.",
					csvEntryDescription, csvFileName, lineNum, columnName, columnValue);
				if (showValues) {
					// Allowed values are shown upper-cased by getListAsString, for example
					// "true,false" is shown as "TRUE,FALSE".
					errorMessage += String.format(" Use one of %s.", getListAsString(allowedValues, ","));
				}
				ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.INVALID_OPTION, errorMessage);
			}
		}
	}		
	
	/**
	 * Checks a column of a row that has a list of values separated by a comma
	 *  against a list of values that are not allowed.
	 *  
	 * @param restrictedValues
	 * @param columns
	 * @param columnName
	 * @param lineNum
	 */
	protected void checkListColumnAgainstExcludedList(final List<String> restrictedValues, final String[] columns, final String columnName, final int lineNum) {
		String columnValue = getColumnValueByName(columns, columnName);
		if (!StringUtils.isEmpty(columnValue)) {
			// Sub-values are not trimmed, so "a, b" checks " b" with its leading space; empty
			// values between commas are also checked.
			String[] subTokens = columnValue.split(",");
			for (final String subToken : subTokens) {
				if (restrictedValues.contains(subToken.toLowerCase())) {
					ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.INVALID_OPTION,
						String.format("The %s defined in %s at line %s has a value for %s (%s) that is not allowed.",
						csvEntryDescription, csvFileName, lineNum, columnName, subToken));
				}
			}
		}
	}		
	
	public String getListAsString(final List<String> strings, final String separator) {
		final StringBuilder sb = new StringBuilder();
		String sep = "";
		for (final String s : strings) {
			sb.append(sep).append(s);
			sep = separator;
		}
		// The whole joined string is upper-cased, so the separator is upper-cased too.
		return sb.toString().toUpperCase();
	}
		
	/**
	 * Adds the value of a column to the column index passed to it.
	 * 
	 * @param columnIndex
	 * @param columns
	 * @param columnName
	 * @param lineNum
	 */
	protected void addColumnToIndex(final ColumnIndex columnIndex, final String[] columns, final String columnName, final int lineNum) {
		String columnValue = getColumnValueByName(columns, columnName);
		checkAddColumnValueToIndex(columnIndex, columnValue, columnName, lineNum);
	}		
	
	/**
	 * Checks if the combination of the value of two columns is in the column index
	 * passed to this method and adds it if it's not. The composite value is made of two sub-values
	 * separated by a '|' (pipe) character.
	 * 
	 * @param columnIndex
	 * @param columns
	 * @param columnName1
	 * @param columnName2
	 * @param lineNum
	 */
	protected void addCompositeColumnToIndex(final ColumnIndex columnIndex, final String[] columns, final String columnName1, final String columnName2, final int lineNum) {
		String columnValue1 = getColumnValueByName(columns, columnName1);
		String columnValue2 = getColumnValueByName(columns, columnName2);
		// Missing columns appear as "null" inside the key, for example "k1|null", and a non-empty
		// composite is never skipped, so two rows that both lack the columns are reported as
		// duplicates.
		checkAddColumnValueToIndex(columnIndex, columnValue1 + "|" + columnValue2, columnName1 + "|" + columnName2, lineNum);
	}		

	/**
	 * Checks if a value is in the column index passed to this method and adds it if it's not.
	 * A value that is already in the index is reported as a duplicate.
	 *
	 * @param columnIndex
	 * @param columnValue
	 * @param columnName
	 * @param lineNum
	 */
	protected void checkAddColumnValueToIndex(final ColumnIndex columnIndex, final String columnValue, final String columnName, final int lineNum) {
		if (columnIndex == null) {
			throw new NullPointerException("ColumnIndex for column " + columnName + " is null");
		}
		
		// Empty values are neither indexed nor reported, so rows without a key never collide with
		// each other.
		if (!StringUtils.isEmpty(columnValue)) {
			boolean duplicateFound = columnIndex.containsValue(columnValue);
			// The first occurrence stays in the index, so each later repeat is reported against
			// its own line.
			if (duplicateFound) {
				reportDuplicate(columnValue, columnName, lineNum);
			} else {
				columnIndex.addToIndex(columnValue);
			}
		}
	}		

	private void reportDuplicate(final String columnValue, final String columnName, final int lineNum) {
		ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.DUPLICATE_VALUE,
			String.format("The %s defined in %s at line %s has a value for %s (%s) that is used in a previous entry.",
			csvEntryDescription, csvFileName, lineNum, columnName, columnValue));
	}

	
	/**
	 * Checks a column against the index containing values for the column to which it's linked.
	 * 
	 * @param columnIndex
	 * @param columns
	 * @param columnName
	 * @param lineNum
	 */
	protected void checkColumnIsInIndex(final ColumnIndex columnIndex, final String[] columns, final String columnName, final int lineNum) {
		// If the columnIndex does not exist, then there is no check to do
		if (columnIndex == null) { 
			// A null index means the referenced file was not loaded, so references to it are not
			// checked.
			return;
		}
		final String columnValue = getColumnValueByName(columns, columnName);
		if (!StringUtils.isEmpty(columnValue)) {
			if (!columnIndex.containsValue(columnValue)) {
				ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.INVALID_REFERENCE,
						String.format("The %s defined in %s at line %s has a value for %s (%s) that does not match any value of the %s column in the %s file.",
								csvEntryDescription, csvFileName, lineNum, columnName, columnValue,
								columnIndex.getCsvColumnName(), columnIndex.getCsvFileName()));
			}
		}
	}		
		
	/**
	 * Checks a column against the index containing values for the column to which it's linked.
	 * Considers that the column contains a list of entries separated by a comma.
	 * 
	 * @param columnIndex
	 * @param columns
	 * @param columnName
	 * @param lineNum
	 */
	protected void checkListColumnIsInIndex(final ColumnIndex columnIndex, final String[] columns, final String columnName, final int lineNum) {
		// If the columnIndex does not exist, then there is no check to do
		if (columnIndex == null) { 
			return;
		}
		String columnValue = getColumnValueByName(columns, columnName);
		if (!StringUtils.isEmpty(columnValue)) {
			String[] subTokens = columnValue.split(",");
			for (final String subToken : subTokens) {
				// Each comma-separated reference is checked separately, and each unmatched one
				// gets its own error on the same line.
				if (!columnIndex.containsValue(subToken)) {
					ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.INVALID_REFERENCE,
							String.format("The %s defined in %s at line %s has a value for %s (%s) that does not match any value of the %s column in the %s file.",
									csvEntryDescription, csvFileName, lineNum, columnName, subToken,
									columnIndex.getCsvColumnName(), columnIndex.getCsvFileName()));
				}
			}
		}
	}
		
	/**
	 * Checks that none of the comma-separated values of a column is already in the given index.
	 * 
	 * @param columnIndex
	 * @param columns
	 * @param columnName
	 * @param lineNum
	 */
	protected void checkColumnIsNotIndex(final ColumnIndex columnIndex, final String[] columns, final String columnName, final int lineNum) {
		// If the columnIndex does not exist, then there is no check to do
		if (columnIndex == null) { 
			return;
		}
		String columnValue = getColumnValueByName(columns, columnName);
		if (!StringUtils.isEmpty(columnValue)) {
			String[] subTokens = columnValue.split(",");
			for (final String subToken : subTokens) {
				// Unlike checkListColumnIsInIndex, a match here is the error: each sub-value must
				// be absent from the other file's index.
				if (columnIndex.containsValue(subToken)) {
					ErrorList.INSTANCE.addError(csvFileName, lineNum, ErrorList.Category.INVALID_REFERENCE,
							String.format("The %s defined in %s at line %s has a value for %s (%s) that is already used in the %s column of an entry in the %s file.",
									csvEntryDescription, csvFileName, lineNum, columnName, subToken,
									columnIndex.getCsvColumnName(), columnIndex.getCsvFileName()));
				}
			}
		}
	}		

	/**
	 * Checks to see if the value of a column is the NONE keyword (case-insensitive)
	 * 
	 * @param columns
	 * @param columnName
	 * @return true if the column value equals {@link #NONE_VALUE}
	 */
	protected boolean hasNoneValue(final String[] columns, final String columnName) {
		String columnValue = getColumnValueByName(columns, columnName);
		// equalsIgnoreCase returns false for null, so a column missing from the headers never
		// counts as NONE.
		return (NONE_VALUE.equalsIgnoreCase(columnValue) );
	}
	
}
