/*
 * Validates sites CSV rows: the header row fixes column positions and replaces the shared site key
 * and name indexes, then each data row indexes its key and name and checks required fields,
 * allowed values and lengths, adding problems to the shared error list.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.schema.ColumnIndex;
import com.quabelor.epic.client.zipvalidation.schema.XmLists;

public class SitesRowHandler extends RowHandlerImpl {

	/**
	 * Set before any check, since column lookups throw when the file name is empty or unknown to
	 * the schema.
	 */
	public SitesRowHandler() {
		csvFileName = "DS_SITES.CSV";
		csvEntryDescription = "Site";
	}
	
	@Override
	public void processHeaderRow(String line) {
		// Runs first so lookups have headers; new indexes drop values from any earlier sites file.
		super.processHeaderRow(line);
		// Create the site key and site name indexes
		getIndexes().setSitesExtKeyIndex(new ColumnIndex(csvFileName, "EXTERNAL_KEY"));
		getIndexes().setSitesSiteNameIndex(new ColumnIndex(csvFileName, "SITENAME", true));
	}

	@Override
	public void doProcessRow(final String[] columns, final int lineNum) {
		// Check that the key is unique
		addColumnToIndex(getIndexes().getSitesExtKeyIndex(), columns, "EXTERNAL_KEY", lineNum);

		doProcessStandardColumns(columns, lineNum);

		checkColumnIsNotNull(columns, "SITENAME", lineNum);
		// A repeated name is reported as a duplicate; an empty one is skipped here.
		addColumnToIndex(getIndexes().getSitesSiteNameIndex(), columns, "SITENAME", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "SITENAME", lineNum, MAX_NAME_LENGTH);

		checkColumnIsNotNull(columns, "SITE_STATUS", lineNum);
		checkColumnIsInList(XmLists.getStatusValues(), columns, "SITE_STATUS", lineNum, true);

		checkColumnIsNotNull(columns, "SITE_LANGUAGE", lineNum);
		// false keeps allowed values out of the error message.
		checkColumnIsInList(XmLists.getLanguages(), columns, "SITE_LANGUAGE", lineNum, false);

		checkColumnIsNotNull(columns, "SITE_TIMEZONE", lineNum);
		checkColumnIsInList(XmLists.getTimeZones(), columns, "SITE_TIMEZONE", lineNum, false);

		checkColumnIsWithinMaxTextLength(columns, "SITE_ADDRESS_01", lineNum, MAX_NAME_LENGTH);
		checkColumnIsWithinMaxTextLength(columns, "SITE_ADDRESS_02", lineNum, MAX_NAME_LENGTH);
		checkColumnIsWithinMaxTextLength(columns, "SITE_CITY", lineNum, MAX_NAME_LENGTH);

		checkColumnIsNotNull(columns, "SITE_COUNTRY", lineNum);
		checkColumnIsInList(XmLists.getCountries(), columns, "SITE_COUNTRY", lineNum, false);
				
		checkColumnIsWithinMaxTextLength(columns, "SITE_REGION_NAME", lineNum, MAX_NAME_LENGTH);
		checkColumnIsWithinMaxTextLength(columns, "SITE_MAIL_CODE", lineNum, MAX_MAIL_CODE_LENGTH);
	}
	
}
