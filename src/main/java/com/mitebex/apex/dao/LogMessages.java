/*
 * Holds this package's log and error message texts as enum constants; each constant is built from
 * one string, which the constructor stores through a private setter and getLogMessage returns
 * unchanged. The enum has the same simple name as the foundation interface it implements, so that
 * interface is written with its full package name; inside this file the bare name LogMessages
 * means the enum. Texts with indexed placeholders such as {0} hold no values themselves, and
 * filling them is left to the code that reads the text. Each text is fixed once the enum class
 * initializes, because only the constructor calls the setter.
 */
package com.mitebex.apex.dao;

/**
 * Definition of the log messages for this package.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {

    /**
     * Takes one argument, the number of events adopted; with 3 the filled text reads "Adopt 3
     * orphaned events."
     */
    ADOPT_ORPHANED_EVENTS("Adopt {0} orphaned events."),

    /**
     * This constant and those through INVALID_NAME have no placeholders, so their text is complete
     * as returned and needs no arguments.
     */
    INVALID_CRI("Cannot use NULL or empty Criteria/Criterion"),
    INVALID_CLAUSE("Cannot use NULL or empty clause"),
    INVALID_TEAM("Cannot persist a NULL Administrative Team."),
    INVALID_REMOVE_TEAM("Cannot remove a NULL Administrative Team."),
    INVALID_ROLE("Cannot query a NULL Role"),
    INVALID_ROLE_PERSIST("Cannot persist a NULL Role"),
    INVALID_NAME("Can't query a NULL name"),

    INVALID_TEAM_PERMISSION("Cannot remove a NULL Admin Team Permission Grant."),
    INVALID_COMMODITY("Cannot save or update null commodity"),

    /**
     * The persist and delete cases for a null parameter get separate constants, so a caller can
     * pick the text that matches the operation it refused.
     */
    INVALID_PARAM("Cannot persist a null Qualified Configuration Parameter"),
    INVALID_PARAM_DELETE("Cannot delete a null Qualified Configuration Parameter."),

    INVALID_PERSON("Cannot query on a NULL Person"),
    INVALID_COMMUNICATION_PLAN("Cannot query on a NULL communication plan."),

    INVALID_CUSTOM_PANEL("Cannot work with a NULL Custom Messaging Panel."),
    INVALID_CUSTOM_PANEL_REMOVE("Cannot remove a NULL Messaging Panel."),
    INVALID_CUSTOM_ID("Cannot work with a NULL Custom Messaging Panel ID."),

    /**
     * The company, attribute and panel messages in this block all report a null query argument and
     * take no placeholders.
     */
    INVALID_COMPANY("Cannot query a NULL company."),
    INVALID_COMPANY_ID("Cannot query a NULL company ID."),
    INVALID_ATTRIBUTE("Cannot query a NULL custom attribute ID."),
    INVALID_CUSTOM_MESSAGING_PANEL_ID("Cannot query a NULL custom messaging panel ID."),

    INVALID_DATE_RULE("Cannot persist NULL Date Rule."),
    INVALID_DATE_RULE_REMOVE("Cannot remove a NULL Date Rule."),

    INVALID_HOLIDAY("Cannot persist NULL Holiday."),
    INVALID_HOLIDAY_REMOVE("Cannot remove a NULL Holiday."),
    INVALID_CUST_HOLIDAY("Cannot query a NULL custom holiday ID."),
    INVALID_COUNT_HOLIDAY("Cannot query a NULL country ID."),
    INVALID_HOLIDAY_NAME("Cannot query a NULL custom holiday name."),

    INVALID_DEVICE_TYPE("Cannot query for NULL Device Type or Organization."),
    INVALID_DEVICE_OWNER("Cannot query on a null owner or test status."),
    INVALID_DEVICE("Cannot save or update null Device."),
    /**
     * One of the few device messages that takes an argument: index 0 is the id that matched no
     * device type, so id 42 gives "cannot find device type for id : 42".
     */
    INVALID_DEVICE_TYPE_ID("cannot find device type for id : {0}"),
    /**
     * Index 0 is the device type text that was looked up and not found.
     */
    INVALID_DEVICE_TYPE_STR("No such device type {0}"),
    INVALID_DEVICE_QUERY("Cannot query null Device."),
    INVALID_REMOVE_DEVICE("Cannot remove a NULL Device."),

    /**
     * INVALID_PERSIS_EMSG below carries the same text; the two stay distinct constants, so code
     * comparing enum values can tell them apart even though the logged line cannot.
     */
    INVALID_EMSG("Cannot persist a NULL EnhancedMessage."),
    INVALID_ORG_DOM("Cannot query using a NULL Organization or Message Domain Name."),
    INVALID_EMSG_PER("Cannot query for Enhanced Messages against a NULL Person."),
    INVALID_PERSIS_EMSG("Cannot persist a NULL EnhancedMessage."),
    INVALID_EMSG_ATT("Cannot attach a NULL EnhancedMessageRecipient."),

    /**
     * Event messages take no arguments; each names the null input that was refused.
     */
    INVALID_EVENT("Cannot persist a null event."),
    INVALID_EVENT_DOMAIN_NAME("Cannot query a NULL event domain."),
    INVALID_EVENT_FILTER_PERSIST("Cannot persist a NULL Event Filter"),

    INVALID_GROUP("Cannot persist a null group."),
    INVALID_GROUP_VA("Cannot persist a null Group Vacation."),
    INVALID_GROUP_REMOVE("Cannot remove a NULL Group."),

    /**
     * The coverage, schedule, target and notification messages here report null query inputs and
     * take no placeholders.
     */
    INVALID_COVERAGE_ID("Cannot query a NULL coverage ID."),
    INVALID_SCH_ID("Cannot query a NULL schedule ID."),
    INVALID_TARGET_NAME("Cannot query a NULL target Name."),
    INVALID_TARGET_SUPVISOR("Cannot query on a NULL Supervisor."),
    INVALID_NOTI_RECIP("Cannot query for Notifications for a NULL Recipient."),

    /**
     * Country, language and timezone lookups each get separate name and object variants so the
     * logged text shows which kind of null input was passed.
     */
    INVALID_COUNTRY_CODE("Cannot query on a NULL country code."),
    INVALID_COUNTRY_NAME("Cannot query on a NULL country name."),
    INVALID_LANGUAGE_NAME("Cannot query on a NULL language name."),
    INVALID_LANGUAGE("Cannot query on a NULL language."),
    INVALID_TIMEZONE_NAME("Cannot query on a NULL timezone name."),
    INVALID_TIMEZONE("Cannot query on a NULL timezone."),

    INVALID_MSG_DOMAIN("Cannot persist a NULL Message Domain."),

    INVALID_NODE("Cannot persist a NULL Node."),
    INVALID_NODE_ID("Cannot persist a NULL Node ID."),
    INVALID_NODE_REMOVE("Cannot remove NULL Node."),

    INVALID_ORG("Cannot query on a NULL Organization"),
    INVALID_ORG_LDAP("Cannot query on a NULL LDAP Server"),
    INVALID_ORG_ATT("Cannot attach a NULL Organization."),
    INVALID_ORG_PERSIST("Cannot persist a NULL Organization."),
    /**
     * Index 0 is the organization value that was not found.
     */
    INVALID_ORG_NOT_FOUND("Organization not found: {0}"),
    /**
     * Index 0 is the identity provider entity ID that matched no organization.
     */
    INVALID_SAML_ORG_NOT_FOUND("No matching organization for IdP Entity ID: {0}"),
    INVALID_ORG_REMOVE("Cannot remove a NULL Organization"),
    INVALID_ORG_MERGE("Cannot merge a NULL Organization into this Hibernate Session"),
    INVALID_ORG_ROLE("Cannot query using a NULL Organization or Role Name"),
    /**
     * Differs from INVALID_ORG_DOM only by the final period, yet it is a separate constant with
     * its own identity.
     */
    INVALID_ORG_DMOMAIN("Cannot query using a NULL Organization or Message Domain Name"),

    INVALID_HOLIDAY_MERGE("Cannot merge a NULL holiday into this Hibernate Session"),
    INVALID_TIMEZONE_MERGE("Cannot merge a NULL timezone into this Hibernate Session"),
    INVALID_LANGU_MERGE("Cannot merge a NULL language into this Hibernate Session"),

    INVALID_PERM_PERSIST("Cannot persist a null Permission"),

    /**
     * Unlike most texts here, this one reports a missing person rather than a null argument.
     */
    INVALID_PERS("Person does not exist."),
    INVALID_PERS_PERSIST("Cannot persist a NULL Person."),
    INVALID_PERS_ID("Cannot query a NULL person ID"),
    INVALID_PERS_REMOVE("Cannot remove a NULL person"),

    INVALID_EXTERNAL_PROPERTY_SET("Cannot persist a NULL External Property Set"),

    INVALID_VOCA_PERSIST("Cannot save or update null Global Vacation."),

    /**
     * The SSO and web-service messages through this block take no placeholders.
     */
    INVALID_SSO("Unsupported SSO Authentication."),
    INVALID_SSO_EMPTY("SSO Credentials cannot be empty"),
    INVALID_WEB_LOGIN("Cannot query a NULL webLogin"),
    INVALID_WEB_AUDIT("Cannot save or update a NULL web service audit"),
    INVALID_WEB_SERVICE_USER_ID("Cannot query a NULL Web Service User"),
    INVALID_WEB_SERVICE_USER_PERSIST("Cannot persist a NULL Web Service User."),
    INVALID_WEB_SERVICE_USER_REMOVE("Cannot remove a NULL person"),

    INVALID_PHONE_LOGIN("Cannot query a NULL phone login"),
    INVALID_SITE("Cannot query a NULL Site"),

    /**
     * NULL_CRED and EMPTY_CRED separate a null input from an empty one, so the log shows which
     * check failed.
     */
    NULL_CRED("Credentials cannot be null"),
    EMPTY_CRED("Credentials cannot be empty"),

    /**
     * Index 0 names the recipient; MANY_RECIPIENTS on the next line covers the opposite case,
     * where one target name matches more than one recipient.
     */
    NO_RECIPIENTS("Recipient {0} could not be found."),
    MANY_RECIPIENTS("Target name should only resolved to one recipient."),
    INVALID_RECIPIENT("Cannot query on a NULL Recipient."),
    INVALID_SUBSCRIPTION("Cannot query on a NULL collection of Subscriptions"),

    /**
     * Scenario texts are all fixed; none takes an argument.
     */
    INVALID_SCE_PERSIST("Cannot persist a NULL Scenario."),
    INVALID_SCE_ORG("Cannot query for Scenarios on a NULL Organization"),
    INVALID_SCE_FAST("Cannot attach a NULL FastAccessScenario."),
    INVALID_SCE_REC("Cannot attach a NULL ScenarioRecipient."),
    INVALID_SCE_RES("Cannot attach a NULL ScenarioResponse."),
    INVALID_SCE_USE("Cannot find Fast Access Scenarios for NULL user."),
    INVALID_FSCE_PERSIST("Cannot persist a NULL FastAccessScenario."),

    INVALID_SCE_SCH_PERSIST("Cannot persist a NULL Scenario Schedule."),
    INVALID_SCE_SCH_USE("Cannot find Scenario Schedules for NULL user."),
    INVALID_SCE_REC_REMOVE("Cannot remove a NULL recipient from scenarios."),

    INVALID_SCH_PERSIST("Could not save or update null Schedule"),
    INVALID_SCH_GRP_ATT("Unable to attach a NULL Group."),

    /**
     * Index 0 is the interpreter id for which no script context was found; INVALID_SCRIPT_DEL
     * reuses the same single-argument form.
     */
    INVALID_SCRIPT_CONT("Cannot find script context with interpreter Id {0}"),
    INVALID_SCRIPT_DEL("Delete interpreter {0}"),
    INVALID_SCRIPT_PESIST("Cannot save or update null script context"),
    /**
     * Takes two arguments: index 0 is the interpreter and index 1 the script, which appears inside
     * the literal square brackets.
     */
    SAVE_SCRIPT("Saving interpreter {0} running script [{1}]"),
    INVALID_SCRIPTO_PERSIST("Cannot save or update null script object"),
    INVALID_SCRIPTO_DEL("Cannot delete null script object"),
    INVALID_SCRIPTO("No ScriptObject was found for {0}"),
    INVALID_SCRIPTO_ID("Cannot query script object without processId"),
    DEL_SCRIPTO("Delete {0}"),
    NO_SCRIPTO("Script object {0} does not exist"),
    ADD_OBJ_2_CACHE("Add script object with ID {0} to cache."),
    /**
     * Has no placeholder; the text ends in a colon and a space, so any detail must be appended by
     * the caller rather than filled in by index.
     */
    DEL_SCRIPTO_PRO("Delete objects for process: "),
    /**
     * Two arguments, each shown inside its own literal square brackets, in index order 0 then 1.
     */
    DEL_SCRIPTO_PRO_DONE("Delete object [{0}][{1}] is done"),
    DEL_SCRIPTO_PRO_ADONE("Delete objects for process [{0}] is done"),

    /**
     * Index 0 is the count of script objects being saved.
     */
    SAVE_NUM_SCRIPTO("Saving number of {0} script objects"),
    SAVE_SCRIPTO("Saving script object [{0}]"),
    GET_SCTIP_OBJ("Try to get script object {0} from database."),
    /**
     * Two arguments joined by a literal colon, index 0 first and then index 1.
     */
    REFRESH_SCTIP_CACHED_OBJ("Refresh cached script object {0}:{1} from database."),
    CAN_NOT_FIND_OBJ("Cannot get script object {0}"),

    /**
     * Index 0 is the patch ID text that failed the numeric check.
     */
    INVALID_DATABASE_PATCH_VERSION("All database patches are identified with a numeric ID. The specified ID is not a number: {0}"),
    /**
     * Index 0 is the file name; the text itself says the system carries on as up to date, so this
     * message reports a fallback rather than a stop.
     */
    INVALID_DATABASE_PATCH_VERSION_FILE("Unable to load {0} file containing database patch version. Assuming that this deployed system is properly up-to-date."),

    /**
     * The trailing spaces are part of the stored string, and the getter returns them as they are.
     */
    INVALID_SA_PERSIST("Cannot save or update null Security Audit   "),

    /**
     * The service-provider messages take no placeholders; persist, remove, merge and query cases
     * each have their own constant.
     */
    INVALID_USP_PERSIST("Cannot persist a null OrgUserServiceProvider"),
    INVALID_USP_REMOVE("Unable to remove NULL Protocol Provider."),
    INVALID_USP("Cannot query with a NULL Organization User Service Provider"),
    INVALID_ORG_USP("Cannot query for a NULL Organization or Protocol Provider."),
    INVALID_PSP_PERSIST("Cannot persist a null ProtocolServiceProvider"),
    INVALID_PSP_MERGE("Cannot merge a null ProtocolServiceProvider into this Hibernate Session"),
    INVALID_USP_MERGE("Cannot merge a null user service provider into this Hibernate Session"),
    INVALID_OSP_MERGE("Cannot merge a null orgnization service provider into this Hibernate Session"),
    INVALID_SP_NAME("Cannot query a NULL providerName"),
    INVALID_SP_ID("Cannot query a NULL providerid"),

    /**
     * Site messages split delete, persist, merge and the two query keys into separate fixed texts.
     */
    INVALID_SITE_DEL("Can not delete a NULL Site"),
    INVALID_SITE_PERSIST("Can not persist a NULL Site"),
    INVALID_SITE_MERGE("Cannot merge a NULL Site into this Hibernate Session."),
    INVALID_SITE_NAME("Cannot query a NULL siteName"),
    INVALID_SITE_ID("Cannot query a NULL siteId"),

    INVALID_SUB_REMOVE("Cannot remove a NULL Subscription Domain"),
    INVALID_SUB_ATTA("Cannot attach a NULL Subscription"),
    INVALID_PER_ATTA("Cannot attach a NULL Predicate"),
    INVALID_SUB_DEL("Cannot delete subscriptions for a NULL Recipient."),
    INVALID_SUB_RES_REMOVE("Cannot remove a NULL recipient from subscriptions."),
    INVALID_SUB_NAME("Cannot query a NULL Subscription Name"),
    INVALID_SUB_ID("Cannot query a NULL Subscription Id"),

    INVALID_TEAM_PERSIST("Cannot save or update null Team"),
    INVALID_TEAM_REMOVE("Cannot remove a NULL Team"),

    INVALID_TEAMT_PERSIST("Cannot persist a NULL Team Template."),
    INVALID_TEAMT_REMOVE("Cannot remove a NULL Team Template"),

    INVALID_REMOVE_DTEAM("Cannot delete a NULL dynamic team."),

    INVALID_CONTACT("Cannot save or update null session"),
    /**
     * Index 0 is the search type value that was not recognised.
     */
    INVALID_SEARCH_TYPE("Unknown or unsupported search type. >> {0}"),

    INVALID_PERM_ROLE_PERSIST("Cannot persist the permission grants of a NULL Role"),

    /**
     * INVALID_INSTALL_DATE carries the same text, and INVALID_LICEN_UPDATE matches
     * INVALID_INSTALL_UPDATE; each pair stays two distinct constants.
     */
    INVALID_EMPTY_INSTALL_DATE("Cannot use an empty Install date!"),
    INVALID_LICEN_UPDATE("No licenses have been updated."),
    INVALID_LICEN_DEL("Cannot delete a NULL license."),
    INVALID_LICEN_EMPTY("Cannot use an empty License!"),
    INVALID_INSTALL_DATE("Cannot use an empty Install date!"),
    LICEN_EXIST_ALREADY("License exists already."),
    INVALID_INSTALL_UPDATE("No licenses have been updated."),

    /**
     * Index 0 is the message domain name that was looked up.
     */
    INVALID_MSG_DOMAIN_IN("Could not find Message Domain: {0} in database."),
    INVALID_INTR_AGNT_ACSS_CTRL("Cannot save or update null IntegrationAgentAccessControl"),
    INVALID_VMSG_PERSIST("Cannot persist a NULL VoiceMessage."),

    /**
     * Paired with the next line: this one covers zero main processes and TOO_MANY_PROC_NOTI covers
     * more than one, both taking the notification as index 0.
     */
    TOO_FEW_PROC_NOTI("No main process was found for notification: {0}"),
    TOO_MANY_PROC_NOTI("More than one main process was found for notification: {0}"),
    TOO_MANY_NOTI_INT("More than one process was found for interpreterId: {0}"),
    TOO_MANY_NOTI_EVE("More than one main process was found for event: {0}"),
    TOO_MANY_DATA("Too many returned values."),

    SLEEP_INTERRUPTED("Sleep between License generation was interrupted"),

    INVALID_COMPONENT_REGISTRY("Cannot save or update null component registry"),
    INVALID_COMPONENT_NOT_FOUND("Component not found: {0}"),

    /**
     * Two arguments: index 0 is the field and index 1 the value already present, so field "email"
     * with value "a" reads "Field email with value of a already exist."
     */
    NON_UNIQUE_FIELD("Field {0} with value of {1} already exist."),
    /**
     * Names the properties file directly and takes no argument, unlike
     * INVALID_DATABASE_PATCH_VERSION_FILE, which receives the file name as index 0.
     */
    MISSING_DB_PATCH_VERSION_FILE("A dbPatchVersion.properties file is missing from the classpath. Deployed artifact may malfunction if not at the same patch level as the deployed database."),
    MISSING_CONFIGURATION_PARAMETER("Inexistent configuration parameter requested: {0}"),
    MISSING_CONFIGURATION_VALUE("Value does not exist for key: {0}"),
    /**
     * Index 0 is the field name and index 1 the row.
     */
    MISSING_VALUE("Missing value for field {0} in row {1}"),
    FAILED_POPULATE_STATS("Failed to populate statistics for performance report {0}"),

    INVALID_FILE_ATTACHMENT("Cannot save or update null File Attachment"),

    /**
     * Both token messages take two arguments joined by a literal hyphen; the first reports an
     * ignored addition and the second a read where only the first match is used.
     */
    ADD_DUPLICATE_TOKEN("Try to add duplicated token {0}-{1}. Ignore!"),
    GET_DUPLICATE_TOKEN("Extract duplicated token {0}-{1}. Only process the first one."),
    INVALID_COMMUNICATION_STAT_DATA("Cannot persist a NULL node communication statistics data"),
    UNSUPPORTED_QUERY_PROTOCOL("Unsupported Query Protocol:{0}"),
    /**
     * Index 0 is the company and index 1 the failure detail.
     */
    FAILED_TO_DELETE_COMPANY_AUDIT_EVENTS("Failed to delete audit events for company: {0} - {1}"),
    FAILED_TO_ROLLBACK("Failed to rollback: {0}"),
    FAILED_TO_CLOSE_RESULTSET("Failed to close resultset: {0}"),
    FAILED_TO_CLOSE_PREPAREDSTATEMENT("Failed to close preparedstatement: {0}"),
    FAILED_TO_CLOSE_CONNECTION("Failed to close JDBC connection: {0}"),
    /**
     * Four arguments in order: the team, a parenthesized detail for it, the group, and a
     * parenthesized detail for the group.
     */
    UNEXPECTED_ERROR_TEAM_ROTATION("Cannot rotate Team {0} ({1}) in the Group {2} ({3}); it will be reconfigured to no longer rotate."),
    UNEXPECTED_IN_PROGRESS_EPIC_JOBS("Found more that one EPIC job with an in-progress state."),

    /**
     * Every company-cleanup message puts the company in index 0; CLEAN_MN_TABLES takes only that
     * one argument.
     */
    CLEAN_ENTITY("Delete company {0} in progress. Clean entities: {1}"),
    CLEAN_RELATED_ENTITY("Delete company {0} in progress. Clean {1} related entities"),
    CLEAN_MN_TABLES("Delete company {0} in progress. Clean tables related to organizations which are not handled by database cascades"),
    BATCH_CLEAN_ENTITY("Delete company {0} in progress. Batch clean {1} entities"),
    CONNECTION_CLOSED("Connection closed"),
    FOUND_MULTIPLE_MATCH_DEVICES("Found more than one matching device for source ${0}: ${1}."),
    /**
     * Index 0 is the method name and index 1 the database it does not support.
     */
    UNSUPPORTED_DATABASE_TYPE("Method {0} does not support database {1}."),

    DELETE_COVERAGE("{0} coverages are deleted."),
    /**
     * The semicolon ends the constant list, so a new constant added after this one means moving
     * the semicolon to it; index 0 is the marker count and index 1 the elapsed milliseconds.
     */
    GET_SITE_MARKERS_PERF_STATS("getSiteMapMarkers: {0} site markers returned in {1}ms.");
    //add new messages here!


    private String logMessage;

    /**
     * Constructor taking the message to set.
     *
     * @param logMessage message
     */
    LogMessages(String logMessage) {
        // Runs once for each constant when the enum class initializes, and is the only place the
        // setter is called, which keeps each message fixed afterwards.
        this.setLogMessage(logMessage);
    }

    /**
     * Return the log message.
     *
     * @return a log message
     */
    @Override
    public String getLogMessage() {
        // Returns the raw template with any placeholders still in it; filling them in is up to the
        // caller.
        return logMessage;
    }

    /**
     * Message setter.
     *
     * @param logMessage the message to set
     */
    private void setLogMessage(String logMessage) {
        // Private, so code outside this enum cannot change a constant's text after it is built.
        this.logMessage = logMessage;
    }


}
