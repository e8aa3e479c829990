/*
 * Validates rows of the team membership CSV. This file has no EXTERNAL_KEY column, so unlike the
 * other handlers here it does not call doProcessStandardColumns. processHeaderRow lets the base
 * class read the header, then registers two composite indexes in the shared holder: team with
 * member key, and team with sequence number. doProcessRow fills both indexes and looks TEAM_KEY up
 * in the teams index. It looks MEMBER_KEY up in an index chosen by MEMBER_TYPE and, for devices,
 * by MEMBER_SUB_TYPE, so those source files must be processed first.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.epic.client.zipvalidation.schema.ColumnIndex;
import com.quabelor.epic.client.zipvalidation.schema.XmLists;

public class TeamMembershipsRowHandler extends RowHandlerImpl {

	/**
	 * Used only to warn when a device sub-type has no index to check MEMBER_KEY against.
	 */
	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(RowHandlerImpl.class);

	public TeamMembershipsRowHandler() {
		this.csvFileName = "DS_TEAM_MEMBERSHIPS.CSV";
		this.csvEntryDescription = "Team Membership";
		// No external key on this object
	}

	@Override
	public void processHeaderRow(final String line) {
		super.processHeaderRow(line);

		getIndexes().setTeamMembershipsTeamKeyMemberKeyIndex(
				new ColumnIndex(this.csvFileName, "TEAM_KEY|MEMBER_KEY"));

		getIndexes().setTeamMembershipsTeamKeyMemberSequenceNumberIndex(new ColumnIndex(this.csvFileName,
				"TEAM_KEY|MEMBER_SEQUENCE_NUMBER"));
	}

	@Override
	public void doProcessRow(final String[] columns, final int lineNum) {
		// Note that there is no external key column on this CSV
		checkColumnIsNotNull(columns, "TEAM_KEY", lineNum);
		// The teams index is set up and filled only by TeamsRowHandler, so team rows must be
		// handled before membership rows for this lookup to find them.
		checkColumnIsInIndex(getIndexes().getTeamsExtKeyIndex(), columns, "TEAM_KEY", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "TEAM_KEY", lineNum, MAX_KEY_LENGTH);

		checkColumnIsNotNull(columns, "MEMBER_KEY", lineNum);
		// Records the TEAM_KEY and MEMBER_KEY pair, for example T1 with U7, so the same member
		// listed twice under one team gives the same composite entry.
		addCompositeColumnToIndex(getIndexes().getTeamMembershipsTeamKeyMemberKeyIndex(), columns, "TEAM_KEY",
				"MEMBER_KEY", lineNum);
		checkColumnIsWithinMaxTextLength(columns, "MEMBER_KEY", lineNum, MAX_KEY_LENGTH);

		checkColumnIsNotNull(columns, "MEMBER_TYPE", lineNum);
		checkColumnIsInList(XmLists.getTeamMembershipMemberTypes(), columns, "MEMBER_TYPE", lineNum, true);
		// The value is compared case-insensitively below, so 'Person' and 'PERSON' both send
		// MEMBER_KEY to the users index. A type that matches none of group, team, person or device
		// gets no MEMBER_KEY reference check here.
		final String memberType = getColumnValueByName(columns, "MEMBER_TYPE");

		// check for correct index to check against
		if ("group".equalsIgnoreCase(memberType)) {
			// Group
			checkColumnIsInIndex(getIndexes().getGroupsExtKeyIndex(), columns, "MEMBER_KEY", lineNum);
		} else if ("team".equalsIgnoreCase(memberType)) {
			// Team
			checkColumnIsInIndex(getIndexes().getTeamsExtKeyIndex(), columns, "MEMBER_KEY", lineNum);
		} else if ("person".equalsIgnoreCase(memberType)) {
			// Person
			checkColumnIsInIndex(getIndexes().getUsersExtKeyIndex(), columns, "MEMBER_KEY", lineNum);
		} else if ("device".equalsIgnoreCase(memberType)) {
			// Various devices, or fail
			// First ensure the MEMBER_SUB_TYPE column is valid. We need this to help
			// figure out the right device index to check against
			checkColumnIsNotNull(columns, "MEMBER_SUB_TYPE", lineNum);
			// The sub-type picks the device index. For example, MEMBER_TYPE 'device' with
			// MEMBER_SUB_TYPE 'VOICE_IVR' checks MEMBER_KEY against the voice IVR device keys.
			checkColumnIsInList(XmLists.getTeamMembershipMemberSubTypes(), columns, "MEMBER_SUB_TYPE", lineNum, true);
			final String memberSubType = getColumnValueByName(columns, "MEMBER_SUB_TYPE");

			// now check device against the correct index
			if ("email".equalsIgnoreCase(memberSubType)) {
				// Email device
				checkColumnIsInIndex(getIndexes().getEmailDevicesExternalKeyIndex(), columns, "MEMBER_KEY", lineNum);
			} else if ("voice".equalsIgnoreCase(memberSubType)) {
				// Voice device
				checkColumnIsInIndex(getIndexes().getVoiceDevicesExternalKeyIndex(), columns, "MEMBER_KEY", lineNum);
			} else if ("voice_ivr".equalsIgnoreCase(memberSubType)) {
				// Voice_IVR device
				checkColumnIsInIndex(getIndexes().getVoiceIVRDevicesExternalKeyIndex(), columns, "MEMBER_KEY", lineNum);
			} else if ("text_phone".equalsIgnoreCase(memberSubType)) {
				// TextPhone device
				checkColumnIsInIndex(getIndexes().getTextPhoneDevicesExternalKeyIndex(), columns, "MEMBER_KEY", lineNum);
			} else if ("fax".equalsIgnoreCase(memberSubType)) {
				// Fax device
				checkColumnIsInIndex(getIndexes().getFaxDevicesExternalKeyIndex(), columns, "MEMBER_KEY", lineNum);
			} else if ("text_pager".equalsIgnoreCase(memberSubType)) {
				// TextPager device
				checkColumnIsInIndex(getIndexes().getTextPagerDevicesExternalKeyIndex(), columns, "MEMBER_KEY", lineNum);
			} else {
				// A sub-type outside the six handled words only produces a logged warning naming
				// the file, line and key. It goes through LOGGER, not through the check methods
				// used for the other cases.
				final String memberKey = getColumnValueByName(columns, "MEMBER_KEY");
				final String message = String
						.format("The Team membership defined in %s at line %s uses a value of MEMBER_KEY (%s) that cannot be verified. There is no index for the MEMBER_SUB_TYPE (%s)",
								"DS_TEAM_MEMBERSHIPS.CSV", lineNum, memberKey, memberSubType);
				LOGGER.warn(message);
			}
		}

		// Runs for every row, not just device rows, so a person or group row that fills
		// MEMBER_SUB_TYPE still has its length checked.
		checkColumnIsWithinMaxTextLength(columns, "MEMBER_SUB_TYPE", lineNum, MAX_MEMBER_SUBTYPE_LENGTH);

		checkColumnIsNotNull(columns, "MEMBER_SEQUENCE_NUMBER", lineNum);
		checkColumnIsNumeric(columns, "MEMBER_SEQUENCE_NUMBER", lineNum);
		// Pairs TEAM_KEY with the sequence number, for example T1 with 3, so two members of one
		// team given the same number map to the same entry.
		addCompositeColumnToIndex(getIndexes().getTeamMembershipsTeamKeyMemberSequenceNumberIndex(), columns, "TEAM_KEY",
				"MEMBER_SEQUENCE_NUMBER", lineNum);

		checkColumnIsWithinMaxLength(columns, "MEMBER_SEQUENCE_NUMBER", lineNum, MAX_NUMBER_LENGTH);

		checkColumnIsNotNull(columns, "IS_EXTERNALLY_OWNED", lineNum);
		checkColumnIsInList(XmLists.getBooleanValues(), columns, "IS_EXTERNALLY_OWNED", lineNum, true);

		checkColumnIsNotNull(columns, "ACTION", lineNum);
		checkColumnIsInList(XmLists.getActionValues(), columns, "ACTION", lineNum, true);

	}

}
