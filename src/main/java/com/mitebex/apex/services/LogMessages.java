package com.mitebex.apex.services;

/**
 * Log and error messages of the services, formatted with their arguments ({0}, {1}, ...).
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages
{
	APPLE_PUSH_DISABLED("Apple push disabled: {0}, {1}"),
	APPLE_PUSH_FEEDBACK("Apple push feedback: {0}, {1}"),
	APPLE_PUSH_NOT_DISABLED("Apple push not disabled: {0}, {1}"),
	DELINK_NON_EXISTENT_NOTIFICATION("Delink non existent notification: {0}"),
	EVENT_RECEIVED("Event received: {0}, {1}, {2}, {3}, {4}"),
	EVENT_TEAMS("Event teams: {0}"),
	EXCEEDING_ERROR_RATE("Exceeding error rate: {0}, {1}"),
	FAILURE_IMPORTING_INTEGRATION("Failure importing integration"),
	FOUND_NOTIFICAION_VIA_TOKEN("Found notification {0} via token {1}"),
	GENERIC_RESPONSES_DOMAIN_MISSING_FOR_ORG("Generic responses domain missing for org: {0}"),
	IMPORT_JOB_CANNOT_ADD_RESTRICTED_ROLE("Import job: cannot add restricted role: {0}"),
	IMPORT_JOB_CANNOT_REMOVE_LAST_DEFAULT("Import job: cannot remove last default"),
	IMPORT_JOB_DELETE_INEXISTENT_USER("Import job: delete inexistent user"),
	IMPORT_JOB_DELETE_LAST_COMPANY_ADMIN("Import job: delete last company admin"),
	IMPORT_JOB_DELETE_LAST_SUPERVISOR_FOR_GROUP("Import job: delete last supervisor for group"),
	IMPORT_JOB_DELETE_LAST_SUPER_ADMIN("Import job: delete last super admin"),
	IMPORT_JOB_DELETE_SUBSCRIPTION_OWNER("Import job: delete subscription owner: {0}"),
	IMPORT_JOB_DELETE_SUBSCRIPTION_OWNER_MORE("Import job: delete subscription owner more: {0}"),
	IMPORT_JOB_INVALID_BOOLEAN("Import job: invalid boolean"),
	IMPORT_JOB_INVALID_FLOAT("Import job: invalid float"),
	IMPORT_JOB_INVALID_INTEGER("Import job: invalid integer"),
	IMPORT_JOB_INVALID_LANGUAGE("Import job: invalid language: {0}"),
	IMPORT_JOB_INVALID_LIST_ITEM("Import job: invalid list item"),
	IMPORT_JOB_INVALID_OPERATION("Import job: invalid operation"),
	IMPORT_JOB_INVALID_STRING_LENGTH("Import job: invalid string length: {0}, {1}"),
	IMPORT_JOB_INVALID_TIMEZONE("Import job: invalid timezone: {0}"),
	IMPORT_JOB_MISSING_CUSTOM_VALUE("Import job: missing custom value"),
	IMPORT_JOB_MISSING_EMAIL("Import job: missing email"),
	IMPORT_JOB_MISSING_LANGUAGE("Import job: missing language"),
	IMPORT_JOB_MISSING_ROLE("Import job: missing role"),
	IMPORT_JOB_MISSING_SITE("Import job: missing site"),
	IMPORT_JOB_MISSING_TIMEZONE("Import job: missing timezone"),
	IMPORT_JOB_MISSING_VALUE("Import job: missing value"),
	IMPORT_JOB_NEED_OPERATION_AND_USERID("Import job: need operation and userid"),
	IMPORT_JOB_NEW_USER_MUST_HAVE_ROLE("Import job: new user must have role"),
	IMPORT_JOB_OUT_OF_RANGE_FLOAT("Import job: out of range float"),
	IMPORT_JOB_OUT_OF_RANGE_INTEGER("Import job: out of range integer"),
	IMPORT_JOB_PASSWORD_TOO_LONG("Import job: password too long: {0}"),
	IMPORT_JOB_PROCESSED("Import job: processed: {0}, {1}"),
	IMPORT_JOB_PROCESSING_ERR("Import job: processing err: {0}, {1}, {2}"),
	IMPORT_JOB_PROCESSING_ERR_SUP("Import job: processing err sup: {0}, {1}, {2}"),
	IMPORT_JOB_PROCESSING_ROW("Import job: processing row: {0}, {1}, {2}"),
	IMPORT_JOB_PROCESSING_ROW_SUP("Import job: processing row sup: {0}, {1}, {2}, {3}"),
	IMPORT_JOB_ROLE_DOES_NOT_EXIST("Import job: role does not exist: {0}"),
	IMPORT_JOB_ROLE_VALUE_TOO_LONG("Import job: role value too long: {0}"),
	IMPORT_JOB_SITE_DOES_NOT_EXIST("Import job: site does not exist: {0}"),
	IMPORT_JOB_SUPERVISOR_MISSING_PERMISSIONS("Import job: supervisor missing permissions"),
	IMPORT_JOB_UNAUTH_ASSIGN_ROLE("Import job: unauth assign role: {0}"),
	IMPORT_JOB_UNAUTH_REMOVE_ROLE("Import job: unauth remove role: {0}"),
	IMPORT_JOB_USERNAME_DUPLICATED("Import job: username duplicated: {0}"),
	IMPORT_JOB_USERNAME_GROUP_DUPLICATED("Import job: username group duplicated: {0}"),
	IMPORT_JOB_USERNAME_WITH_RESERVED_CHARACTER("Import job: username with reserved character: {0}"),
	IMPORT_JOB_VALUE_TOO_LONG("Import job: value too long: {0}"),
	IMPORT_JOB_V_1_1_NO_NEW_USERS("Version 1.1 import files cannot add new users"),
	IMPORT_JOB_WEB_LOGIN_DUPLICATED("Import job: web login duplicated: {0}"),
	INTEGRATION_IMPORT_VERSION("Integration import version"),
	INTEGRATION_IMPORT_VERSION_NOT_SUPPORTED("Integration import version not supported"),
	INVALID_CONT_SET("Invalid content set"),
	INVALID_DETYPE("Invalid device type"),
	INVALID_PERF_NOTF("Invalid performance notification"),
	INVALID_SCRIPT_SET("Invalid script set"),
	INVALID_SCRIPT_SET_1("Invalid script set 1"),
	JOB_FILE_NULL("Job file null: {0}"),
	LINK_NON_RECIPIENTS("Link non recipients"),
	MISSING_TARGET_NOTIFICATION("Missing target notification: {0}"),
	NOTIFICATION_ALREADY_DELINKED("Notification already delinked: {0}"),
	NOTIFICATION_ALREADY_OWNED("Notification already owned: {0}, {1}"),
	NOTIFICATION_EVENT_TARGET_INVALID("Notification event target invalid: {0}"),
	NO_RES("No source notification with id {0}"),
	NO_ROOM_TO_REQUEUE("No room to requeue: {0}, {1}"),
	POPULATED_RECIPIENTS("Populated recipients: {0}"),
	POPULATE_RESOLUTION_SRC_RECIPIENTS("Populate resolution src recipients"),
	POPULATE_RESOLUTION_SRC_RECIPIENTS_WITH_TYPE("Populate resolution src recipients with type: {0}"),
	PROCESS_IMPORT_DATA_ERROR_USER_QUOTA_EXCEEDED("Process import data error user quota exceeded"),
	PROCESS_IMPORT_DATA_ROW_ERROR("Process import data row error"),
	RECIPIENT_NOT_FOUND("Recipient not found: {0}"),
	RECIPIENT_NOT_FOUND_BY_UUID("Recipient not found by uuid: {0}"),
	REPLACEMENT_CIRCULAR_REFERENCE("Replacement circular reference: {0}"),
	REQUEUE_NOTIFICATION("Requeue notification: {0}"),
	SAVE_TOKEN("Save token: {0}, {1}"),
	SEND_REB_ERROR_RESPONSE_FAILURE("Sending the error response message failed"),
	SEND_REB_PASSWORD_RESET_FAILURE("Sending the password reset message failed"),
	SEND_REB_VALIDATION_FAILURE("Sending the device validation message failed"),
	SUBSCRIPTION_PROCESSING_COMPLETE("Subscription processing complete: {0}, {1}, {2}"),
	UNABLE_TO_ASSOCIATE_SIMPLE_RESPONSE("Unable to associate simple response: {0}, {1}"),
	UNABLE_TO_MATCH_TEMPLATE("Unable to match template: {0}"),
	UNABLE_TO_RETRIEVE_NOTIFICATION("Unable to retrieve notification: {0}, {1}"),
	UNKNOWN_DETYPE("Unknown device type: {0}");

	private final String message;

	LogMessages(String message)
	{
		this.message = message;
	}

	@Override
	public String getLogMessage()
	{
		return message;
	}
}
