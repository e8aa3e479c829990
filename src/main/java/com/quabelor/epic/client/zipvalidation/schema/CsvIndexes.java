/*
 * Keeps one process-wide set of ColumnIndex slots, reached through the single enum constant
 * INSTANCE. Every slot starts null and stays null until its setter installs an index. Its getter
 * then hands back that same object, so values added through it by one caller are seen by every
 * later caller. Nothing here fills, clears or checks the slots, so the setters must run before any
 * code dereferences a getter's result. Setting a slot a second time replaces the earlier index and
 * all the values it had collected.
 */
package com.quabelor.epic.client.zipvalidation.schema;

public enum CsvIndexes {
	/**
	 * As the only enum constant, INSTANCE is created once when the enum class is initialised, and
	 * every reference to it reaches the same fields below.
	 */
	INSTANCE;
	/**
	 * Each of the 31 fields is an independent slot with its own getter and setter, and none is
	 * derived from another. The explicit null initialisers only restate the default for object
	 * fields.
	 */
	private ColumnIndex sitesExtKeyIndex = null;
	private ColumnIndex sitesSiteNameIndex = null;
	private ColumnIndex usersExtKeyIndex = null;
	private ColumnIndex usersUserIdIndex = null;
	private ColumnIndex usersRecordedNameIndex = null;
	private ColumnIndex usersWebLoginIndex = null;
	private ColumnIndex usersPhoneLoginIndex = null;
	private ColumnIndex userCustomValuesExtKeyIndex = null;
	/**
	 * This slot holds a single ColumnIndex of strings, like every other slot, so any combination
	 * of columns that its name suggests must be encoded by the caller as one string.
	 */
	private ColumnIndex userJoinAttributesUserExtKeyAttributeExtKeyIndex = null;
	private ColumnIndex personSupervisorsUserExtKeyIndex = null;
	private ColumnIndex groupsExtKeyIndex = null;
	private ColumnIndex groupsGroupNameIndex = null;
	private ColumnIndex teamsExtKeyIndex = null;
	private ColumnIndex teamsGroupKeySubTargetNameIndex = null;
	private ColumnIndex teamMembershipsTeamKeyMemberKeyIndex = null;
	private ColumnIndex teamMembershipsTeamKeyMemberSequenceNumberIndex = null;
	/**
	 * Device slots come in pairs for each device kind. Each member of a pair is set and read on
	 * its own, so one may hold an index while the other is still null.
	 */
	private ColumnIndex emailDevicesExternalKeyIndex = null;
	private ColumnIndex emailDevicesUserKeyDeviceNameIndex = null;
	private ColumnIndex textPagerDevicesExternalKeyIndex = null;
	private ColumnIndex textPagerDevicesUserKeyDeviceNameIndex = null;
	private ColumnIndex textPhoneDevicesExternalKeyIndex = null;
	private ColumnIndex textPhoneDevicesUserKeyDeviceNameIndex = null;
	private ColumnIndex faxDevicesExternalKeyIndex = null;
	private ColumnIndex faxDevicesUserKeyDeviceNameIndex = null;
	private ColumnIndex voiceDevicesExternalKeyIndex = null;
	private ColumnIndex voiceDevicesUserKeyDeviceNameIndex = null;
	private ColumnIndex voiceIVRDevicesExternalKeyIndex = null;
	private ColumnIndex voiceIVRDevicesUserKeyDeviceNameIndex = null;
	private ColumnIndex eventDomainPredicateExternalKeyIndex = null;
	private ColumnIndex eventDomainPredicateEventDomainKeyPredicateNameIndex = null;
	private ColumnIndex predicateJoinValuesPredicateExternalKeyPredicateValueIndex = null;

	/**
	 * Returns the stored reference itself, or null if setSitesExtKeyIndex has not run; a caller
	 * that goes straight on to containsValue would then get a NullPointerException.
	 */
	public ColumnIndex getSitesExtKeyIndex() {
		return sitesExtKeyIndex;
	}

	public ColumnIndex getSitesSiteNameIndex() {
		return sitesSiteNameIndex;
	}

	public ColumnIndex getUsersExtKeyIndex() {
		return usersExtKeyIndex;
	}

	public ColumnIndex getUsersUserIdIndex() {
		return usersUserIdIndex;
	}

	public ColumnIndex getUserCustomValuesExtKeyIndex() {
		return userCustomValuesExtKeyIndex;
	}

	public ColumnIndex getPersonSupervisorsUserExtKeyIndex() {
		return personSupervisorsUserExtKeyIndex;
	}

	public ColumnIndex getGroupsExtKeyIndex() {
		return groupsExtKeyIndex;
	}

	public ColumnIndex getGroupsGroupNameIndex() {
		return groupsGroupNameIndex;
	}

	public ColumnIndex getTeamsExtKeyIndex() {
		return teamsExtKeyIndex;
	}

	public ColumnIndex getTeamsGroupKeySubTargetNameIndex() {
		return teamsGroupKeySubTargetNameIndex;
	}

	public ColumnIndex getTeamMembershipsTeamKeyMemberKeyIndex() {
		return teamMembershipsTeamKeyMemberKeyIndex;
	}

	public ColumnIndex getTeamMembershipsTeamKeyMemberSequenceNumberIndex() {
		return teamMembershipsTeamKeyMemberSequenceNumberIndex;
	}

	/**
	 * Stores the given index as is, with no check that its file or column names match this slot.
	 * Passing null empties the slot again.
	 */
	public void setSitesExtKeyIndex(ColumnIndex sitesExtKeyIndex) {
		this.sitesExtKeyIndex = sitesExtKeyIndex;
	}

	public void setSitesSiteNameIndex(ColumnIndex sitesSiteNameIndex) {
		this.sitesSiteNameIndex = sitesSiteNameIndex;
	}

	/**
	 * Replacing this slot after values have been added hides those values from
	 * getUsersExtKeyIndex, so a lookup against the new index reports them as absent.
	 */
	public void setUsersExtKeyIndex(ColumnIndex usersExtKeyIndex) {
		this.usersExtKeyIndex = usersExtKeyIndex;
	}

	public void setUsersUserIdIndex(ColumnIndex usersUserIdIndex) {
		this.usersUserIdIndex = usersUserIdIndex;
	}

	public void setUserCustomValuesExtKeyIndex(ColumnIndex userCustomValuesExtKeyIndex) {
		this.userCustomValuesExtKeyIndex = userCustomValuesExtKeyIndex;
	}

	public void setPersonSupervisorsUserExtKeyIndex(ColumnIndex personSupervisorsUserExtKeyIndex) {
		this.personSupervisorsUserExtKeyIndex = personSupervisorsUserExtKeyIndex;
	}

	public void setGroupsExtKeyIndex(ColumnIndex groupsExtKeyIndex) {
		this.groupsExtKeyIndex = groupsExtKeyIndex;
	}

	public void setGroupsGroupNameIndex(ColumnIndex groupsGroupNameIndex) {
		this.groupsGroupNameIndex = groupsGroupNameIndex;
	}

	public void setTeamsExtKeyIndex(ColumnIndex teamsExtKeyIndex) {
		this.teamsExtKeyIndex = teamsExtKeyIndex;
	}

	public void setTeamsGroupKeySubTargetNameIndex(ColumnIndex teamsGroupKeySubTargetNameIndex) {
		this.teamsGroupKeySubTargetNameIndex = teamsGroupKeySubTargetNameIndex;
	}

	/**
	 * Whether lookups through this slot ignore case is decided by the caseInsensitive flag of the
	 * ColumnIndex passed in, not here. An index built with true treats "T1" and "t1" as the same
	 * entry.
	 */
	public void setTeamMembershipsTeamKeyMemberKeyIndex(ColumnIndex teamMembershipsTeamKeyMemberKeyIndex) {
		this.teamMembershipsTeamKeyMemberKeyIndex = teamMembershipsTeamKeyMemberKeyIndex;
	}

	public void setTeamMembershipsTeamKeyMemberSequenceNumberIndex(ColumnIndex teamMembershipsTeamKeyMemberSequenceNumberIndex) {
		this.teamMembershipsTeamKeyMemberSequenceNumberIndex = teamMembershipsTeamKeyMemberSequenceNumberIndex;
	}

	/**
	 * The accessors from here on follow the same pattern as those above: a plain read or write of
	 * one field, with no lazy creation. A getter never builds a missing index.
	 */
	public ColumnIndex getEmailDevicesExternalKeyIndex() {
		return emailDevicesExternalKeyIndex;
	}

	public void setEmailDevicesExternalKeyIndex(ColumnIndex emailDevicesExternalKeyIndex) {
		this.emailDevicesExternalKeyIndex = emailDevicesExternalKeyIndex;
	}

	public ColumnIndex getEmailDevicesUserKeyDeviceNameIndex() {
		return emailDevicesUserKeyDeviceNameIndex;
	}

	public void setEmailDevicesUserKeyDeviceNameIndex(
			ColumnIndex emailDevicesUserKeyDeviceNameIndex) {
		this.emailDevicesUserKeyDeviceNameIndex = emailDevicesUserKeyDeviceNameIndex;
	}

	public ColumnIndex getTextPagerDevicesExternalKeyIndex() {
		return textPagerDevicesExternalKeyIndex;
	}

	public void setTextPagerDevicesExternalKeyIndex(
			ColumnIndex textPagerDevicesExternalKeyIndex) {
		this.textPagerDevicesExternalKeyIndex = textPagerDevicesExternalKeyIndex;
	}

	public ColumnIndex getTextPagerDevicesUserKeyDeviceNameIndex() {
		return textPagerDevicesUserKeyDeviceNameIndex;
	}

	public void setTextPagerDevicesUserKeyDeviceNameIndex(
			ColumnIndex textPagerDevicesUserKeyDeviceNameIndex) {
		this.textPagerDevicesUserKeyDeviceNameIndex = textPagerDevicesUserKeyDeviceNameIndex;
	}

	public ColumnIndex getVoiceDevicesExternalKeyIndex() {
		return voiceDevicesExternalKeyIndex;
	}

	public void setVoiceDevicesExternalKeyIndex(ColumnIndex voiceDevicesExternalKeyIndex) {
		this.voiceDevicesExternalKeyIndex = voiceDevicesExternalKeyIndex;
	}

	public ColumnIndex getVoiceDevicesUserKeyDeviceNameIndex() {
		return voiceDevicesUserKeyDeviceNameIndex;
	}

	public void setVoiceDevicesUserKeyDeviceNameIndex(
			ColumnIndex voiceDevicesUserKeyDeviceNameIndex) {
		this.voiceDevicesUserKeyDeviceNameIndex = voiceDevicesUserKeyDeviceNameIndex;
	}

	/**
	 * Each getter and setter pair touches only its own field, so setting one device kind's slot
	 * leaves every other slot unchanged.
	 */
	public ColumnIndex getVoiceIVRDevicesExternalKeyIndex() {
		return voiceIVRDevicesExternalKeyIndex;
	}

	public void setVoiceIVRDevicesExternalKeyIndex(ColumnIndex voiceIVRDevicesExternalKeyIndex) {
		this.voiceIVRDevicesExternalKeyIndex = voiceIVRDevicesExternalKeyIndex;
	}

	public ColumnIndex getVoiceIVRDevicesUserKeyDeviceNameIndex() {
		return voiceIVRDevicesUserKeyDeviceNameIndex;
	}

	public void setVoiceIVRDevicesUserKeyDeviceNameIndex(
			ColumnIndex voiceIVRDevicesUserKeyDeviceNameIndex) {
		this.voiceIVRDevicesUserKeyDeviceNameIndex = voiceIVRDevicesUserKeyDeviceNameIndex;
	}

	public ColumnIndex getTextPhoneDevicesExternalKeyIndex() {
		return textPhoneDevicesExternalKeyIndex;
	}

	public void setTextPhoneDevicesExternalKeyIndex(
			ColumnIndex textPhoneDevicesExternalKeyIndex) {
		this.textPhoneDevicesExternalKeyIndex = textPhoneDevicesExternalKeyIndex;
	}

	public ColumnIndex getTextPhoneDevicesUserKeyDeviceNameIndex() {
		return textPhoneDevicesUserKeyDeviceNameIndex;
	}

	public void setTextPhoneDevicesUserKeyDeviceNameIndex(
			ColumnIndex textPhoneDevicesUserKeyDeviceNameIndex) {
		this.textPhoneDevicesUserKeyDeviceNameIndex = textPhoneDevicesUserKeyDeviceNameIndex;
	}

	public ColumnIndex getFaxDevicesExternalKeyIndex() {
		return faxDevicesExternalKeyIndex;
	}

	public void setFaxDevicesExternalKeyIndex(
			ColumnIndex faxDevicesExternalKeyIndex) {
		this.faxDevicesExternalKeyIndex = faxDevicesExternalKeyIndex;
	}

	public ColumnIndex getFaxDevicesUserKeyDeviceNameIndex() {
		return faxDevicesUserKeyDeviceNameIndex;
	}

	public void setFaxDevicesUserKeyDeviceNameIndex(
			ColumnIndex faxDevicesUserKeyDeviceNameIndex) {
		this.faxDevicesUserKeyDeviceNameIndex = faxDevicesUserKeyDeviceNameIndex;
	}

	/**
	 * These three getters sit apart from the other users accessors but read the same kind of
	 * independent slot; the order in which members are declared has no effect on behaviour.
	 */
	public ColumnIndex getUsersRecordedNameIndex() {
		return usersRecordedNameIndex;
	}

	public ColumnIndex getUsersWebLoginIndex() {
		return usersWebLoginIndex;
	}

	public ColumnIndex getUsersPhoneLoginIndex() {
		return usersPhoneLoginIndex;
	}

	public void setUsersRecordedNameIndex(ColumnIndex usersRecordedNameIndex) {
		this.usersRecordedNameIndex = usersRecordedNameIndex;
	}

	public void setUsersWebLoginIndex(ColumnIndex usersWebLoginIndex) {
		this.usersWebLoginIndex = usersWebLoginIndex;
	}

	public void setUsersPhoneLoginIndex(ColumnIndex usersPhoneLoginIndex) {
		this.usersPhoneLoginIndex = usersPhoneLoginIndex;
	}

	/**
	 * Returns null until setUserJoinAttributesUserExtKeyAttributeExtKeyIndex has been called, like
	 * every other getter here.
	 */
	public ColumnIndex getUserJoinAttributesUserExtKeyAttributeExtKeyIndex() {
		return userJoinAttributesUserExtKeyAttributeExtKeyIndex;
	}

	public void setUserJoinAttributesUserExtKeyAttributeExtKeyIndex(
			ColumnIndex userJoinAttributesUserExtKeyAttributeExtKeyIndex) {
		this.userJoinAttributesUserExtKeyAttributeExtKeyIndex = userJoinAttributesUserExtKeyAttributeExtKeyIndex;
	}

	public ColumnIndex getEventDomainPredicateExternalKeyIndex() {
		return eventDomainPredicateExternalKeyIndex;
	}

	public void setEventDomainPredicateExternalKeyIndex(ColumnIndex eventDomainPredicateExternalKeyIndex) {
		this.eventDomainPredicateExternalKeyIndex = eventDomainPredicateExternalKeyIndex;
	}

	public ColumnIndex getEventDomainPredicateEventDomainKeyPredicateNameIndex() {
		return eventDomainPredicateEventDomainKeyPredicateNameIndex;
	}

	public void setEventDomainPredicateEventDomainKeyPredicateNameIndex(
			ColumnIndex eventDomainPredicateEventDomainKeyPredicateNameIndex) {
		this.eventDomainPredicateEventDomainKeyPredicateNameIndex = eventDomainPredicateEventDomainKeyPredicateNameIndex;
	}

	/**
	 * This is the last slot in the enum; its getter returns whatever the matching setter below
	 * last stored, or null.
	 */
	public ColumnIndex getPredicateJoinValuesPredicateExternalKeyPredicateValueIndex() {
		return predicateJoinValuesPredicateExternalKeyPredicateValueIndex;
	}

	/**
	 * The parameter's name differs from the field it fills, but the assignment still writes
	 * predicateJoinValuesPredicateExternalKeyPredicateValueIndex, which is the field the getter
	 * above returns.
	 */
	public void setPredicateJoinValuesPredicateExternalKeyPredicateValueIndex(
			ColumnIndex predicateValuesPredicateExternalKeyPredicateValueIndex) {
		this.predicateJoinValuesPredicateExternalKeyPredicateValueIndex = predicateValuesPredicateExternalKeyPredicateValueIndex;
	}
}
