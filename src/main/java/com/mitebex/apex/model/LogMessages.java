/*
 * Holds the fixed message templates for the model layer as constants of an enum that implements
 * the foundation logging LogMessages interface. The enum's constructor builds each constant once
 * and stores its template through a private setter, and callers read it back through
 * getLogMessage. Templates mark arguments with zero-based indexed placeholders such as {0} and
 * {1}. The constant never fills these in, so whatever code formats the text must pass its
 * arguments in that index order. The only state is each constant's template string, which is
 * assigned once when the enum class initializes.
 */
package com.mitebex.apex.model;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
    /**
     * Expects two arguments, a label in slot 0 and an average in slot 1. The leading space is part
     * of the stored template and is not trimmed here.
     */
    TIME_TRACE(" {0} - average {1}"),
    /**
     * Takes five arguments, {0} through {4}. The template is split across two literals joined with
     * +, which the compiler folds into one constant string. The trailing space after {3} keeps
     * that value apart from "number:".
     */
    AUDIT_EVENT_ALREADY_REPORTED("{0} already reported in audit table for nodeId: {1} ntfnId: {2} callUid: {3} " +
            "number: {4}"),
    /**
     * DB_HAS_PRUNE_READ_ERROR takes one argument and DB_PRUNE_GET_ERROR takes three. The first two
     * of those three are joined by a colon with no space between them.
     */
    DB_HAS_PRUNE_READ_ERROR("Unable to query database for partition prune procedure. {0}"),
    DB_PRUNE_GET_ERROR("Unable to query database for partition prune value. {0}:{1} {2}"),
    /**
     * MUST_SHORT through MUST_MIDDLE word length limits, while the MUST_NUM forms word numeric
     * bounds. The MIDDLE forms take three arguments. For example, filling MUST_NUM_MIDDLE with
     * "port", 1 and 65535 in order gives "port must be greater than or equal to 1 and less than or
     * equal to 65535".
     */
    MUST_SHORT("{0} must be shorter than {1}"),
    MUST_LONG("{0} must be longer than {1}"),
    MUST_MIDDLE("{0} must be longer than {1} and shorter than {2}"),
    MUST_MATCH("{0} must match {1}"),
    MUST_NUM_SHORT("{0} must be less than or equal to {1}"),
    MUST_NUM_LONG("{0} must be greater than or equal to {1}"),
    MUST_NUM_MIDDLE("{0} must be greater than or equal to {1} and less than or equal to {2}"),
    /**
     * Constants without placeholders are complete sentences and need no arguments. Any arguments
     * passed with them have no slot to appear in.
     */
    DEVICET_NO_MATCH("The type of the device must match the device type in the org device name."),
    PROVIDET_NO_MATCH("The type of the device must match the device type in the protocol provider."),
    INVALID_INI_OBJ("Cannot initialize a NULL object"),
    INVALID_COMP_INI("Could not complete the initialization."),
    INVALID_NAME("Name is null"),
    INVALID_CAT_MOD("Recipient category cannot be modified."),
    INVALID_ADD_REC("Can not add this recipient to NULL Team."),
    INVALID_REMOVE_TM("Cannot remove NULL Team Membership."),
    INVALID_NCOV_VACR("Attempt to set noncoverage category on coverage vacation replacement"),
    INVALID_NGLO_VACR("Attempt to set nonglobal category on global vacation replacement"),
    INVALID_COMPARE("Cannot compare to a NULL object"),
    INVALID_EMSG_COMPARE("Cannot compare Enhamced Message {0} to improper object."),
    /**
     * INVALID_SCE_COMPARE and INVALID_COMP_SCE further down carry identical text but are separate
     * constants, so editing one leaves the other unchanged.
     */
    INVALID_SCE_COMPARE("Cannot compare Scenario to {0}"),
    INVALID_SCEP_COMPARE("Cannot compare Scenario Predicate to: {0}"),
    INVALID_SCE_NULL_COMPARE("Cannot compare to NULL Scenarios."),
    INVALID_PER_NULL_COMPARE("Cannot compare to NULL persons."),
    INVALID_CUSTOM_TYPE_NULL_COMPARE("Cannot compare to NULL Custom type."),
    INVALID_SCH_NULL_COMPARE("Cannot compare to NULL schedules."),
    INVALID_VACR_NULL_COMPARE("Cannot compare to NULL vacation replacements."),
    INVALID_GROUP_NULL_COMPARE("Cannot compare to NULL Group."),
    INVALID_RESD_COMPARE("Cannot compare to NULL resource item detail."),
    INVALID_SCE_PERSIST("Could not set Last Update Date to NULL on Scenario"),
    INVALID_SCE_SCEO("Could not set Scenario to NULL no Scenario Observer."),
    INVALID_ROLE_SCEO("Could not set Role to NULL on Scenario Observer."),
    INVALID_SCE_FSCE("Could not set Scenario on Fast Access Scenario to NULL."),
    INVALID_ORG_FSCE("Could not set Owner to NULL on Fast Access Scenario."),
    /**
     * The 0 to 9 range appears only in the message text, and nothing in this enum checks a number
     * against it. Keep the wording in step with whatever check raises this message.
     */
    INVALID_FACC_NUM("Could not set Fast Access Number outside the range 0 to 9."),
    INVALID_SCEP_NUM("Could not set Scenario Response Phone Menu Choice to number outside range 0 to 9."),
    INVALID_MSGD_NAME("Could not set a NULL or empty Name on Message Domain."),
    INVALID_ED_NAME("Could not set NULL Event Domain for Message Domain."),
    INVALID_ORG("Could not set NULL Organization on Message Domain."),
    INVALID_ED("Cannot compare to NULL event domain."),
    INVALID_COMP_SCE("Cannot compare Scenario to {0}"),
    /**
     * As with other long templates, the two pieces are joined at compile time. The space before
     * the closing quote of the first piece is what separates "converted" from "to".
     */
    INVALID_COVERAGE("{0} is a Coverage Rotation Team that is not associated with a Coverage; it will be converted " +
            "to a Basic Team."),
    INVALID_SYN_MSGD("Cannot synchronize Predicate {0} in Message Domain {1} to invlaid object."),
    INVALID_SYN_SCE("Cannot synchronize scenario: {0} Observer: {1} to improper object."),
    INVALID_SYN_PSCE("Cannot synchronize Predicate {0} in Scenario {1} to invlaid object."),
    INVALID_SYN_SCEP("Cannot synchronize scenario: {0} Recipient: {1} to improper object."),
    INVALID_SYN_SCEPES("Cannot synchronize scenario: {0} Response: {1} to improper object."),
    INVALID_SCE_RES("Could not set Scenario Response Name to NULL or empty string."),
    INVALID_ADD_PVALUE("Cannot add Predicate Value: {0} to Predicate {1} because it does not belong to it."),
    INVALID_SCER_R("Could not set Scenarion Recipient to NULL Recipient."),
    INVALID_SCER_N("Could not set Scenario Recipient Fill Count to negative number."),
    INVALID_ORG_SCE("Could not set Organization to NULL on Scenario."),
    INVALID_NAME_SCE("Could not set Name to NULL or empty string on Scenario."),
    INVALID_NEG_SCE("Could not set Additional Fill Count to negative number on Scenario."),
    INVALID_MSG_SCE("Could not set Message Domain to NULL on Scenario."),
    /**
     * INVALID_FSCE_SCE and INVALID_ADD_FSC2SC share this exact text, as INVALID_ADD_SCE and
     * INVALID_ADD_FSC do. Each pair are distinct constants that callers may reference
     * independently.
     */
    INVALID_FSCE_SCE("Could not add an incomplete Fast Access Scenario to Scenario."),
    /**
     * The escaped quotes put literal double quotes around argument {0} in the output. Argument {1}
     * comes from the joined second literal.
     */
    INVALID_ADD_SCE("Could not add Fast Access to Scenario because Person \"{0}\" already has a Fast Access at " +
            "number: {1}"),
    INVALID_DEV_ID("Device with ID {0} exists."),
    INVALID_DEV_REMOVE("Can not remove NULL Device."),
    INVALID_DEV_NAME("Device with name {0} does not exist."),
    INVALID_DEV_SECH("Can not search on NULL Device"),
    INVALID_DEV_MOVE("Cannot move non-existent owned Device"),
    INVALID_DEVL_REMOVE("Cannot remove from owned device list when there is no list"),
    INVALID_DEVL_LDAP("Cannot set LDAP domain if web credential is not of type LDAP or web credential is null."),
    INVALID_VACR_CYCLE("When resolving vacation replacements a circular reference has been encountered."),
    /**
     * The leading "|" in these four templates is literal text, not a placeholder, so none of them
     * take arguments.
     */
    INVALID_USER_ID("| is not allowed in user ID"),
    INVALID_TARGET_ID("| is not allowed in target ID"),
    INVALID_NAME_ST("| is not allowed in name"),
    DEVICE_INVALID_NAME("| is not allowed in device name"),
    INVALID_ADD_FSC("Could not add Fast Access to Scenario because Person \"{0}\" already has a Fast Access at " +
            "number: {1}"),
    INVALID_ADD_FSC2SC("Could not add an incomplete Fast Access Scenario to Scenario."),
    INVALID_SYN_PRE("Cannot synchronize Predicate {0} to improper object."),
    ILLEGAL_RN("Illegal ranking number for {0} Ranking starts from 1."),
    INVALID_ADD_R2T("Can not set recipients on a team that cause recursion."),
    CYCLE_TEAM("Can not add a recipient to a team that causes recursion."),
    EMSG_SYNC("Cannot synchronize EnhancedMessage {0} recipient {1} to invalid object."),
    EMSG_PHONE_SYNC("Cannot synchronize Enhanced Message {0} response {1} to improper object."),
    PORT_EMPTY_INITIAL_STR("Empty initial strings"),
    /**
     * Takes three arguments: the rejected value, the expected minimum, and the default used
     * instead. The trailing space inside the literal is part of the stored template.
     */
    PORT_INVALID_RES_TIMEOUT("{0} is a invalid response timeout. Expect >= {1}. Using default value {2} "),
    PORT_INVALID_CAR_TIMEOUT("{0} is a invalid carrier detect timeout. Expect >=  {1}. Using default value {2} "),
    PAGER_INVALID_MSG_LEN_ERROR("Invalid maximum message length"),
    PAGER_INVALID_PIN_LEN_ERROR("Invalid maximum PIN length"),
    PAGER_INVALID_SPLIT_LEN_ERROR("Invalid message split size"),
    PAGER_INVALID_WORD_LEN_ERROR("Message contains a word that is larger than partition size"),
    /**
     * Same three-argument order as the port timeout templates: the given value, the minimum in
     * seconds, then the default in seconds. The text is split across two literals.
     */
    GEN_INVALID_POLL_INTERVAL_ERROR("Poll interval {0} is too small. Expect >= {1} seconds. Using default value " +
            "{2} seconds"),
    GEN_INVALID_POLL_PERIOD_ERROR("Poll period {0} is too small. Expect >= {1} seconds. Using default value {2} " +
            "seconds"),
    GEN_OUTBOUND_TASK_NOT_FOUND_ERROR("Number of outbound task processor is not found. Using Default {0}"),
    TEXT_PHONE_INVALID_NUMBER("Text phone number contains invalid character"),
    FAX_INVALID_NUMBER("Fax number contains invalid characters"),
    EMAIL_NULL_ELE_ERROR("Null email element"),
    EMAIL_EMPTY_SER_ERROR("Invalid email configuration data. Empty server address"),
    EMAIL_INVALID_PORT_ERROR("Invalid email configuration data. Invalid server port"),
    EMAIL_EMPTY_ACC_ERROR("Invalid email configuration data. Empty email account"),
    EMAIL_EMPTY_PASSWORD_ERROR("Invalid email configuration data. Empty email password"),
    EMAIL_INVALID_SENDER_FORMAT("Invalid sender format."),
    SMTP_EMPTY_SER_ERROR("Invalid SMTP configuration data. Empty server address"),
    SMTP_INVALID_PORT_ERROR("Invalid SMTP configuration data. Invalid server port"),
    SNPP_EMPTY_SER_ERROR("Invalid SNPP configuration data. Empty server address"),
    SNPP_INVALID_PORT_ERROR("Invalid SNPP configuration data. Invalid server port"),
    WCTP_EMPTY_URL_ERROR("Invalid UCP configuration data. Empty URL"),
    GCM_EMPTY_SER_ERROR("Invalid GCM configuration data. Empty server address"),
    GCM_INVALID_PORT_ERROR("Invalid GCM configuration data. Invalid server port"),
    GCM_EMPTY_ACC_ERROR("Invalid GCM configuration data. Empty GCM account"),
    SIP_EMPTY_SERVER_ADDESS("Empty server address"),
    SIP_INVALID_SERVER_PORT("Server port {0} is invalid"),
    SIP_INVALID_MRTP_PORT("Max RTP port {0} is invalid"),
    SIP_INVALID_MIRTP_PORT("Min RTP port {0} is invalid"),
    /**
     * Takes two arguments, the minimum RTP port in {0} and the maximum in {1}.
     */
    SIP_INVALID_MMIRTP_PORT("Min RTP port {0} should smaller than Max RTP port {1}"),
    SIP_INVALID_REG_ATT("Invalid registration attempts: {0}"),
    SIP_INVALID_REG_TIMEOUT("Invalid registration timeout: {0}"),
    SIP_INVALID_SES_TIMEOUT("Invalid session timeout: {0}"),
    SIP_EMPTY_USER("Empty user account"),
    SIP_EMPTY_PHONE_DIRECTORY("Empty phone directory"),
    SIP_EMPTY_TTS_SERVER("SIP: Empty TTS server address on Linux"),
    SIP_INVALID_PHONE_DIRECTORY("Phone directory {0} is invalid directory. Unable to start SIP engine, voice " +
            "utilities may not be installed. Please reinstall node."),
    GROUP_INVALID_NOW("Team and all group members are inactive"),
    DEVICE_INVALID_NOW("Device is inactive"),
    DEVICE_NOT_INSCHEDULE("Device is not in schedule"),
    PERSON_INVALID_NOW("Recipient and all devices for the recipient are inactive"),
    DYTEAM_INVALID_NOW("Dynamic team and all members are inactive"),
    LDAP_PRIMARY_FAILED("FAILED LDAP Login attempt for company: {0}. User: {1} on Primary Host: {2}"),
    LDAP_PRIMARY_ATTEMPT("Attempting LDAP Login for company: {0}. User: {1} on Primary Host: {2}"),
    LDAP_SECONDARY_ATTEMPT("Attempting LDAP Login for company: {0}. User: {1} on Secondary Host: {2}"),
    LDAP_SEARCH_FILTER_EMPTY("LDAP properties has no filter specified, using domain template"),
    LDAP_SEARCH_ADDING_FILTER_PREFIX("LDAP search using specified filter prefix {0}"),
    LDAP_SEARCH_ADDING_USER_FILTER("LDAP search using specified user search filter {0}"),
    /**
     * %TMPL% is literal text naming a token the filter must contain. It is not one of the indexed
     * placeholders, so this template takes only argument {0}.
     */
    LDAP_SEARCH_INVALID_USER_FILTER("LDAP search has invalid user search filter {0}.  User Search Filter requires " +
            "%TMPL% token"),
    LDAP_SEARCH_PARMS("LDAP DN Search using baseDN {0} with user search filter {1}"),
    LDAP_BIND_FAILED("LDAP Query Bind DN failed for {0}"),
    LDAP_QUERY_DN("Found LDAP properties. These should be specified for each configuration. See Administration " +
            "guide on LDAP configurations."),
    LDAP_QUERY_MISSING_BASE("LDAP searching is missing the required base DN"),
    LDAP_LOGIN("LDAP Login Attempt for {0}. User: {1}, Host: {2}"),
    LDAP_EMPTY_USERNAME("Invalid LDAP Login. Empty User Name"),
    LDAP_EMPTY_PASSWORD("Invalid LDAP Login. Empty Password"),
    LDAP_EMPTY_HOST("Invalid LDAP Login. Empty Host"),
    LDAP_INVALID_LOGIN_NO_MESSAGE("Invalid LDAP Login for {0} on Host:{1}"),
    LDAP_INVALID_LOGIN_WITH_MESSAGE("Invalid LDAP Login for {0} on Host:{1}. Reason: {2}"),
    /**
     * Takes six arguments, {0} through {5}, the most of any constant here, so callers must supply
     * six values in order.
     */
    LDAP_CONNECTION_ERROR("Unable to reach LDAP server for {0} on Host:{1}:{2}. Reason: {3}. LDAP Error: {4}. Root " +
            "Cause: {5}."),
    LDAP_FOUND_DN("LDAP search found Distinguished Name : {0}"),
    LDAP_USER_BIND("LDAP bind using Distinguished Name : {0}"),
    LDAP_ERROR("LDAP Error: {0}"),
    LDAP_SIMPLE_DN("Using SIMPLE LDAP authentication."),
    LDAP_SEARCH_DN("LDAP authentication will search for the LDAP Distinguished Name for {0}."),
    LDAP_USER_SEARCH_FAILED("LDAP user search for {0} failed."),
    LDAP_DN_LOOKUP_FAILED("LDAP properties lookup for distinguished name failed. Trying {0} DN to bind directly."),
    UNEXPECTED_ROTATION_INTERVAL_UNITS("Unexpected rotation interval units: {0}"),
    UNEXPECTED_ROTATION_TYPE("Unexpected rotation team type: {0}"),
    INVALID_IMPORT_JOB_NULL_COMPARE("Cannot compare to NULL import job."),
    INVALID_SCENARIO_ATTACHMENT_NULL_COMPARE("Cannot compare to NULL scenario attachment."),
    INVALID_SESSION_TIMEOUT("Invalid session timeout {0}. It should be within this range {1} - {2}."),
    INVALID_DEVICE_TYPE("Configuration error. The device type {0} cannot be handled by provider {1} with type {2}."),
    /**
     * The last constant is followed by the semicolon that ends the constant list. The semicolon is
     * required because fields and methods come after the constants. New constants go before it,
     * separated by commas.
     */
    INVALID_WEBURL("Invalid web URL: {0}")
    ;

    /**
     * Holds the template for one constant. Only the private setter writes it, during construction,
     * so each constant's text is fixed once the enum class has initialized.
     */
    private String logMessage;
    /**
     * Enum constructors are implicitly private. This one runs once per constant, in declaration
     * order, when the enum class is initialized.
     */
    private LogMessages(String logMessage){
        setLogMessage(logMessage);
    }

    /**
     * Returns the raw template with its placeholders still in place. Any substitution of arguments
     * happens in the caller.
     */
    @Override
    public String getLogMessage() {
        return logMessage;
    }

    /**
     * The setter is private and called only from the constructor, so no code outside this enum can
     * change a constant's text.
     */
    private void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }
}
