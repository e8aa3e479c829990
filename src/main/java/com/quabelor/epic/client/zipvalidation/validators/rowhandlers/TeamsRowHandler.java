/*
 * Validates rows of the teams CSV and builds the team key index that team membership rows are
 * checked against. processHeaderRow registers an EXTERNAL_KEY index and a composite index of
 * GROUP_KEY with SUB_TARGET_NAME. doProcessRow adds each row to both indexes and requires
 * GROUP_KEY to name a group already in the groups index.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.quabelor.epic.client.zipvalidation.schema.ColumnIndex;
import com.quabelor.epic.client.zipvalidation.schema.XmLists;

public class TeamsRowHandler extends RowHandlerImpl {

	public TeamsRowHandler() {
		this.csvFileName = "DS_TEAMS.CSV";
		this.csvEntryDescription = "Team";
	}

	@Override
	public void processHeaderRow(final String line) {
		super.processHeaderRow(line);

		getIndexes().setTeamsExtKeyIndex(new ColumnIndex(this.csvFileName, "EXTERNAL_KEY"));
		getIndexes()
				.setTeamsGroupKeySubTargetNameIndex(new ColumnIndex(this.csvFileName, "GROUP_KEY-SUB_TARGET_NAME", true));
	}

	@Override
	public void doProcessRow(final String[] columns, final int lineNum) {
		addColumnToIndex(getIndexes().getTeamsExtKeyIndex(), columns, "EXTERNAL_KEY", lineNum);
		doProcessStandardColumns(columns, lineNum);

		checkColumnIsNotNull(columns, "GROUP_KEY", lineNum);
		// The groups index must already be filled by the time team rows are read, or valid group
		// keys will not be found.
		checkColumnIsInIndex(getIndexes().getGroupsExtKeyIndex(), columns, "GROUP_KEY", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "GROUP_KEY", lineNum, MAX_KEY_LENGTH);

		checkColumnIsNotNull(columns, "SUB_TARGET_NAME", lineNum);
		// Records, for example, group G1 with sub-target Day Shift, so two teams of one group that
		// share a name give the same composite entry.
		addCompositeColumnToIndex(getIndexes().getTeamsGroupKeySubTargetNameIndex(), // get index
				columns, // these columns
				"GROUP_KEY", // and these columns
				"SUB_TARGET_NAME", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "SUB_TARGET_NAME", lineNum, MAX_NAME_LENGTH);

		checkColumnIsWithinMaxTextLength(columns, "DESCRIPTION", lineNum, MAX_DESCRIPTION_LENGTH);

		checkColumnIsNotNull(columns, "USE_DEFAULT_DEVICES", lineNum);
		checkColumnIsInList(XmLists.getBooleanValues(), columns, "USE_DEFAULT_DEVICES", lineNum, true);
		
		checkColumnIsNotNull(columns, "ESCALATION_SCHEDULE", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "ESCALATION_SCHEDULE", lineNum, MAX_SCHEDULE_LENGTH);
		
		checkColumnIsNotNull(columns, "IS_ROUND_ROBIN", lineNum);
 		checkColumnIsInList(XmLists.getBooleanValues(), columns, "IS_ROUND_ROBIN", lineNum, true);

	}

}
