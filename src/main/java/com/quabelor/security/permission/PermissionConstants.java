/*
 * Collects the string keys that name abilities and views (menus, menu items and screens) as
 * constants on an interface, so other classes can refer to a permission by field name instead of
 * by literal. Fields in an interface are implicitly public, static and final, and the String ones
 * are compile-time constants; there are no methods and no changing state. The kind of each key
 * shows in its value, not in where the field sits: values start with "ability." for abilities and
 * with "view.menu.", "view.menuitem." or "view.screen." for views, and fields of different kinds
 * are mixed further down. Besides the keys, the interface holds one byte-array field.
 */
package com.quabelor.security.permission;

/**
 * This file contains all the ability and view constants.
 * 
 * This file must only contain constant definitions that are used client-side
 * and/or server-side.
 * 
 */
public interface PermissionConstants {

   /**
    * The encryption key used for integration.
    */
   public static final byte[] INTEGRATION_ENCRYPTION_KEY = {
   		0, 0, 0, 0,
		0, 0, 0, 0,
		0, 0, 0, 0,
		0, 0, 0, 0
	};

   //Ability definitions

   String ABILITY_ACT_ACCESS_DEVICE_SECTION_ACTION = "ability.act.REBDeviceSection";
   /**
    * Because these are compile-time String constants, each class that uses one gets the value
    * copied in when it is compiled, so a changed value here reaches other classes only once they
    * are recompiled.
    */
   String ABILITY_ACT_ACCESS_RESPONSE_CONTRIBUTION_ACTION = "ability.act.REBResponseContributionAction";
   String ABILITY_ACT_ADD_ATTACHMENT_TO_LAYOUT = "ability.act.REBLayoutAddAttachments";
   String ABILITY_ACT_ADD_CONFERENCE_TO_LAYOUT = "ability.act.REBLayoutAddConferenceBridge";
   String ABILITY_ACT_ADD_HANDLING_TO_LAYOUT = "ability.act.REBLayoutAddHandling";
   String ABILITY_ACT_ADD_PERSON_PROPERTIES = "ability.act.REBMessagePersonProperties";
   String ABILITY_ACT_ADD_RECIPIENT_TO_LAYOUT = "ability.act.REBLayoutRecipient";
   String ABILITY_ACT_ADD_SRECIPIENT_TO_LAYOUT = "ability.act.REBLayoutAddSRecipients";
   String ABILITY_ACT_ADD_USER_UPLOAD = "ability.act.AddUserUpload";
   String ABILITY_ACT_CREATE_REB_EVENT_WEBSERVICE = "ability.act.REBCreateEventWebService";
   String ABILITY_ACT_CREATE_APPLICATION = "ability.act.CreateApplication";
   String ABILITY_ACT_CREATE_MESSAGE_PANEL = "ability.act.CreateMessagePanel";
   String ABILITY_ACT_DELETE_ALL_SCHEDULED_MESSAGES = "ability.act.DeleteAllScheduledMessages";
   String ABILITY_ACT_DELETE_APPLICATION = "ability.act.DeleteApplication";
   String ABILITY_ACT_DELETE_CONFERENCE_BRIDGES = "ability.act.DeleteConferenceBridges";
   String ABILITY_ACT_DELETE_DASHBOARDS = "ability.act.DeleteDashboards";
   String ABILITY_ACT_DELETE_GROUP = "ability.act.DeleteGroup";
   String ABILITY_ACT_EDIT_GROUP_NAME = "ability.act.EditGroupName";
   String ABILITY_ACT_DELETE_MESSAGE_PANEL = "ability.act.DeleteMessagePanel";
   String ABILITY_ACT_DELETE_TTS_DICTIONARY = "ability.act.DeleteTTSDictionary";
   String ABILITY_ACT_DEPLOY_REB_FORM = "ability.act.REBDeployForm";
   String ABILITY_ACT_EDIT_ALL_SCHEDULED_MESSAGES = "ability.act.EditAllScheduledMessages";
   String ABILITY_ACT_EDIT_ALL_SUBSCRIPTIOINS = "ability.act.EditAllSubscriptions";
   String ABILITY_ACT_EDIT_APPLICATION = "ability.act.EditApplication";
   String ABILITY_ACT_EDIT_DASHBOARDS = "ability.act.EditDashboards";
   /**
    * Unlike its neighbours, this value has no "act." segment; it starts "ability.edit.", so
    * grouping abilities by the "ability.act." prefix leaves it out.
    */
   String ABILITY_ACT_EDIT_MY_DETAILS = "ability.edit.mydetails";
   String ABILITY_ACT_EDIT_TTS_DICTIONARY = "ability.act.EditTTSDictionary";
   String ABILITY_ACT_EDIT_CONFERENCE_BRIDGES = "ability.act.EditConferenceBridges";
   String ABILITY_ACT_EVENT_ADMINISTRATION = "ability.act.EventAdministration";
   String ABILITY_ACT_GROUP_SUPERVISOR = "ability.act.GroupSupervisor";
   /**
    * This value has an extra "host." segment between "act." and the name, giving three dotted
    * parts after "ability" instead of two.
    */
   String ABILITY_ACT_HOST_PROXY_USER = "ability.act.host.ProxyUser";
   String ABILITY_ACT_IMPORT_APPLICATION = "ability.act.ImportApplication";
   String ABILITY_ACT_MANAGE_EXTERNALLY_OWNED = "ability.act.ManageExternallyOwned";
   String ABILITY_ACT_PERSON_SUPERVISOR = "ability.act.PersonSupervisor";
   String ABILITY_ACT_PRESS_ANY_KEY = "ability.act.REBPressAnyKey";
   String ABILITY_ACT_REB_ACTIVITY_UPDATES = "ability.act.REBActivityUpdates";
   String ABILITY_ACT_REB_SCENARIOS = "ability.act.REBScenarios";
   String ABILITY_ACT_UNLOCK_ACCOUNT = "ability.act.UnlockAccount";
   String ABILITY_ACT_VIEW_ALL_SCHEDULED_MESSAGES = "ability.act.ViewAllScheduledMessages";
   String ABILITY_ACT_VIEW_DASHBOARDS = "ability.act.ViewDashboards";
   String ABILITY_ACT_VIEW_GROUP_PROPERTY_VALUES = "ability.act.ViewGroupPropertyValues";
   String ABILITY_ACT_VIEW_PERSON_PROPERTY_VALUES = "ability.act.ViewPersonPropertyValues";
   String ABILITY_ACT_VIEW_SUBSCRIPTION_FORM = "ability.act.ViewSubscriptionForm";
   /**
    * Holds exactly the same string as ABILITY_ACT_VIEW_TTSDICTIONARY further down, so both fields
    * name one permission; changing one value without the other would turn them into two separate
    * keys.
    */
   String ABILITY_ACT_VIEW_TTS_DICTIONARY = "ability.act.ViewTTSDictionary";
   String ABILITY_ACT_VIEW_CONFERENCE_BRIDGES = "ability.act.ViewConferenceBridges";
   String ABILITY_ACT_VIEW_ALL_EVENTS = "ability.act.ViewAllEvents";
   String ABILITY_ACT_VIEW_ALL_SUBSCRIPTIONS = "ability.act.ViewAllSubscriptions";
   String ABILITY_ACT_VIEW_STACK_TRACES = "ability.act.ViewStackTraces";
   String ABILITY_ACT_VIEW_APPLICATIONS = "ability.act.ViewApplication";
   String ABILITY_ACT_VIEW_EVENTS_WHERE_NOTIFIED = "ability.act.ViewEventsWhereNotified";
   String ABILITY_ACT_MANAGE_FLOOD_CONTROL = "ability.act.ManageFloodControl";

   //View Definitions

   String VIEW_MENU_ADMIN = "view.menu.Admin";
   /**
    * Top-level menu keys use the "view.menu." prefix, but the two CAPI entries that follow are
    * exceptions.
    */
   String VIEW_MENU_ALERTS = "view.menu.Alerts";
   /**
    * Despite sitting with the top-level menu keys, this value uses "view.menuitem.", and it is the
    * same string as VIEW_MENUITEM_B2C_EVENT_ACTIVITY_REPORT, so any set holding one field's value
    * also contains the other's.
    */
   String VIEW_MENU_CAPI_EVENT_REPORT = "view.menuitem.CAPIEventReport";
   /**
    * This value also uses the "view.menuitem." prefix rather than "view.menu.", so it counts as a
    * menu item by value.
    */
   String VIEW_MENU_CAPI_NOTIFICATION_REPORT = "view.menuitem.CAPINotificationReport";
   String VIEW_MENU_DEVELOPER = "view.menu.Developer";
   /**
    * "view.menu.Groups", "view.menuitem.Groups" and "view.screen.Groups" are three separate keys
    * that differ only in their middle segment; holding one does not imply the others.
    */
   String VIEW_MENU_GROUPS = "view.menu.Groups";
   String VIEW_MENU_MESSAGING = "view.menu.Messaging";
   String VIEW_MENU_MY_PROFILE = "view.menu.MyProfile";
   String VIEW_MENU_REPORTING = "view.menu.Reporting";
   String VIEW_MENU_USERS = "view.menu.Users";

   //View Menu Item Definitions

   String VIEW_MENUITEM_CUSTOM_MESSAGING_PANEL = "view.menuitem.CustomMessagingPanel";
   String VIEW_MENUITEM_DYNAMIC_TEAMS = "view.menuitem.DynamicTeams";
   String VIEW_MENUITEM_FIND_DYNAMIC_TEAMS = "view.menuitem.FindDynamicTeams";
   String VIEW_MENUITEM_GROUP_PERFORMANCE_REPORT = "view.menuitem.GroupPerformanceReport";
   String VIEW_MENUITEM_GROUPS = "view.menuitem.Groups";
   String VIEW_MENUITEM_EVENT_ACTIVITY_REPORT = "view.menuitem.EventActivityReport";
   String VIEW_MENUITEM_IMPORT_JOB_HISTORY_REPORT = "view.menuitem.ImportJobHistoryReport";
   /**
    * Same string as VIEW_MENU_CAPI_EVENT_REPORT, so the two fields are interchangeable wherever
    * the value is compared.
    */
   String VIEW_MENUITEM_B2C_EVENT_ACTIVITY_REPORT = "view.menuitem.CAPIEventReport";
   String VIEW_MENUITEM_USERS = "view.menuitem.Users";
   String VIEW_MENUITEM_USER_DETAILS = "view.menuitem.UserDetails";
   String VIEW_MENUITEM_VIEW_USER_SCHEDULE = "view.menuitem.ViewUserSchedule";
   String VIEW_MENUITEM_VIEW_USERS_BY_ROLE = "view.menuitem.ViewUsersByRole";


   // View Screen Definitions

   String VIEW_SCREEN_ACTIVE_ALERTS = "view.screen.ActiveAlerts";
   String VIEW_SCREEN_ADD_DEVICE = "view.screen.AddDevice";
   String VIEW_SCREEN_ADD_GROUP = "view.screen.AddGroup";
   String VIEW_SCREEN_APPLICATION_MANAGER = "view.screen.ApplicationManager";
   String VIEW_SCREEN_DEVICE_DETAILS = "view.screen.DeviceDetails";
   String VIEW_SCREEN_CONFERENCE_BRIDGE_MANAGEMENT = "view.screen.ConferenceBridgeManagement";
   String VIEW_SCREEN_EVENT_ACTIVITY_REPORT = "view.screen.EventActivityReport";
   String VIEW_SCREEN_GROUP_DETAILS = "view.screen.GroupDetails";
   /**
    * "view.screen.Groups" is the start of VIEW_SCREEN_GROUPS_USER_BELONGS_TO ("view.screen.Groups"
    * + "UserBelongsTo"), so only a whole-string comparison keeps the two apart; a prefix match on
    * this key would also match that one.
    */
   String VIEW_SCREEN_GROUPS = "view.screen.Groups";
   String VIEW_SCREEN_IMPORT_JOB_DETAILS_REPORT = "view.screen.ImportJobDetailsReport";
   String VIEW_SCREEN_MY_DEVICES = "view.screen.MyDevices";
   String VIEW_SCREEN_MY_ROLES = "view.screen.MyRoles";
   String VIEW_SCREEN_MY_SCHEDULES = "view.screen.MySchedules";
   String VIEW_SCREEN_MY_SUBSCRIPTIONS = "view.screen.MySubscriptions";
   String VIEW_SCREEN_PHONE_LOGIN = "view.screen.PhoneLogin";
   /**
    * Likewise, this value is the start of VIEW_SCREEN_TEMPORARY_REPLACEMENT_DETAILS, which only
    * adds "Details".
    */
   String VIEW_SCREEN_TEMPORARY_REPLACEMENT = "view.screen.TemporaryReplacement";
   String VIEW_SCREEN_TEMPORARY_REPLACEMENT_DETAILS = "view.screen.TemporaryReplacementDetails";
   String VIEW_SCREEN_USERS = "view.screen.Users";
   String VIEW_SCREEN_USER_DEVICES = "view.screen.UserDevices";
   String VIEW_SCREEN_USER_ROLES = "view.screen.UserRoles";
   String VIEW_SCREEN_USER_SCHEDULE = "view.screen.UserSchedule";
   String VIEW_SCREEN_GROUPS_USER_BELONGS_TO = "view.screen.GroupsUserBelongsTo";
   String VIEW_SCREEN_VIEW_PERSON_SUPERVISORS = "view.screen.ViewPersonSupervisors";
   String VIEW_SCREEN_EDIT_PERSON_SUPERVISORS = "view.screen.EditPersonSupervisors";
   String VIEW_SCREEN_WEB_LOGIN = "view.screen.WebLogin";
   String VIEW_SCREEN_TUTORIALS = "view.screen.Tutorials";
   String VIEW_SCREEN_USER_PERFORMANCE_REPORT = "view.screen.UserPerformanceReport";
   String VIEW_SCREEN_GROUP_PERFORMANCE_REPORT = "view.screen.GroupPerformanceReport";
   String VIEW_SCREEN_LANGUAGES = "view.screen.Languages";
   String VIEW_SCREEN_SCHEDULED_MESSAGE_DETAILS = "view.screen.ScheduledMesageDetails";
   String VIEW_SCREEN_WHOS_ON_DUTY = "view.screen.WhosOnDuty";

   // Please note this is a View Menu ITEM not Screen
   String VIEW_MENUITEM_USER_PERFORMANCE_REPORT = "view.menuitem.UserPerformanceReport";
   /**
    * These two web-service user keys are menu items by value, in line with the comment above.
    */
   String VIEW_MENUITEM_SEARCH_WEB_SERVICE_USERS = "view.menuitem.SearchWebServiceUsers";
   String VIEW_MENUITEM_WEB_SERVICE_USER_DETAILS = "view.menuitem.WebServiceUserDetails";

   // Reporting Menu
   String VIEW_MENUITEM_REPORTS_ACTIVITY = "view.menuitem.ReportsActivity";
   /**
    * The four reporting keys are distinct menu-item strings; none of their values is the start of
    * another.
    */
   String VIEW_MENUITEM_SYSTEM_REPORTS = "view.menuitem.SystemReports";
   String VIEW_MENUITEM_COMPANY_REPORTS = "view.menuitem.CompanyReports";
   String VIEW_MENUITEM_NOTIFICATION_REPORT = "view.menuitem.NotificationReport";

   /**
    * Status Reports view names for companies/systems
    */
   String VIEW_MENUITEM_COMPONENT_STATUS_SUMMARY_REPORT = "view.menuitem.ComponentStatusSummaryReport";
   /**
    * The system-level notification keys differ from VIEW_MENUITEM_NOTIFICATION_REPORT and
    * VIEW_MENU_CAPI_NOTIFICATION_REPORT by the "System" prefix in the name segment, so each is its
    * own permission.
    */
   String VIEW_MENUITEM_SYSTEM_NOTIFICATION_REPORT = "view.menuitem.SystemNotificationReport";
   String VIEW_MENUITEM_SYSTEM_CAPINOTIFICATION_REPORT = "view.menuitem.SystemCAPINotificationReport";
   String VIEW_MENUITEM_NOTIFICATION_THROUGHPUT = "view.menuitem.NotificationThroughput";
   String VIEW_MENUITEM_EPICSTATUS_REPORT_OPERATIONS = "view.menuitem.EPICStatusReportOperations";
   /**
    * "view.menuitem.EPICStatusReport" is the start of the "Operations" key on the line above, so
    * these two stay apart only under a whole-string comparison.
    */
   String VIEW_MENUITEM_EPICSTATUS_REPORT = "view.menuitem.EPICStatusReport";
   String VIEW_MENUITEM_SYSTEM_AUDIT_REPORT = "view.menuitem.SystemAuditReport";
   String VIEW_MENUITEM_SECURITY_AUDIT_REPORT = "view.menuitem.SecurityAuditReport";

	/**
	 * @deprecated
	 */
   @Deprecated
   String VIEW_MENUITEM_MY_DEVICES = "view.menuitem.MyDevices";
   String ABILITY_ACT_LOGIN_AS_AGENT = "ability.act.LoginAsAgent";
   String VIEW_MENUITEM_MY_SUBSCRIPTIONS = "view.menuitem.MySubscriptions";

	// Messaging menu
   String VIEW_MENUITEM_VIEW_SENT_MESSAGES = "view.menuitem.ViewSentMessages";
   String VIEW_MENUITEM_VIEW_SCHEDULED_MESSAGES = "view.menuitem.ViewScheduledMessages";
   String VIEW_MENUITEM_FAST_ACCESS_SCENARIOS = "view.menuitem.FastAccessScenarios";
   String VIEW_MENUITEM_ADD_SCENARIO = "view.menuitem.AddScenario";
   String VIEW_MENUITEM_FAVOURITE_SCENARIOS = "view.menuitem.FavouriteScenarios";
   String VIEW_MENUITEM_FIND_SCENARIOS = "view.menuitem.FindScenarios";
   String VIEW_MENUITEM_VIEW_SENT_SCENARIOS = "view.menuitem.ViewSentScenarios";

   String VIEW_MENUITEM_COMPANIES = "view.menuitem.Companies";
   String VIEW_MENUITEM_MY_COMPANY_DETAILS = "view.menuitem.MyCompanyDetails";

   /**
    * An ability placed among menu-item keys; where a field sits has no effect, and only the
    * "ability." prefix of its value marks it as an ability.
    */
   String ABILITY_ACT_VIEW_BASIC_COMPANY_DETAILS = "ability.act.ViewBasicCompanyDetails";

   String VIEW_MENUITEM_COMPANY_ADMINS = "view.menuitem.CompanyAdmins";

   String VIEW_MENUITEM_COMPANY_QUOTAS = "view.menuitem.CompanyQuotas";

    /**
     * These two profile abilities are also interleaved with view keys, and their values follow the
     * "ability.act." pattern.
     */
    String ABILITY_ACT_EDIT_PERSON_PROFILE = "ability.act.EditPersonProfile";
    String ABILITY_ACT_EDIT_GROUP_PROFILE = "ability.act.EditGroupProfile";

   String VIEW_MENUITEM_CUSTOM_ATTRIBUTES = "view.menuitem.CustomAttributes";

   String VIEW_MENUITEM_CUSTOM_FIELDS = "view.menuitem.CustomFields";

   String VIEW_MENUITEM_QUOTAS = "view.menuitem.Quotas";

   String VIEW_MENUITEM_SUPER_ADMINISTRATORS = "view.menuitem.SuperAdministrators";

   String VIEW_MENUITEM_SUPER_ADMINISTRATOR_DETAILS = "view.menuitem.SuperAdministratorDetails";
   String VIEW_MENUITEM_SITES = "view.menuitem.Sites";

   String VIEW_MENUITEM_COUNTRIES = "view.menuitem.Countries";

   String VIEW_MENUITEM_TIME_ZONES = "view.menuitem.TimeZones";

   /**
    * Differs from VIEW_SCREEN_LANGUAGES only in the "menuitem" segment, so the menu entry and the
    * screen are separate keys.
    */
   String VIEW_MENUITEM_LANGUAGES = "view.menuitem.Languages";

   String VIEW_MENUITEM_CUSTOM_HOLIDAYS = "view.menuitem.CustomHolidays";

   String VIEW_MENUITEM_COMPANY_HOLIDAYS = "view.menuitem.CompanyHolidays";

   /**
    * Differs from VIEW_SCREEN_APPLICATION_MANAGER only in the "menuitem" segment, so it is a
    * separate key.
    */
   String VIEW_MENUITEM_APPLICATION_MANAGER = "view.menuitem.ApplicationManager";

   String VIEW_MENUITEM_EVENT_DOMAINS = "view.menuitem.EventDomains";

   String VIEW_MENUITEM_EVENT_DOMAIN_CONSTANTS = "view.menuitem.EventDomainConstants";


   String VIEW_MENUITEM_SUBSCRIPTION_DOMAINS = "view.menuitem.SubscriptionDomains";

   String VIEW_MENUITEM_MESSAGE_DOMAINS = "view.menuitem.MessageDomains";

   /**
    * Ends in "Panels", whereas VIEW_MENUITEM_CUSTOM_MESSAGING_PANEL ends in "Panel", so these are
    * two distinct keys despite their near-identical names.
    */
   String VIEW_MENUITEM_CUSTOM_MESSAGING_PANELS = "view.menuitem.CustomMessagingPanels";
   /**
    * Same value as ABILITY_ACT_VIEW_TTS_DICTIONARY; either field may be used, with the same effect
    * wherever the string is compared.
    */
   String ABILITY_ACT_VIEW_TTSDICTIONARY = "ability.act.ViewTTSDictionary";
   String VIEW_MENUITEM_PHONE_RECORDINGS = "view.menuitem.PhoneRecordings";
   String VIEW_MENUITEM_ADD_PHONE_RECORDINGS ="view.menuitem.AddPhoneRecordings";
   String VIEW_MENUITEM_ROLES = "view.menuitem.Roles";

   String VIEW_MENUITEM_FUNCTIONS = "view.menuitem.Functions";

   String VIEW_MENUITEM_EXTERNAL_DATA = "view.menuitem.ExternalData";

   String VIEW_MENUITEM_INTEGRATION_AGENT_ACCESS_CONTROL = "view.menuitem.IntegrationAgentAccessControl";

   String VIEW_MENUITEM_CNS_REGISTRY_ACCESS_CONTROL = "view.menuitem.CnsRegistryAccessControl";

   String VIEW_MENUITEM_GLOBAL_PARAMETERS = "view.menuitem.GlobalParameters";

   String VIEW_MENUITEM_NODE = "view.menuitem.Node";

	/**
	 * @deprecated
	 */
   @Deprecated
   String VIEW_MENUITEM_CLUSTER = "view.menuitem.Cluster";

   String VIEW_MENUITEM_IMPORT_DATA = "view.menuitem.ImportData";

   String VIEW_MENUITEM_DEVICE_TYPES = "view.menuitem.DeviceTypes";

   String VIEW_MENUITEM_LDAPSERVERS = "view.menuitem.LDAPServers";

   String VIEW_MENUITEM_PASSWORD_POLICY = "view.menuitem.PasswordPolicy";
   String VIEW_MENUITEM_JOB_TYPE_SELECTOR = "view.menuitem.JobTypeSelector";

   String VIEW_MENUITEM_CLEAR_RUNTIME_HISTORY = "view.menuitem.ClearRuntimeHistory";

   String VIEW_MENUITEM_AUDIT_CONFIGURATION = "view.menuitem.AuditConfiguration";

   String VIEW_MENUITEM_DATA_IMPORT = "view.menuitem.DataImport";

   /**
    * A new view is added as another field with its own unique value; reusing an existing value
    * makes two fields test one permission, as with the TTS dictionary pair.
    */
   String VIEW_MENUITEM_SYSTEM_APPLICATIONS = "view.menuitem.SystemApplications";
   String VIEW_MENUITEM_SMS_KEYWORD = "view.menuitem.SmsKeyword";
   String VIEW_MENUITEM_GLOBAL_SYSTEM_MESSAGE_PANEL = "view.menuitem.GlobalSystemMessagePanel";

   /**
    * The user-level and protocol-level provider keys differ in their name segment, so they are two
    * separate permissions.
    */
   String VIEW_MENUITEM_USER_LEVEL_PROVIDERS = "view.menuitem.UserLevelProviders";

   String VIEW_MENUITEM_PROTOCOL_LEVEL_PROVIDERS = "view.menuitem.ProtocolLevelProviders";
}
