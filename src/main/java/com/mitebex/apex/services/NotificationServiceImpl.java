/*
 * Manages the lifecycle of notifications in a tree of source, recipient, team, group, person,
 * device and live notifications. It reads and saves these notifications through DAOs, turns target
 * names into recipients, and converts responses, failures, delinks, requeues and terminations into
 * messages. Those messages are either injected through the message DAO or posted on a component
 * context. Collaborators arrive through setters and are read through getters or fields, so every
 * collaborator a path uses must be set before that path runs. Replies flow through audit creation,
 * SMS simple-response and token resolution into a response message. System messages are built as
 * an application message header plus property values and handed to the delivery service.
 */
package com.mitebex.apex.services;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointAuditEvent;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.audit.messages.ResponseMessage;
import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.component.broker.process.scriptObjects.EventScriptObject;
import com.mitebex.apex.component.broker.process.scriptObjects.impl.InteractionContext;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.component.communication.messages.BatchableGenerateNotificationsMessage;
import com.mitebex.apex.component.communication.messages.DelinkNotificationsMessage;
import com.mitebex.apex.component.communication.messages.DeliverNotificationsMessage;
import com.mitebex.apex.component.communication.messages.GatherResponseStatisticMessage;
import com.mitebex.apex.component.communication.messages.GenerateNotificationsMessage;
import com.mitebex.apex.component.communication.messages.InboundEventMessage;
import com.mitebex.apex.component.communication.messages.InboundEventMessageImpl;
import com.mitebex.apex.component.communication.messages.ProcessNotificationEventMessage;
import com.mitebex.apex.component.communication.messages.ProcessNotificationResponseMessage;
import com.mitebex.apex.component.communication.messages.ProcessNotificationUserResponseMessage;
import com.mitebex.apex.component.communication.messages.RequeueNotificationMessage;
import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.component.notification.response.SimpleSmsFrequentErrorCheckResult;
import com.mitebex.apex.component.notification.response.SimpleSmsFrequentErrorResponseChecker;
import com.mitebex.apex.component.notification.response.SmsAddressChecker;
import com.mitebex.apex.dao.ConfigurationDAO;
import com.mitebex.apex.dao.DeviceDAO;
import com.mitebex.apex.dao.DeviceNotificationDAO;
import com.mitebex.apex.dao.GroupNotificationDAO;
import com.mitebex.apex.dao.LiveNotificationDAO;
import com.mitebex.apex.dao.MessageDAO;
import com.mitebex.apex.dao.NotificationDAO;
import com.mitebex.apex.dao.NotificationEventDAO;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.dao.PersonNotificationDAO;
import com.mitebex.apex.dao.ProcessDAO;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.dao.RecipientNotificationDAO;
import com.mitebex.apex.dao.ResponseOrder;
import com.mitebex.apex.dao.ScriptObjectDAO;
import com.mitebex.apex.dao.ScriptPackageVersionDAO;
import com.mitebex.apex.dao.SourceNotificationDAO;
import com.mitebex.apex.dao.TeamDAO;
import com.mitebex.apex.dao.TeamNotificationDAO;
import com.mitebex.apex.dao.hibernate.SiteDAOImpl;
import com.mitebex.apex.dao.jdbc.SpringJDBCDAOImpl;
import com.mitebex.apex.exceptions.AlarmPointCircularReferenceException;
import com.mitebex.apex.exceptions.AlarmPointExecutionException;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TokenizedLiveNotification;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterMap;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.DeviceTypeUtil;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.location.OrgQuotas;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.DurationDisplayType;
import com.mitebex.apex.model.notifications.ConclusionNotificationContextKey;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationBase;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationEventImpl;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationType;
import com.mitebex.apex.model.notifications.NotificationVariable;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.team.TeamEscalationResult;
import com.mitebex.apex.model.notifications.team.TeamNotification;
import com.mitebex.apex.model.process.AlarmPointProcess;
import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.services.model.DynamicTeamDomainService;
import com.mitebex.apex.services.node.ContactSessionService;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.node.SimpleResponseService;
import com.mitebex.apex.services.utils.EventTeamsPropertyParser;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.LocaleService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.apex.services.view.SubscriptionService;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreterFactory;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectId;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectProxy;
import com.mitebex.foundation.log.CapacityMetric;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.log.MetaKeys;
import com.mitebex.foundation.log.StructuredArgument;
import com.mitebex.foundation.type.Priority;
import com.mitebex.foundation.utility.MRUTable;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.domain.recipient.RecipientCategory;
import com.quabelor.model.content.ContentNotification;
import com.quabelor.model.oncall.OncallShiftNotificationProperties;
import com.quabelor.reb.client.application.Application;
import com.quabelor.reb.client.application.ApplicationType;
import com.quabelor.reb.client.deploy.DeviceFilter;
import com.quabelor.reb.client.deploy.OptionHandling;
import com.quabelor.reb.client.deploy.Recipients;
import com.quabelor.reb.client.panel.FormHandlingOptionSection;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.panel.ResponseChoiceAction;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.PropertyBaseType;
import com.quabelor.reb.client.properties.PropertyValueFactory;
import com.quabelor.reb.client.properties.Translation;
import com.quabelor.reb.client.properties.value.NumberPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.TextPropertyValue;
import com.quabelor.reb.client.system.SystemMessagePanel;
import com.quabelor.reb.client.system.SystemMessageType;
import com.quabelor.reb.client.system.SystemPanelSection;
import com.quabelor.reb.client.system.SystemPanelSectionItem;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.reb.helper.NumberUtil;
import com.quabelor.reb.helper.VoiceXMLUtil;
import com.quabelor.reb.helper.xstream.voice.VoiceXML;
import com.quabelor.reb.services.PresentationService;
import com.quabelor.reb.services.analytics.TotangoService;
import com.quabelor.reb.services.annotation.EventAnnotationService;
import com.quabelor.reb.services.application.ApplicationService;
import com.quabelor.reb.services.deploy.ApplicationMessageDeliveryService;
import com.quabelor.reb.services.deploy.ApplicationMessageHeader;
import com.quabelor.reb.services.panel.MessagePanelService;
import com.quabelor.reb.services.properties.PropertyService;
import com.quabelor.reb.util.EventMetadataUtil;
import com.quabelor.reb.util.RelevanceEngineUtility;
import com.thoughtworks.xstream.XStreamException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.validation.constraints.NotNull;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Holds only injected collaborators and no call state of its own. The logging helpers (logInfo,
 * logWarn, logError, logDebug, logString, getLogger) and ensureValid are inherited from the base
 * class.
 */
public class NotificationServiceImpl extends AlarmPointObject implements NotificationService
{
	/**
	 * Static logger, needed because the device-type mismatch helpers are static and cannot reach
	 * the inherited instance logging methods.
	 */
	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(NotificationServiceImpl.class);

	private static final String NONE = "NONE";
	/**
	 * Formats the next allowed reply time in the excessive SMS error-rate warning as
	 * year-month-day and 24-hour time. Joda-Time formatters are immutable, so one static instance
	 * is shared.
	 */
	private static final DateTimeFormatter SIMPLE_DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

	private RecipientDAO recipientDAO;
	/**
	 * Team recipient DAO, used only for round-robin rotation. Despite its name, the teamDAO field
	 * below holds team notifications, not team recipients.
	 */
	private TeamDAO teamRecipientDAO;
	/**
	 * Live notification DAO. Besides lookups, it stores reply tokens and resolves a token back to
	 * a live notification id.
	 */
	private LiveNotificationDAO liveDAO;
	private DeviceNotificationDAO deviceNotificationDAO;
	private PersonNotificationDAO personNotificationDAO;
	/**
	 * Team notification DAO; see teamRecipientDAO for the recipient side.
	 */
	private TeamNotificationDAO teamDAO;
	private GroupNotificationDAO groupDAO;
	private SourceNotificationDAO sourceDAO;
	private RecipientNotificationDAO recipientNotificationDAO;
	private NotificationDAO notificationDAO;
	private NotificationEventDAO notificationEventDAO;
	private ProcessDAO processDAO;
	private DeviceDAO deviceDAO;
	private MessageDAO messageDAO;
	private EventService eventService;
	/**
	 * JDBC helper whose newPrimaryKey supplies the numeric suffix of each generated incident id.
	 */
	private SpringJDBCDAOImpl JDBCDAO;
	private ConfigurationDAO configurationDAO;
	private OrganizationDAO organizationDAO;
	private DynamicTeamDomainService dynamicTeamService;
	private AuditService auditService;
	private SubscriptionService subscriptionService;
	private DeviceService deviceService;
	private OrganizationService organizationService;
	private LocaleService localeService;
	private PersonService personService;
	private GroupService groupService;
	private ContactSessionService contactSessionService;
	private PresentationService presentationService;
	private PropertyService propertyService;
	private ApplicationMessageDeliveryService applicationMessageDeliveryService;
	private CompanyConstantService companyConstantService;
	private TotangoService totangoService;
	private ScriptObjectDAO scriptObjectDAO;
	private ScriptPackageVersionDAO scriptPackageVersionDAO;
	/**
	 * Turns site names parsed from an event-team query into site ids.
	 */
	private SiteDAOImpl siteDAO;
	private EventAnnotationService eventAnnotationService;
	private MessagePanelService messagePanelService;
	private ApplicationService applicationService;
	/**
	 * Maps numbered SMS replies to notification ids, and choice numbers back to response text.
	 */
	private SimpleResponseService simpleResponseService;
	/**
	 * Rate check for SMS replies that match no notification. It is asked whether another unmatched
	 * reply from an address is still allowed.
	 */
	private SimpleSmsFrequentErrorResponseChecker smsErrorFrequencyChecker;

	/**
	 * Ids of zero or below mean "no target". Replies carrying such an id, for example 0, go
	 * through the SMS and token lookups instead of a direct lookup.
	 */
	private static boolean isValidNotificationId(long notificationId)
	{
		return notificationId > 0;
	}

	public NotificationDAO getNotificationDAO()
	{
		return notificationDAO;
	}

	public void setNotificationDAO(NotificationDAO notificationDAO)
	{
		this.notificationDAO = notificationDAO;
	}

	public void setSmsErrorFrequencyChecker(SimpleSmsFrequentErrorResponseChecker smsErrorFrequencyChecker)
	{
		this.smsErrorFrequencyChecker = smsErrorFrequencyChecker;
	}

	public LiveNotificationDAO getLiveNotificationDAO()
	{
		return liveDAO;
	}

	public void setLiveNotificationDAO(LiveNotificationDAO liveDAO)
	{
		this.liveDAO = liveDAO;
	}

	public DeviceNotificationDAO getDeviceNotificationDAO()
	{
		return deviceNotificationDAO;
	}

	/**
	 * The parameter is named deviceDAO but fills deviceNotificationDAO; the device DAO itself is
	 * set through setDeviceDAO.
	 */
	public void setDeviceNotificationDAO(DeviceNotificationDAO deviceDAO)
	{
		deviceNotificationDAO = deviceDAO;
	}

	public PersonNotificationDAO getPersonNotificationDAO()
	{
		return this.personNotificationDAO;
	}

	public void setPersonNotificationDAO(PersonNotificationDAO personNotificationDAO)
	{
		this.personNotificationDAO = personNotificationDAO;
	}

	public TeamNotificationDAO getTeamNotificationDAO()
	{
		return teamDAO;
	}

	public void setTeamNotificationDAO(TeamNotificationDAO teamDAO)
	{
		this.teamDAO = teamDAO;
	}

	public GroupNotificationDAO getGroupNotificationDAO()
	{
		return groupDAO;
	}

	public void setGroupNotificationDAO(GroupNotificationDAO groupDAO)
	{
		this.groupDAO = groupDAO;
	}

	public SourceNotificationDAO getSourceNotificationDAO()
	{
		return sourceDAO;
	}

	public void setSourceNotificationDAO(SourceNotificationDAO sourceDAO)
	{
		this.sourceDAO = sourceDAO;
	}

	public RecipientNotificationDAO getRecipientNotificationDAO()
	{
		return recipientNotificationDAO;
	}

	/**
	 * The parameter is named recipientDAO but fills the recipient notification DAO, which is
	 * separate from the recipient DAO used for name lookups.
	 */
	public void setRecipientNotificationDAO(RecipientNotificationDAO recipientDAO)
	{
		recipientNotificationDAO = recipientDAO;
	}

	public ProcessDAO getProcessDAO()
	{
		return processDAO;
	}

	public void setProcessDAO(ProcessDAO processDAO)
	{
		this.processDAO = processDAO;
	}

	public RecipientDAO getRecipientDAO()
	{
		return recipientDAO;
	}

	public void setRecipientDAO(RecipientDAO recipientDAO)
	{
		this.recipientDAO = recipientDAO;
	}

	public NotificationEventDAO getNotificationEventDAO()
	{
		return notificationEventDAO;
	}

	public void setNotificationEventDAO(NotificationEventDAO notificationEventDAO)
	{
		this.notificationEventDAO = notificationEventDAO;
	}

	public MessageDAO getMessageDAO()
	{
		return messageDAO;
	}

	public void setMessageDAO(MessageDAO messageDAO)
	{
		this.messageDAO = messageDAO;
	}

	public DeviceDAO getDeviceDAO()
	{
		return deviceDAO;
	}

	public void setDeviceDAO(DeviceDAO deviceDAO)
	{
		this.deviceDAO = deviceDAO;
	}

	public void setEventService(EventService eventService)
	{
		this.eventService = eventService;
	}

	public EventService getEventService()
	{
		return this.eventService;
	}

	public SpringJDBCDAOImpl getJDBCDAO()
	{
		return JDBCDAO;
	}

	public void setJDBCDAO(SpringJDBCDAOImpl JDBCDAO)
	{
		this.JDBCDAO = JDBCDAO;
	}

	public ConfigurationDAO getConfigurationDAO()
	{
		return configurationDAO;
	}

	public void setConfigurationDAO(ConfigurationDAO configurationDAO)
	{
		this.configurationDAO = configurationDAO;
	}

	public OrganizationDAO getOrganizationDAO()
	{
		return organizationDAO;
	}

	public void setOrganizationDAO(OrganizationDAO organizationDAO)
	{
		this.organizationDAO = organizationDAO;
	}

	public SubscriptionService getSubscriptionService()
	{
		return subscriptionService;
	}

	public void setSubscriptionService(SubscriptionService subscriptionService)
	{
		this.subscriptionService = subscriptionService;
	}

	public void setApplicationMessageDeliveryService(ApplicationMessageDeliveryService applicationMessageDeliveryService) {
		this.applicationMessageDeliveryService = applicationMessageDeliveryService;
	}

	public MessagePanelService getMessagePanelService()
	{
		return messagePanelService;
	}

	public void setMessagePanelService(MessagePanelService messagePanelService)
	{
		this.messagePanelService = messagePanelService;
	}

	public ApplicationService getApplicationService()
	{
		return applicationService;
	}

	public void setApplicationService(ApplicationService applicationService)
	{
		this.applicationService = applicationService;
	}

	public PropertyService getPropertyService()
	{
		return propertyService;
	}

	public void setPropertyService(PropertyService propertyService)
	{
		this.propertyService = propertyService;
	}

	public void setTotangoService(TotangoService totangoService)
	{
		this.totangoService = totangoService;
	}

	public TotangoService getTotangoService()
	{
		return totangoService;
	}

	@Override
	public LiveNotification getLiveNotificationById(long notificationId)
	{
		return getLiveNotificationDAO().getNotification(notificationId);
	}

	@Override
	public void saveOrUpdateLiveNotification(LiveNotification n)
	{
		getLiveNotificationDAO().saveOrUpdateNotification(n);
	}

	@Override
	public DeviceNotification getDeviceNotification(long notificationId)
	{
		return getDeviceNotificationDAO().getNotification(notificationId);
	}

	@Override
	public void saveOrUpdateDeviceNotification(DeviceNotification n)
	{
		getDeviceNotificationDAO().saveOrUpdateNotification(n);
	}

	@Override
	public RecipientNotification getRecipientNotification(long notificationId)
	{
		return getRecipientNotificationDAO().getNotification(notificationId);
	}

	@Override
	public Collection<RecipientNotification> getSubscribedNotifications(GroupableRecipient groupableRecipient)
	{
		Collection<Subscription> subscriptions = getSubscriptionService().getSubscriptionsForRecipient(groupableRecipient);
		return getRecipientNotificationDAO().getSubscribedNotifications(subscriptions);
	}

	@Override
	public PersonNotification getPersonNotification(long notificationId)
	{
		return getPersonNotificationDAO().getNotification(notificationId);
	}

	@Override
	public List<Long> getActivePersonNotificationIds(long personId, ResponseOrder order)
	{
		return getPersonNotificationDAO().getActiveNotificationIds(personId, order);
	}

	@Override
	public List<Long> getPresentableNtfnIdsForDevice(long personId, long deviceId, ResponseOrder order)
	{
		return getPersonNotificationDAO().getPresentableNtfnIdsForDevice(personId, deviceId, order);
	}

	@Override
	public List<PersonNotification> getActivePersonNotifications(Person person)
	{
		return getPersonNotificationDAO().getActiveNotifications(person);
	}

	@Override
	public List<PersonNotification> getPresentableNtfnsForDevice(long personId, long deviceId, List<Long> excludeIds)
	{
		// The DAO takes the device id boxed. The overload below adds the includePreview flag.
		return getPersonNotificationDAO().getPresentableNtfnsForDevice(personId, Long.valueOf(deviceId), excludeIds);
	}

	@Override
	public List<PersonNotification> getPresentableNtfnsForDevice(long personId, long deviceId, List<Long> excludeIds, boolean includePreview)
	{
		return getPersonNotificationDAO().getPresentableNtfnsForDevice(personId, Long.valueOf(deviceId), excludeIds, includePreview);
	}

	@Override
	public List<PersonNotification> getPresentableNotificationIdsByPersonId(long personId)
	{
		return getPersonNotificationDAO().getPresentableNotificationIdsByPersonId(personId);
	}

	@Override
	public Collection<DeviceNotification> getDeviceNotifications(Device device)
	{
		return getDeviceNotificationDAO().getNotifications(device);
	}

	@Override
	public void saveOrUpdatePersonNotification(PersonNotification n)
	{
		getPersonNotificationDAO().saveOrUpdateNotification(n);
	}

	@Override
	public TeamNotification getTeamNotification(long notificationId)
	{
		return getTeamNotificationDAO().getNotification(notificationId);
	}

	@Override
	public void saveOrUpdateTeamNotification(TeamNotification n)
	{
		getTeamNotificationDAO().saveOrUpdateNotification(n);
	}

	@Override
	public GroupNotification getGroupNotification(long notificationId)
	{
		return getGroupNotificationDAO().getNotification(notificationId);
	}

	@Override
	public List<GroupNotification> getActiveGroupNotifications(Group group)
	{
		return getGroupNotificationDAO().getActiveNotifications(group);
	}

	@Override
	public SourceNotification getSourceNotification(long notificationId)
	{
		return getSourceNotificationDAO().getNotification(notificationId);
	}

	@Override
	public List<SourceNotification> getSourceNotificationBySubscriptionId(long subscriptionId)
	{
		return getSourceNotificationDAO().getSourceNotificationBySubscriptionId(subscriptionId);
	}

	@Override
	public void saveOrUpdateSourceNotification(SourceNotification n)
	{
		getSourceNotificationDAO().saveOrUpdateNotification(n);
	}

	@Override
	public List<LiveNotification> getAllNotificationsForPerson(Person person)
	{
		return getLiveNotificationDAO().getAllNotificationsForPerson(person);
	}

	@Override
	public void saveOrUpdateNotification(Notification n)
	{
		getNotificationDAO().saveOrUpdate(n);
	}

	@Override
	public Notification getNotification(long notificationId)
	{
		// Loads through NotificationBase, so a notification of any category comes back. Callers in
		// this class treat a null result as "not found".
		return getNotificationDAO().get(notificationId, NotificationBase.class);
	}

	@Override
	public LiveNotification getLiveNotificationByUuid(UUID notificationUuid)
	{
		return getLiveNotificationDAO().getLiveNotificationByUuid(notificationUuid);
	}

	/**
	 * Looks up person notifications by UUID object, unlike getNotificationByUuid below, which
	 * takes a string and searches all notifications.
	 */
	@Override
	public PersonNotification getNotificationByUUID(UUID uuid)
	{
		return this.getPersonNotificationDAO().getNotificationByUUID(uuid);
	}

	@Override
	public Notification getNotificationByUuid(String notificationUuid)
	{
		return getNotificationDAO().getNotificationByUuid(notificationUuid);
	}

	@Override
	public void deleteNotificationEvent(NotificationEvent notificationEvent)
	{
		getNotificationEventDAO().deleteNotificationEvent(notificationEvent);
	}

	@Override
	public void saveOrUpdateNotificationEvent(NotificationEvent event)
	{
		getNotificationEventDAO().saveOrUpdateNotificationEvent(event);
	}

	@Override
	public boolean processNotificationEvent(NotificationEvent event)
	{
		// An event without a target is logged with its event id and reported as unprocessed
		// (false), and nothing is changed.
		if (event.getTargetNotification() == null)
		{
			logError(LogMessages.MISSING_TARGET_NOTIFICATION, event.getEventId());
			return false;
		}

		// Look up the latest version of the target notification.
		Notification notification = getNotification(event.getTargetNotification().getId());
		if (notification == null)
		{
			logError(LogMessages.UNABLE_TO_RETRIEVE_NOTIFICATION, event.getTargetNotification().getId(), event.getEventId());
			return false;
		}

		// Rebinding the event to the reloaded instance means the event and the notification that
		// processes it refer to the same object.
		event.setTargetNotification(notification);
		notification.process(event);
		return true;
	}

	@Override
	public int populateSourceRecipients(SourceNotification source)
	{
		// Application messages take the resolution path, which can bulk-insert recipients. Other
		// events take the legacy path, which expands persons to their current replacements and
		// audits replacements. Both return the resulting recipient count.
		if (source.getEvent().isApplicationMessage()) {
			return populateResolutionSourceRecipients(source);
		} else {
			return populateLegacySourceRecipients(source);
		}
	}

	private int populateLegacySourceRecipients(SourceNotification source)
	{
		// Collects each resolved target name followed by ", " for the info log. The buffer is
		// logged only when no event-team query was used.
		StringBuffer logBuffer = new StringBuffer();

		RecipientDAO rDAO = getRecipientDAO();
		// The organization is looked up from the event's company id; the resolution path takes it
		// from the event domain instead.
		Organization org = getOrganizationDAO().getOrganizationById(source.getEvent().getCompanyId());

		// Add event teams and the targeted recipients
		String eventTeamsQuery = populateTargetRecipientsFromEventTeams(source, org);
		// Event-team persons were already added before this loop; now each explicitly targeted
		// name is resolved in the organization. A null lookup is skipped silently. The not-found
		// exception is audited as RECIPIENT_NOT_FOUND with the name, logged, and the loop
		// continues.
		for (String s : source.getTargetedRecipients())
		{
			try
			{
				Recipient recipient = rDAO.findRecipientInOrg(org, s);

				if (recipient != null)
				{
					logBuffer.append(s);
					logBuffer.append(", ");

					if (recipient.getCategory() == RecipientCategory.PERSON)
					{
						Person actualRecipient = (Person) recipient;
						Set<Person> replacementChain = new HashSet<Person>();
						// Asks the person who should actually be notified now, starting each walk
						// with a fresh, empty replacement chain set.
						Set<Person> actualRecipients = actualRecipient.getActualRecipients(new Date(), replacementChain);
						// A replacement is audited only when the first person the set's iterator
						// yields is not the targeted person. With several actual recipients, only
						// that first element is compared.
						if (actualRecipients.size() > 0 && actualRecipients.iterator().next().getId() != recipient.getId())
						{
							NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(source, AlarmPointAuditEventType.REPLACEMENT);
							auditEvent.setRecipientId(recipient.getId());
							Iterator<Person> actualIter = actualRecipients.iterator();
							StringBuilder sb = new StringBuilder();
							while (actualIter.hasNext())
							{
								sb.append(actualIter.next().getReplacementDisplayName());
								sb.append(", ");
							}
							// Drops the trailing ", " left by the loop, so "A, B, " becomes "A,
							// B". The set is non-empty on this branch, so at least one name
							// precedes the separator.
							auditEvent.setAuditMessage(sb.substring(0, sb.length() - 2));
							getAuditService().saveOrUpdateAuditEvent(auditEvent);
						}

						// Every actual recipient is added, not just the first one compared above.
						for (Person person : actualRecipients)
						{
							source.addRecipient(person);
						}
					}
					else
					{
						source.addRecipient(recipient);
					}
				}
			}
			catch (AlarmPointNotFoundException e)
			{
				NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(source,
						AlarmPointAuditEventType.RECIPIENT_NOT_FOUND);
				auditEvent.setAuditMessage(s);
				getAuditService().saveOrUpdateAuditEvent(auditEvent);

				logWarn(LogMessages.RECIPIENT_NOT_FOUND, s);
			}
		}

		// Saved once after all targets are resolved, so event-team persons and targeted recipients
		// are persisted together.
		saveOrUpdateSourceNotification(source);

		if (StringUtility.isEmptyString(eventTeamsQuery))
		{
			logInfo(LogMessages.POPULATED_RECIPIENTS, logBuffer);
		}
		else
		{
			logInfo(LogMessages.EVENT_TEAMS, eventTeamsQuery);
		}
		// Returns 0 when the recipient collection is null, otherwise its size after both
		// event-team and targeted additions.
		return (source.getRecipients() == null) ? 0 : source.getRecipients().size();
	}






    
    @Override
    public int populateSourceRecipients(long notificationId) {
        // Loads the source by id and dispatches as in the overload above. A missing source raises
        // an execution exception rather than returning 0.
        SourceNotification source = getSourceNotification(notificationId);
        if (source == null) {
            throw new AlarmPointExecutionException(logString(LogMessages.NO_RES, notificationId));
        }
        return populateSourceRecipients(source);
    }

    /**
     * Populates a SourceNotification with Recipients.
     *
     * @param source Source notification.
     */
    private int populateResolutionSourceRecipients(SourceNotification source) {
        // The log line includes the notification type only when one is set.
        if (source.getType() == null) {
            logInfo(LogMessages.POPULATE_RESOLUTION_SRC_RECIPIENTS);
        } else {
            logInfo(LogMessages.POPULATE_RESOLUTION_SRC_RECIPIENTS_WITH_TYPE, source.getType());
        }
        // A subscription source that already has recipients is returned with its current count and
        // is not resolved again.
        if (source.isSubscription() && CollectionUtils.isNotEmpty(source.getRecipients())) {
            return source.getRecipients().size();
        }


        RecipientDAO rDAO = getRecipientDAO();
        // Here the organization comes from the event's domain.
        Organization org = source.getEvent().getDomain().getOrganization();

        // Adds site members from the event-team property first. The returned query text is not
        // needed on this path.
        populateTargetRecipientsFromEventTeams(source, org);

        // Per-organization constant, false by default. When set, the DAO resolves and inserts all
        // targeted recipients in one call and returns the names it could not find; each is audited
        // and logged. This branch does not call saveOrUpdateSourceNotification afterwards, as the
        // other branch does.
        if (companyConstantService.getConstantBooleanValue(source.getEvent().getOrgId(),
                ConstantKey.MULTITENANT_NODE_DIRECT_RECIPIENTS_OPTIMIZATION, false)) {
            List<String> notFound = rDAO.findAndInsertRecipients(org, source);
            for(String invalid : notFound) {
                NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(source, AlarmPointAuditEventType.RECIPIENT_NOT_FOUND);
                auditEvent.setAuditMessage(invalid);
                getAuditService().saveOrUpdateAuditEvent(auditEvent);
                logWarn(LogMessages.RECIPIENT_NOT_FOUND, invalid);
            }

            logInfo(LogMessages.POPULATED_RECIPIENTS, ""+source.getRecipients().size());
            return source.getRecipients().size();
        } else {
            // Plain lookup without replacement expansion: each recipient found is added as is, and
            // not-found names are audited.
            for (String s : source.getTargetedRecipients()) {
                try {
                    Recipient r = rDAO.findRecipientInOrg(org, s);
                    if (r != null) {
                        source.addRecipient(r);
                    }
                } catch (AlarmPointNotFoundException e) {
                    NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(source, AlarmPointAuditEventType.RECIPIENT_NOT_FOUND);
                    auditEvent.setAuditMessage(s);
                    getAuditService().saveOrUpdateAuditEvent(auditEvent);
                    logWarn(LogMessages.RECIPIENT_NOT_FOUND, s);
                }
            }
            saveOrUpdateSourceNotification(source);
            logInfo(LogMessages.POPULATED_RECIPIENTS, ""+source.getRecipients().size());
            return source.getRecipients().size();
        }
    }

    /**
     * Returns "" and adds nobody for subscription, initiation and conclusion sources, and when the
     * xm_event_teams property is empty. Otherwise the list fragments are concatenated with no
     * separator (["ab", "cd"] gives "abcd") and site names are parsed from the result. Every
     * person at those sites is then appended directly to the source's recipient collection.
     */
    private String populateTargetRecipientsFromEventTeams(SourceNotification source, Organization org) {
        if (source.isSubscription() || source.isInitiationOrConclusion()) {
            return "";
        }

        StringBuilder eventTeamsQueryBuilder = new StringBuilder();

        List<String> splittedEventTeams = source.getEvent().getEventCommodity().getStringListValue("xm_event_teams");

        for (String part: splittedEventTeams) {
            eventTeamsQueryBuilder.append(part);
        }

        String eventTeamsQuery = eventTeamsQueryBuilder.toString();

        if (StringUtility.isEmptyString(eventTeamsQuery)) {
            return "";
        }

        List<String> sitePropertyList = EventTeamsPropertyParser.parseSites(eventTeamsQuery);

        List<Long> siteIds = siteDAO.getSitesByNames(org.getId(), sitePropertyList);
        source.getRecipients().addAll(personService.getPersonsBySiteIds(siteIds));

        // The query text is audited together with the source's description, so the chosen
        // recipients can be traced back to it.
        getAuditService().logAudit("Event teams query: " + eventTeamsQuery + ". " + source.buildDescriptionString());
        return eventTeamsQuery;
    }

    /**
     * Converts a list of recipient names to a list of Recipient objects.
     *
     * @param recipientNames recipient names (targets)
     */
    @Override
    public List<Recipient> getRealRecipients(Organization org, Collection<String> recipientNames) {
        RecipientDAO rDAO = getRecipientDAO();
        List<Recipient> newRecipients = new ArrayList<Recipient>();
        // Each name is tried in the given organization, then in the default organization when the
        // first lookup returns null. Persons are replaced by their current actual recipients. A
        // circular replacement chain is logged and leaves that person out, because
        // actualRecipients stays empty. Not-found names are logged and skipped, so the result can
        // be shorter or longer than the input.
        for (String targetName : recipientNames) {
            try {
                Recipient r = rDAO.findRecipientInOrg(org, targetName);
                if (r == null) {
                    r = rDAO.findRecipientInOrg(getOrganizationDAO().getDefaultOrganization(), targetName);
                }
                if (r != null) {
                    if (r.getCategory() == RecipientCategory.PERSON) {
                        Person actualRecipient = (Person) r;
                        Set<Person> replacementChain = new HashSet<Person>();
                        Set<Person> actualRecipients = new HashSet<Person>();
                        try {
                            actualRecipients = actualRecipient.getActualRecipients(new Date(), replacementChain);
                        } catch (AlarmPointCircularReferenceException ex) {
                            logWarn(LogMessages.REPLACEMENT_CIRCULAR_REFERENCE, r.getNotificationTargetName());
                        }
                        for (Person p : actualRecipients) {
                            newRecipients.add(p);
                        }
                    } else {
                        newRecipients.add(r);
                    }
                }
            } catch (AlarmPointNotFoundException e) {
                logWarn(LogMessages.RECIPIENT_NOT_FOUND, targetName);
            }
        }
        return newRecipients;
    }

    @Override
    public List<Recipient> getRecipients(Organization org, Collection<String> recipientNames) {
        RecipientDAO rDAO = getRecipientDAO();
        List<Recipient> newRecipients = new ArrayList<Recipient>();
        // Unlike getRealRecipients, this uses findRecipient, has no default-organization fallback,
        // and keeps persons as they are without replacement expansion.
        for (String targetName : recipientNames) {
            try {
                Recipient r = rDAO.findRecipient(org, targetName);
                if (r != null) {
                    newRecipients.add(r);
                }
            } catch (AlarmPointNotFoundException e) {
                logWarn(LogMessages.RECIPIENT_NOT_FOUND, targetName);
            }
        }

        return newRecipients;
    }

    @Override
    public Recipient findRecipient(String targetName, Organization org) {
        return getRecipientDAO().findRecipientInOrg(org, targetName);
    }

    @Override
    public Recipient findRecipient(SourceNotification sourceNotification, String targetName) {
        // Resolves in the organization of the event's company. isValidTargetName below treats a
        // null result or the not-found exception as an invalid name.
        Organization org = getOrganizationDAO().getOrganizationById(sourceNotification.getEvent().getCompanyId());
        return getRecipientDAO().findRecipient(org, targetName);
    }

    @Override
    public List<NotificationEvent> getPendingNotificationEvents(Node node, int batchSize) {
        return getNotificationEventDAO().getPendingNotificationEvents(node, batchSize);
    }

    @Override
    public NotificationEvent getNotificationEventByUuid(UUID notificationEventUuid) {
        return getNotificationEventDAO().getNotificationEventByUuid(notificationEventUuid);
    }

    @Override
    public void deleteExpiredNotificationEvents(Date expiryDate) {
        // An audit entry is written only when at least one event was deleted, filed under the
        // default organization id with the count in its message.
        int deletedCount = getNotificationEventDAO().deleteExpiredNotificationEvents(expiryDate);
        if (deletedCount > 0) {
            AlarmPointAuditEvent auditEvent = AlarmPointAuditEvent.createEvent(AlarmPointAuditEventType.DELETE_EXPIRED_NOTIFICATION_EVENTS,
                    "Deleted " + deletedCount + " expired notification events", Organization.DEFAULT_ORG_ID);
            getAuditService().saveOrUpdateAuditEvent(auditEvent); }
    }

    @Override
    public Set<String> getAssociatedScriptObjectKeys(long eventId) {
        // Returns an empty set, not null, when the event has no current main process.
        Set<String> scriptObjectKeys = new HashSet<String>();

        AlarmPointProcess process = getProcessDAO().getCurrentMainProcessForEvent(eventId);
        if (process == null) {
            return scriptObjectKeys;
        }

        scriptObjectKeys.addAll(process.getSharedScriptObjectKeys());
        return scriptObjectKeys;
    }

    @Override
    public EventScriptObject getEventScriptObjectByPersonNotificationId(ScriptInterpreterFactory scriptFactory, long personNotificationId) {
        return getEventScriptObject(scriptFactory, eventService.getEventIdByPersonNotificationId(personNotificationId));
    }

    /**
     * Returns null when the event has no current main process. Each shared script object key is
     * resolved through the factory's manual object service, and an object that is an
     * EventScriptObject is kept. If several keys resolve to one, the one returned is the last in
     * HashSet iteration order.
     */
    @Override
    public EventScriptObject getEventScriptObject(ScriptInterpreterFactory scriptFactory, long eventId) {
        EventScriptObject eventScriptObject = null;
        Set<String> objectKeys = new HashSet<String>();
        AlarmPointProcess process = getProcessDAO().getCurrentMainProcessForEvent(eventId);
        if (process == null) {
            return null;
        }
        objectKeys.addAll(process.getSharedScriptObjectKeys());
        for (String objectKey : objectKeys) {
            ScriptObject scriptObject = scriptFactory.getObjectManualService().getScriptObject(objectKey);
            if (scriptObject != null && scriptObject instanceof EventScriptObject) {
                eventScriptObject = (EventScriptObject) scriptObject;
            }
        }
        return eventScriptObject;
    }

    @Override
    public List<String> getAllRelatedRecipients(SourceNotification sourceNotification) {
        return getRecipientNotificationDAO().getRelatedRecipients(sourceNotification);
    }

    @Override
    public boolean isRecipientRelated(long sourceNotificationId, String recipientName) {
        // Loads the source and resolves the name in its company's organization. The DAO check is
        // then scoped by the recipient-notification entity name string, the source id and the
        // recipient. The source id must exist, since its event is read.
        SourceNotification source = getSourceNotificationDAO().getNotification(sourceNotificationId);
        Organization org = getOrganizationDAO().getOrganizationById(source.getEvent().getCompanyId());
        Recipient recipient = getRecipientDAO().findRecipientInOrg(org, recipientName);
        String entity = "com.mitebex.apex.model.notifications.RecipientNotificationImpl";
        return getRecipientNotificationDAO().isRecipientRelated(entity, source.getId(), recipient);

    }

    @Override
    public List<String> getAllLinkedRecipients(SourceNotification sourceNotification) {
        return getRecipientNotificationDAO().getLinkedRecipients(sourceNotification);
    }

    @Override
    public List<String> getAllDeliveredRecipients(SourceNotification sourceNotification) {
        return getRecipientNotificationDAO().getDeliveredRecipients(sourceNotification);
    }

    @Override
    public List<String> getAllDelinkedRecipients(SourceNotification sourceNotification) {
        return getRecipientNotificationDAO().getDelinkedRecipients(sourceNotification);
    }

    @Override
    public List<Long> getRelatedRecipientNotificationIds(long parentNotificationId, List<String> targetNames) {
        return getSourceNotificationDAO().getRelatedRecipientNotificationIds(parentNotificationId, targetNames);
    }

    @Override
    public NotificationCommodity getNotificationContent(long personNotificationId, DeviceType deviceType) {
        // The person notification must exist; its content for the given device type is returned
        // directly, not copied.
        PersonNotification personNoti = getPersonNotificationDAO().getNotification(personNotificationId);
        return personNoti.getContent(deviceType);
    }

    @Override
    public NotificationCommodity getNotificationContentWithNoResponse(long personNotificationId, DeviceType deviceType) {
        PersonNotification personNoti = getPersonNotificationDAO().getNotification(personNotificationId);

        // Works on a clone, so clearing menus never alters the notification's own content. The
        // message field is a list of string fragments, joined with no separator before checking.
        NotificationCommodity contentClone = personNoti.getContent(deviceType).clone();
        List<String> contentList = contentClone.getStringListValue("message");
        StringBuilder voiceXml = new StringBuilder();
        for (String fragment : contentList) {
            voiceXml.append(fragment);
        }

        String vxmlStr = voiceXml.toString();

        // Only content that starts with an XML declaration, ignoring case and surrounding
        // whitespace, is parsed as VoiceXML. Anything else comes back as an unchanged clone.
        if (vxmlStr.toLowerCase().trim().startsWith("<?xml")) {
            try {
                VoiceXML voiceXMLObject = VoiceXMLUtil.convertToVoiceXMLObject(vxmlStr);

                // Clearing the menus removes the response prompts. The re-serialized document then
                // replaces the message field in the clone.
                voiceXMLObject.getMenus().clear();

                contentClone.addData("message", VoiceXMLUtil.convertToVoiceXMLString(voiceXMLObject));
            } catch (XStreamException e) {
                // XML that XStream cannot map is logged at info level, and the clone is returned
                // with its message unchanged.
                getLogger().info("Event commodity xml has no response to be removed " + e.getMessage());
            }

        }

        return contentClone;
    }

    @Override
    public long getPersonNotificationId(long notificationId) {
        // Climbs to the person level of the tree: a live notification sits under a device
        // notification, which sits under a person notification. LIVE therefore goes up two
        // parents, DEVICE one, and PERSON returns the given id. A missing notification or any
        // other category yields 0, which isValidNotificationId treats as no target.
        Notification notification = getNotification(notificationId);

        if (notification == null) {
            return 0;
        }

        if (notification.getCategory() == NotificationCategory.LIVE) {
            return notification.getParent().getParent().getId();
        } else if (notification.getCategory() == NotificationCategory.DEVICE) {
            return notification.getParent().getId();
        } else if (notification.getCategory() == NotificationCategory.PERSON) {
            return notificationId;
        }
        return 0;
    }

    @Override
    public void injectResponseMessage(long targetNotificationId, NotificationEventStatus deliveryOutcome, String text, String annotation, Person respondingPerson, String responseDeviceType) {

        // Converts the device type text first; see getDeviceType for the fallback rules.
        injectResponseMessage(targetNotificationId, deliveryOutcome, text, annotation, respondingPerson, getDeviceType(responseDeviceType));
    }

    /**
     * First tries the enum constant named by the upper-cased text, so "voice" gives VOICE. If that
     * throws, including for null text, the error is logged and the text is compared, ignoring
     * case, with each listed type's description. No match defaults to BROWSER, so null text ends
     * as BROWSER.
     */
    private DeviceType getDeviceType(String responseDeviceType) {
        try {
            return DeviceType.valueOf(responseDeviceType.toUpperCase());
        } catch (Exception ignore) {
            getLogger().error(ignore.toString(), ignore);
            if (DeviceType.BES.getDescription().equalsIgnoreCase(responseDeviceType)) {
                return DeviceType.BES;
            } else if (DeviceType.EMAIL.getDescription().equalsIgnoreCase(responseDeviceType)) {
                return DeviceType.EMAIL;
            } else if (DeviceType.GENERIC.getDescription().equalsIgnoreCase(responseDeviceType)) {
                return DeviceType.GENERIC;
            } else if (DeviceType.IM.getDescription().equalsIgnoreCase(responseDeviceType)) {
                return DeviceType.IM;
            } else if (DeviceType.NUMERIC_PAGER.getDescription().equalsIgnoreCase(responseDeviceType)) {
                return DeviceType.NUMERIC_PAGER;
            } else if (DeviceType.TEXT_PAGER.getDescription().equalsIgnoreCase(responseDeviceType)) {
                return DeviceType.TEXT_PAGER;
            } else if (DeviceType.TEXT_PHONE.getDescription().equalsIgnoreCase(responseDeviceType)) {
                return DeviceType.TEXT_PHONE;
            } else if (DeviceType.VIRTUAL.getDescription().equalsIgnoreCase(responseDeviceType)) {
                return DeviceType.VIRTUAL;
            } else if (DeviceType.VOICE.getDescription().equalsIgnoreCase(responseDeviceType)) {
                return DeviceType.VOICE;
            }
            return DeviceType.BROWSER;
        }
    }

    @Override
    public void injectResponseMessage(long targetNotificationId, NotificationEventStatus deliveryOutcome, String text, String annotation, Person respondingPerson, DeviceType responseDeviceType) {
        // Passes no device id or name; createRespondedAuditEvents then works out a device id
        // itself.
        injectResponseMessage(targetNotificationId, deliveryOutcome, text, annotation, respondingPerson, responseDeviceType,
            null, null);
    }
    
    @Override
    public void injectResponseMessage(long targetNotificationId, NotificationEventStatus deliveryOutcome, String text, String annotation,
                                      Person respondingPerson, DeviceType responseDeviceType, Long responseDeviceId, String responseDeviceName) {
        // A null responder turns the call into a warning only: no audit events and no reply
        // message.
        if (respondingPerson == null) {
            getLogger().warn("Null responder");
            return;
        }
        // The notification may be null. The mismatch check and audit creation both handle that,
        // and the organization name sent with the reply is then null.
        Notification notification = getNotification(targetNotificationId);

        logDeviceTypeMisMatchIfEncountered(notification, respondingPerson, responseDeviceType, text);

        // All response audit events are saved before the reply message is injected.
        Collection<NotificationAuditEvent> events = createRespondedAuditEvents(notification, targetNotificationId, text,
            annotation, respondingPerson, responseDeviceType, responseDeviceId, responseDeviceName);
        for (NotificationAuditEvent event : events) {
            getAuditService().saveOrUpdateAuditEvent(event);
        }

        String orgName = notification != null ? notification.getEvent().getDomain().getOrganization().getName() : null;
        
        // The annotation, when present, is appended after a space: text "Yes" and annotation "on
        // my way" give "Yes on my way". The audit events keep the text and the annotation
        // separate.
        String reply = text;
        if (annotation != null) {
            reply = reply.concat(" ").concat(annotation);
        }	
        getMessageDAO().injectMessage(createReplyMessage(
        	        targetNotificationId, deliveryOutcome, reply, respondingPerson, responseDeviceType, orgName));
    }


    /**
     * Diagnostic only. It compares the type of the device behind the notification with the type
     * the response claims, and logs a detailed warning when they differ. Any exception is caught
     * and logged, so reporting never interrupts response handling.
     */
    protected static final void logDeviceTypeMisMatchIfEncountered(Notification ntfn, Person responder, DeviceType type, String response) {
        try {
            DeviceNotification dvcNtfn = getDeviceNotification(ntfn);
            if (dvcNtfn != null) {
                if (dvcNtfn.getDevice() != null 
                    && dvcNtfn.getDevice().getDeviceName() != null 
                    && dvcNtfn.getDevice().getDeviceName().getType() != type) {
                    logDeviceTypeMismatch(dvcNtfn, responder, type, response);
                }
            }
        } catch (Exception e) {
            LOGGER.error("RYL-2900: error reporting device type mismatch", e);
        }
    }


    /**
     * Returns the device notification itself, or the direct parent of a live notification when
     * that parent is a device notification. Anything else, including null, gives null.
     */
    private static DeviceNotification getDeviceNotification(Notification ntfn) {
        if (ntfn instanceof DeviceNotification) {
            return (DeviceNotification) ntfn;
        } else if (ntfn instanceof LiveNotification
                && ntfn.getParent() instanceof DeviceNotification) {
            return (DeviceNotification) ntfn.getParent();
        }
        return null;
    }


    /**
     * Builds one multi-line warning with the expected type and the device's organization uuid,
     * person id, device id, name and type. It also includes the device notification id and the
     * response text, then appends the current call stack.
     */
    private static void logDeviceTypeMismatch(DeviceNotification dvcNtfn,
                                              Person responder, DeviceType type,
                                              String response) {

        StringBuilder sb = new StringBuilder(
                "\n*********** RYL-2900 ************")
            .append("\nDevice mismatch encountered. ")
            .append(type)
            .append(" device expected but received the following device: ")
            .append(" [")
            .append("', orgUuid: '")
            .append(dvcNtfn.getDevice().getDeviceName().getOrgUuid())
            .append("', person id: '")
            .append(responder.getId())
            .append("', device id: '")
            .append(dvcNtfn.getDevice().getDeviceName().getId())
            .append("', device name: '")
            .append(dvcNtfn.getDevice().getDeviceName().getName())
            .append("', device type: '")
            .append(dvcNtfn.getDevice().getDeviceName().getType())
            .append("', device ntfn id: '")
            .append(dvcNtfn.getId())
            .append("', response: '")
            .append(response)
            .append("']");

        sb.append("\n\nCallStack:\n");
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        
        // Starts at index 1 to leave out the Thread.getStackTrace frame, so the trace begins at
        // this method.
        for (int i = 1; i < elements.length; i++) {
            StackTraceElement s = elements[i];
            sb.append("\n\tat ").append(s.getClassName())
                .append(".").append(s.getMethodName())
                .append("(").append(s.getFileName())
                .append(":").append(s.getLineNumber())
                .append(")");
        }

        LOGGER.warn(sb.toString());
    }

    @Override
    public void injectResponseMessage(ProcessNotificationResponseMessage message) {
        // Prebuilt messages go straight to the message DAO, without audits or SMS handling.
        getMessageDAO().injectMessage(message);
    }




    





    /*
     * Resolves a simple SMS reply to its notification. Returns true when the reply
     * should be dropped because the replier exceeds the allowed error rate.
     */
    private boolean skipSMSResponse(ProcessNotificationUserResponseMessage response) {
        final long targetNotificationId = response.getTargetNotificationId();
        final String userResponse = response.getStringValue("reply");
        final String replierAddress = response.getStringValue("replier_address");

        // Without reply text or a replier address there is nothing to match, so the reply is kept
        // (false).
        if (StringUtils.isEmpty(userResponse) || StringUtils.isEmpty(replierAddress)) {
            return false;
        }
        
        // Simple SMS matching applies only when the feature is enabled, the reply has no valid
        // target id (for example 0), and its component type allows simple SMS.
        final boolean isForSMS = getSimpleResponseService().isSimpleResponseEnabled()
            && !isValidNotificationId(targetNotificationId)
            && ComponentType.allowSimpleSMS(response.getComponentType());
        
        if (isForSMS) {

            // Looks up the notification from the address and the numeric reply; see
            // getNotificationFromResponse for the cases that give null.
            Notification notification = getNotificationFromResponse(replierAddress, userResponse);
            if (notification != null) {

                // On a match, the response is rewritten in place: target and event ids are filled
                // in. The number, e.g. "2", is replaced with the text the simple response service
                // maps choice 2 to for the matched notification's parent. parseInt only ever sees
                // text the lookup already accepted as a number.
                response.setTargetNotificationId(notification.getId());
                response.setEventId(notification.getEventId());
                response.setStringValue(
                        "reply",
                        getSimpleResponseService().getResponseForSimpleResponseChoice(
                                            Integer.parseInt(userResponse), notification.getParent().getId()));

            } else {
                // No match: the error-frequency checker decides. An allowed error lets the reply
                // continue unresolved. Otherwise a warning with the next allowed time (blank when
                // unknown) is logged and the reply is dropped (true).
                SimpleSmsFrequentErrorCheckResult result =
                        smsErrorFrequencyChecker.isAllowableError(replierAddress);
                if (result.isAllowedError()) {
                    return false;
                } else {
                    logWarn(LogMessages.EXCEEDING_ERROR_RATE, replierAddress,
                            result.getNextResponseTime() == null
                            ? ""
                            : SIMPLE_DATE_FORMAT.print(new DateTime(result.getNextResponseTime())));
                    return true;
                }
            }
        }
        return false;
    }

	
    /**
     * Tokens are saved only for a valid target id and a non-empty token list, so later replies
     * carrying one of these tokens can be matched back to this notification. A null token list
     * saves nothing.
     */
    void saveNotificationTokens(ProcessNotificationUserResponseMessage response) {
        final long targetNotificationId = response.getTargetNotificationId();
	    	    List<String> tokens = response.getTokens();
        if (isValidNotificationId(targetNotificationId) && tokens != null && !tokens.isEmpty()) {
            List<TokenizedLiveNotification> tls=new ArrayList<>(tokens.size());
	    		for (String token : tokens)   {
	    		    tls.add(new TokenizedLiveNotification(targetNotificationId,token));
          	    logDebug(LogMessages.SAVE_TOKEN, token, targetNotificationId);
	    		}
	    			getLiveNotificationDAO().saveTokenizedLiveNotification(tls);
	    }
    }

    /**
     * Returns the notification for the first token that maps to a live notification id, or null
     * when none does. Tokens are checked in list order.
     */
    Notification getNotificationFromTokens(long targetNotificationId, @NotNull List<String> tokens) {
        for (String token : tokens)    {
        		Long id = getLiveNotificationId(token);
            if (id != null) {
                logDebug(LogMessages.FOUND_NOTIFICAION_VIA_TOKEN, targetNotificationId, tokens.toString());
        			return getNotification(id);
        		}
        }
        return null;
    }

    
    /**
     * Saves this reply's tokens first. Then, for a reply without a valid target, it uses the
     * tokens to find the event id. Only the event id is set; the target id stays as it was.
     */
    private void handleResponseTokens(ProcessNotificationUserResponseMessage response) {
        final long targetNotificationId = response.getTargetNotificationId();
	    List<String> tokens = response.getTokens();
    	/* save reply token information */
        saveNotificationTokens(response);
        /* 
         * get the notification from the response tokens;
         * not finding it is not treated as an error
         */
        if (!isValidNotificationId(targetNotificationId) && tokens!=null && !tokens.isEmpty()) {
        	Notification notification = getNotificationFromTokens(targetNotificationId, tokens);
        	if (notification!=null) response.setEventId(notification.getEventId());
        }  
    }

    @Override
    public void injectUserResponseMessage(ProcessNotificationResponseMessage message) {

        // Only statuses that are responses are accepted. Anything else, including a null status,
        // is rejected with IllegalArgumentException before any work is done.
        if (message.getStatus() == null || !message.getStatus().isResponse()) {
            throw new IllegalArgumentException("message is not for resposne: " + message.getStatus());
        }

        // The wrapped response is what the SMS and token steps change and what is finally
        // injected.
        final ProcessNotificationUserResponseMessage response =
                new ProcessNotificationUserResponseMessage(message);

        // Replies dropped for excessive errors are not injected at all.
        if (skipSMSResponse(response)) {
            return;
        }
	    /* process response tokens if present */
        handleResponseTokens(response);
 
        
        // if we have a valid target notification id, validate it against the DAO and get the
        // associated event id
        //
        final long targetNotificationId = response.getTargetNotificationId();
        
        // The event id is looked up only when the target is valid and the original message carries
        // no event id (0). This check reads the original message, not the wrapped response the
        // earlier steps may have changed. Every other case logs the target-invalid warning and
        // injects the response as it stands.
        if (isValidNotificationId(targetNotificationId) && message.getEventId() == 0) {

            final Notification notification = getNotification(targetNotificationId);
            if (notification == null) {
                logWarn(LogMessages.NOTIFICATION_EVENT_TARGET_INVALID, response.getTargetNotificationId());
            } else {
                response.setEventId(notification.getEventId());
            }
        } else {
            logWarn(LogMessages.NOTIFICATION_EVENT_TARGET_INVALID, message.getTargetNotificationId());
        }

        getMessageDAO().injectMessage(response);
    }

    @Override
    public String getNewIncidentId(){
    	// Incident ids are a prefix plus a fresh primary key, so key 1042 gives
    	// "WEB_MESSAGE_1042". The generators below differ only in their prefix.
    	return "WEB_MESSAGE_"+getJDBCDAO().newPrimaryKey(); 
    }

    @Override
    public String getNewScheduledMessageIncidentId() {
        return "SCHEDULED_" + getJDBCDAO().newPrimaryKey();
    }

    public String getNewPhoneCallOutIncidentId() {
        return "PHONE_CALLOUT_" + getJDBCDAO().newPrimaryKey();
    }

    @Override
    public String getNewValidationIncidentId() {
        return "VALIDATION_"+getJDBCDAO().newPrimaryKey();
    }

    public String getNewErrorResponseIncidentId() {
        return "ERROR_RESPONSE_" +getJDBCDAO().newPrimaryKey();
    }

    public String getGenericDeviceResponsesIncidentId() {
        return "GENERIC_DEVICE_RESPONSES_" +getJDBCDAO().newPrimaryKey();
    }

    @Override
    public Event injectNewMessage(Person sender, Collection<String> recipientTargetNames, String subject,
            String messageText) {
        // Shorthand with no device filter. The chain ends in the private injectNewMessage, which
        // uses the messaging domain when none is given.
        return this.injectNewMessage(sender, recipientTargetNames, subject, messageText, null);
    }

    @Override
    public Event injectNewMessage(Person sender, Collection<String> recipientTargetNames, String subject,
                                  String messageText, Collection<String> filterDeviceNames, String incidentId, String customPanel,
                                  Map<String, String> predicateMap, String domainName) {
        // Passes null as the device-type filter; filterDeviceNames stays the device-name filter in
        // the ten-argument overload.
        return this.injectNewMessage(sender, recipientTargetNames, subject, messageText, null, filterDeviceNames,
        		incidentId, customPanel, predicateMap, domainName);
    }

    @Override
    public Event injectNewMessage(Person sender, Collection<String> recipientTargetNames, String subject,
            String messageText, Collection<String> filterDeviceNames) {
        // No device types, incident id, custom panel or predicates, with the domain fixed to
        // messaging.
        return this.injectNewMessage(sender, recipientTargetNames, subject, messageText, null, filterDeviceNames,
        		null, null, null, "messaging");
    }

    @Override
    public Event injectNewMessage(Person sender, Collection<String> recipientTargetNames, String subject,
        String messageText, Collection<String> filterDeviceTypes, Collection<String> filterDeviceNames, String incidentId, 
        String customPanel, Map<String, String> predicateMap, String domainName) {
        // Adds a null voice text and forwards everything to the private builder.
        return this.injectNewMessage(sender, recipientTargetNames, subject, messageText, null, filterDeviceTypes,
            filterDeviceNames,incidentId, customPanel, predicateMap, domainName);
    }
    
    @Override
	public void sendTemporaryReplacement(final Person vacationer, final Person replacement, final String startTime,
			final String endTime, final String eventStartTime, final String groupName, final Person sender) throws ValidationException {

		final Map<String, String> propsMap = new HashMap<String, String>();

		// Notifies the replacement person about covering for the vacationer. When the
		// TEMP_REPLACE_V2 system panel does not exist, nothing is sent and no error is raised.
		final Organization organization = this.organizationService.getOrganization(vacationer.getOrgId());
		// The keys match the panel's property names; buildPropertyValuesForSystemMessagePanel
		// reads values by those names.
		propsMap.put(":tempReplacementV2:replacedPersonName", vacationer.getReplacementDisplayName());
		propsMap.put(":tempReplacementV2:start", startTime);
		propsMap.put(":tempReplacementV2:end", endTime);
        propsMap.put(":tempReplacementV2:eventStartTime", eventStartTime);
        propsMap.put(":tempReplacementV2:groupName", groupName);

        final SystemMessagePanel systemMessagePanel = this.messagePanelService.retrieveSystemMessagePanelByType(SystemMessageType.TEMP_REPLACE_V2);
        if (systemMessagePanel != null) {
            
            final SubscriptionService subscriptionService = getSubscriptionService();
            // The applications event domain must be in use for the organization; otherwise a
            // ValidationException is thrown before anything is sent.
            boolean isEventDomainInDeploy = subscriptionService.checkIfEventDomainNameInUse(-1L, "applications", organization.getId());

            if (!isEventDomainInDeploy) {
                ValidationResult result = new ValidationResult();
                result.addErrorMessage(ValidationMessageKey.EVENT_DOMAIN_DOES_NOT_EXIST, Arrays.asList("applications"));
                ValidationResult.throwAsValidationException(result);
            }

            // Organization constant naming the device types to use. It is trimmed and compared
            // case-sensitively, so " NONE " counts as NONE here. A lowercase "none" is not caught
            // here, but it still gets an empty device filter in applyTempReplacementDeviceFilters.
            String deviceTypeFilterConstantValue = StringUtils.trim(
                    this.companyConstantService.getConstantValue(organization, ConstantKey.TEMP_REPLACEMENT_DEVICES));
            boolean isNoneFilter = "NONE".equals(deviceTypeFilterConstantValue);

            Recipients recipients;
            DeviceFilter deviceFilter = null;
            Set<String> unrecognizedUserDefinedDeviceTypes = new HashSet<>();

            // With NONE, the recipient is addressed as "target|NONE" and no device filter is set.
            // Otherwise the filter comes from the constant and the plain target name is used.
            if (isNoneFilter) {
                recipients = buildRecipientsForNoneFilter(replacement);
            } else {
                Set<OrgDeviceName> filteredOrgDeviceNames = new HashSet<>();
                applyTempReplacementDeviceFilters(organization, unrecognizedUserDefinedDeviceTypes,
                        filteredOrgDeviceNames, deviceTypeFilterConstantValue);

                deviceFilter = RelevanceEngineUtility.getDeviceFilter(new ArrayList(filteredOrgDeviceNames));
                recipients = buildRecipients(replacement);
            }

            // Property values are built in the replacement's preferred language.
            List<PropertyValue> propertyValues = buildPropertyValuesForSystemMessagePanel(replacement,
                    propsMap, systemMessagePanel);

            // A fixed 15-minute expiry replaces whatever handling the panel configures.
            OptionHandling optionHandling = buildOptionHandlingForTempReplacements();

            final ApplicationMessageHeader messageHeader = new ApplicationMessageHeader();
            messageHeader.setCompanyId(organization.getId());
            messageHeader.setPresentationId(systemMessagePanel.getPresentation().getId());
            messageHeader.setCompanyName(organization.getName());
            messageHeader.setSystemMessageType(systemMessagePanel.getSystemMessageType());
            messageHeader.setSenderTargetName(sender.getTargetName());
            messageHeader.setSenderFullName(sender.getFullName());
            messageHeader.setDomainName("applications");
            messageHeader.setRecipients(recipients);
            messageHeader.setOptionHandling(optionHandling);
            messageHeader.setDeviceFilter(deviceFilter);

            // The send returns the created event, whose id, uuid and company the audit entries
            // below use.
            Event event = this.applicationMessageDeliveryService.sendApplicationMessage(messageHeader, propertyValues,
                    null, false);

            // Unrecognized device type names from the constant, and the use of NONE, are audited
            // against the event after sending.
            includeUnrecognizedDeviceFiltersInAuditLog(unrecognizedUserDefinedDeviceTypes, event);
            if (isNoneFilter) {
                includeNoneFilterInAuditLog(event);
            }
        }
    }

    @Override
    public boolean sendOncallReminderNotification(final List<OncallShiftNotificationProperties> properties,
                                                  final Map<Long, List<String>> devicesPerPerson)
            throws ValidationException {

        final SystemMessagePanel systemMessagePanel = this.messagePanelService
                .retrieveSystemMessagePanelByType(SystemMessageType.ON_CALL_START_SHIFT);

        // A missing ON_CALL_START_SHIFT panel returns false with a warning instead of throwing.
        if (systemMessagePanel == null) {
            LOGGER.warn("Trying to send an oncall reminder notification but system form is not found");
            return false;
        }

        // Only the first entry of properties is read; it supplies the organization, the panel
        // values and the sender person. An empty list throws IndexOutOfBoundsException.
        final OncallShiftNotificationProperties oncallShiftNotificationProperties = properties.get(0);
        final Organization org = this.organizationService.getOrganization(oncallShiftNotificationProperties.getOrgId());

        Map<String, String> propsMap = OncallShiftNotificationProperties
                .generatePropertiesMap(oncallShiftNotificationProperties);

        final SubscriptionService subscriptionService = getSubscriptionService();
        boolean isEventDomainInDeploy = subscriptionService
                .checkIfEventDomainNameInUse(-1L, "applications", org.getId());

        if (!isEventDomainInDeploy) {
            ValidationResult result = new ValidationResult();
            result.addErrorMessage(ValidationMessageKey.EVENT_DOMAIN_DOES_NOT_EXIST,
                                   Collections.singletonList("applications"));
            ValidationResult.throwAsValidationException(result);
        }

        // Each person gets one target per listed device, "target|device"; see
        // buildRecipients(Map).
        final Recipients recipients = buildRecipients(devicesPerPerson);

        final Set<String> deviceNames = Sets.newHashSet();

        // The union of device names across all persons, used to keep only the organization device
        // names that were asked for.
        devicesPerPerson.values().forEach(deviceNames::addAll);

        final Set<OrgDeviceName> orgDeviceNames = org.getOrgDeviceNames();
        final Set<OrgDeviceName> filteredOrgDeviceNames = getFilteredOrgDeviceNamesByNames(
                Lists.newArrayList(deviceNames), orgDeviceNames);

        // When no requested name matches one of the organization's device names, nothing is sent
        // and false is returned.
        if (filteredOrgDeviceNames.isEmpty()) {
            LOGGER.warn(
                    "Trying to send an oncall reminder notification with a device type not supported by the organization");
            return false;
        }

        final DeviceFilter deviceFilter = RelevanceEngineUtility
                .getDeviceFilter(new ArrayList(filteredOrgDeviceNames));

        // Property text is always built in language "en" here, not in a recipient's preferred
        // language.
        List<PropertyValue> propertyValues = buildPropertyValuesForSystemMessagePanel("en",
                                                                                      propsMap,
                                                                                      systemMessagePanel);

        // Same 15-minute expiry as temporary replacements, but this path also sets
        // overrideDeviceRest.
        final OptionHandling optionHandling = new OptionHandling();
        optionHandling.setExpiration(String.valueOf(15));
        optionHandling.setExpirationUnit(DurationDisplayType.MINUTES);
        optionHandling.setOverrideDeviceRest(true);

        // The sender shown is the person of the first properties entry.
        final Person person = personService.getPerson(oncallShiftNotificationProperties.getPersonId());

        final ApplicationMessageHeader messageHeader = new ApplicationMessageHeader();
        messageHeader.setCompanyId(org.getId());
        messageHeader.setPresentationId(systemMessagePanel.getPresentation().getId());
        messageHeader.setCompanyName(org.getName());
        messageHeader.setSystemMessageType(systemMessagePanel.getSystemMessageType());
        messageHeader.setSenderTargetName(person.getTargetName());
        messageHeader.setSenderFullName(person.getFullName());
        messageHeader.setDomainName("applications");
        messageHeader.setRecipients(recipients);
        messageHeader.setOptionHandling(optionHandling);
        messageHeader.setDeviceFilter(deviceFilter);

        applicationMessageDeliveryService.sendApplicationMessage(messageHeader, propertyValues,
                                                                 null, false);
        // true means the message was handed to delivery. A ValidationException from delivery
        // propagates to the caller.
        return true;
    }

	@Override
	public void sendTemporaryReplacementToSupervisor(final Person vacationer, final Person replacement, final Person supervisor, final String startTime,
			final String endTime, final String eventStartTime, final String groupName, final Person sender) throws ValidationException {

	    // Supervisor variant of sendTemporaryReplacement. It uses the TEMP_REPLACE_SUP_V2 panel
	    // and the supervisor device constant, and the supervisor is both recipient and language
	    // source. It also adds the replacing person's name to the panel values.
	    final Organization organization = this.organizationService.getOrganization(vacationer.getOrgId());

		final Map<String, String> propsMap = new HashMap<String, String>();
		propsMap.put(":tempReplacementV2:replacedPersonName", vacationer.getReplacementDisplayName());
		propsMap.put(":tempReplacementV2:replacingPersonName", replacement.getReplacementDisplayName());
		propsMap.put(":tempReplacementV2:start", startTime);
		propsMap.put(":tempReplacementV2:end", endTime);
		propsMap.put(":tempReplacementV2:eventStartTime", eventStartTime);
		propsMap.put(":tempReplacementV2:groupName", groupName);

		final SystemMessagePanel systemMessagePanel = this.messagePanelService.retrieveSystemMessagePanelByType(SystemMessageType.TEMP_REPLACE_SUP_V2);
		if (systemMessagePanel != null) {

            final SubscriptionService subscriptionService = getSubscriptionService();
            boolean isEventDomainInDeploy = subscriptionService.checkIfEventDomainNameInUse(-1L, "applications", organization.getId());

            if (!isEventDomainInDeploy) {
                ValidationResult result = new ValidationResult();
                result.addErrorMessage(ValidationMessageKey.EVENT_DOMAIN_DOES_NOT_EXIST, Arrays.asList("applications"));
                ValidationResult.throwAsValidationException(result);
            }

            String deviceTypeFilterConstantValue = StringUtils.trim(
                    this.companyConstantService.getConstantValue(organization, ConstantKey.TEMP_REPLACEMENT_DEVICES_SUPERVISOR));
            // Same NONE handling as the replacement path: NONE addresses the supervisor as
            // "target|NONE" without a device filter.
            boolean isNoneFilter = "NONE".equals(deviceTypeFilterConstantValue);

            Recipients recipients;
            DeviceFilter deviceFilter = null;
            Set<String> unrecognizedUserDefinedDeviceTypes = new HashSet<>();

            if (isNoneFilter) {
                recipients = buildRecipientsForNoneFilter(supervisor);
            } else {
                Set<OrgDeviceName> filteredOrgDeviceNames = new HashSet<>();
                applyTempReplacementDeviceFilters(organization, unrecognizedUserDefinedDeviceTypes,
                                                  filteredOrgDeviceNames, deviceTypeFilterConstantValue);

                deviceFilter = RelevanceEngineUtility.getDeviceFilter(new ArrayList(filteredOrgDeviceNames));
                recipients = buildRecipients(supervisor);
            }

            List<PropertyValue> propertyValues = buildPropertyValuesForSystemMessagePanel(supervisor,
                    propsMap, systemMessagePanel);

            OptionHandling optionHandling = buildOptionHandlingForTempReplacements();

            final ApplicationMessageHeader messageHeader = new ApplicationMessageHeader();
            messageHeader.setCompanyId(organization.getId());
            messageHeader.setPresentationId(systemMessagePanel.getPresentation().getId());
            messageHeader.setCompanyName(organization.getName());
            messageHeader.setSystemMessageType(systemMessagePanel.getSystemMessageType());
            messageHeader.setSenderTargetName(sender.getTargetName());
            messageHeader.setSenderFullName(sender.getFullName());
            messageHeader.setDomainName("applications");
            messageHeader.setRecipients(recipients);
            messageHeader.setOptionHandling(optionHandling);
            messageHeader.setDeviceFilter(deviceFilter);

            Event event = this.applicationMessageDeliveryService.sendApplicationMessage(messageHeader, propertyValues,
                    null, false);

            includeUnrecognizedDeviceFiltersInAuditLog(unrecognizedUserDefinedDeviceTypes, event);
            if (isNoneFilter) {
                includeNoneFilterInAuditLog(event);
            }
        }

	}

	/**
	 * A single plain target name; which device is reached is left to the message's device filter.
	 */
	private Recipients buildRecipients(final Person person) {
		final Recipients recipients = new Recipients();
		recipients.setTargetNames(Arrays.asList(person.getTargetName()));
		return recipients;
	}

    /**
     * Example: person 5 with devices ["Work Email", "SMS"] and target name t gives ["t|Work
     * Email", "t|SMS"]. Each person id is loaded through the person service, one lookup per map
     * entry.
     */
    private Recipients buildRecipients(Map<Long, List<String>> devicesPerPerson) {
	    Recipients recipients = new Recipients();
        final List<String> targetNames = Lists.newArrayList();

        for (Map.Entry<Long, List<String>> devicesEntry : devicesPerPerson.entrySet()) {

            final Person person = this.personService.getPerson(devicesEntry.getKey().longValue());
            for (String deviceName: devicesEntry.getValue()) {
                targetNames.add(person.getTargetName()+"|"+deviceName);
            }
        }
        recipients.setTargetNames(targetNames);
        return recipients;
    }
	
	/**
	 * Appends "|NONE" to the target name, the form the temporary replacement paths use when the
	 * device constant is NONE.
	 */
	private Recipients buildRecipientsForNoneFilter(final Person person) {
		final Recipients recipients = new Recipients();
		recipients.setTargetNames(Arrays.asList(person.getTargetName() + "|NONE"));
		return recipients;
	}

    
    

    /**
     * Log the unrecognized user-defined device filters that were present in a given event in the audit log
     * @param unrecognizedUserDefinedDeviceTypes Holds any device types specified in the user-defined device filter for a
     *                                           given event that weren't recognized
     * @param event The event to log unrecognized device filters for
     */
    private void includeUnrecognizedDeviceFiltersInAuditLog(Set<String> unrecognizedUserDefinedDeviceTypes, Event event) {
        // Writes one SOURCE_NOTIFICATION_INVALID_FILTER audit entry per unrecognized type,
        // carrying the type text and the event's company id.
        for (String unrecognizedDeviceType : unrecognizedUserDefinedDeviceTypes) {
            // create and save an audit event for recording the unrecognized device type constant in the audit log
            ProcessAuditEvent processAuditEvent = ProcessAuditEvent.createEvent(event.getId(), event.getUUID(), AlarmPointAuditEventType.SOURCE_NOTIFICATION_INVALID_FILTER, unrecognizedDeviceType, Long.valueOf(event.getCompanyId()));
            getAuditService().saveOrUpdateAuditEvent(processAuditEvent);
        }
    }

    /**
     * Log NONE device filter in the audit log
     * @param event The event to log NONE device filter for
     */
    private void includeNoneFilterInAuditLog(Event event) {
        // create and save an audit event for recording NONE device filter
        ProcessAuditEvent processAuditEvent = ProcessAuditEvent.createEvent(event, AlarmPointAuditEventType.SOURCE_NOTIFICATION_NONE_FILTER, Long.valueOf(event.getCompanyId()));
        // Written after sending, so the NONE choice appears in the event's audit history.
        getAuditService().saveOrUpdateAuditEvent(processAuditEvent);
    }

    /**
     * For all temp replacements, we automatically set the option handling to expire in 15 minutes (1/4 hour), regardless
     * of what the configured option handling is.
     * 
     * @return An OptionHandling object set to expire in 15 minutes.
     */
    private OptionHandling buildOptionHandlingForTempReplacements() {
        OptionHandling optionHandling = new OptionHandling();
        optionHandling.setExpiration(String.valueOf(15));
        optionHandling.setExpirationUnit(DurationDisplayType.MINUTES);
        return optionHandling;
    }

    private List<PropertyValue> buildPropertyValuesForSystemMessagePanel(Person senderPerson,
            Map<String, String> propValues,
            SystemMessagePanel messagePanel) {
        // Uses the person's preferred language code for the text translations.
        return buildPropertyValuesForSystemMessagePanel(senderPerson.getPreferredLanguageCode(), propValues, messagePanel);
    }

    private List<PropertyValue> buildPropertyValuesForSystemMessagePanel(String languageCode, 
            Map<String, String> propValues,
            SystemMessagePanel messagePanel) {
        // Retrieve the system message panel sections
        List<PropertyValue> propertyValues = new ArrayList<>();
        // Walks every item of the panel's custom sections in order, skipping null items. Values
        // are read from propValues by the item's property name.
        List<SystemPanelSection> sections = messagePanelService.getSystemPanelCustomSections(messagePanel.getId());
        for(SystemPanelSection section : sections) {
            for(SystemPanelSectionItem item : section.getItems()) {
                if (item == null) {
                    continue;
                }
                // Create the property value and build the array of Translations if necessary
                if(item.getProperty().getBaseType() == PropertyBaseType.NUMBER) {
                    // Number properties parse the mapped text with Long.valueOf, so the map must
                    // hold a decimal value for them. A missing or non-numeric value throws
                    // NumberFormatException.
                    propertyValues.add(new NumberPropertyValue(item.getProperty(), Long.valueOf(propValues.get(item.getProperty().getName()))));
                }
                else {
                    // Every other property becomes text with a single translation in the given
                    // language.
                    List<Translation> translations = new ArrayList<>();
                    translations.add(new Translation(languageCode, NullUtil.nullSafeToString(propValues.get(item.getProperty().getName()))));
                    propertyValues.add(new TextPropertyValue(item.getProperty(), translations));
                }
            }
        }
        return propertyValues;
    }

    private void applyTempReplacementDeviceFilters(Organization organization, 
            Set<String> unrecognizedUserDefinedDeviceTypes, 
            Set<OrgDeviceName> filteredOrgDeviceNames,
            String specifiedDeviceTypeFilterAsConstantValue){
        // Fallback device types for when the constant names nothing usable: email only.
        Set<DeviceType> tempReplacementDeviceTypesForAllButPhone = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(DeviceType.EMAIL)));
        Set<OrgDeviceName> preventNotificationOfAllOrgDeviceNames = Collections.emptySet();
        
        // output values, copied into the output parameters at the end
        Set<String> outputUnrecognizedUserDefinedDeviceTypes;
        Set<OrgDeviceName> outputFilteredOrgDeviceNames;
        
        // Callers already handle an exact "NONE", so this branch catches NONE in other letter
        // case. It lets no device name pass the filter and reports no unrecognized types.
        if ("NONE".equalsIgnoreCase(specifiedDeviceTypeFilterAsConstantValue)) {
            // if NONE was specified, no device is notified
            outputUnrecognizedUserDefinedDeviceTypes = Collections.emptySet();
            outputFilteredOrgDeviceNames = preventNotificationOfAllOrgDeviceNames;
        }
        else {
            // parse specified device types to see which, if any, are recognized
            DeviceTypeUtil.Results deviceTypeParseResults = DeviceTypeUtil.parseDeviceTypes(specifiedDeviceTypeFilterAsConstantValue);
            Set<DeviceType> recognizedUserDefinedDeviceTypes = deviceTypeParseResults.getDeviceTypes();
            outputUnrecognizedUserDefinedDeviceTypes = deviceTypeParseResults.getUnrecognizedDeviceTypes();
            
            // if no recognized device types were specified, default to email
            boolean usingDefaultDeviceTypes = recognizedUserDefinedDeviceTypes.isEmpty();
            Set<DeviceType> deviceTypesToFilterBy = usingDefaultDeviceTypes ? tempReplacementDeviceTypesForAllButPhone : recognizedUserDefinedDeviceTypes;

            // determine the org device names that devices must be tied to in order to not get filtered out
            Set<OrgDeviceName> orgDeviceNames = organization.getOrgDeviceNames();
            // Keeps the organization device names whose type is in the chosen set. Example:
            // recognized {TEXT_PHONE} with only email device names in the organization gives an
            // empty set, so the email fallback below is tried. If email also matches nothing, the
            // filter ends up empty.
            outputFilteredOrgDeviceNames = getFilteredOrgDeviceNames(deviceTypesToFilterBy, orgDeviceNames);

            // if none of the specified device types matched, fall back to the default device types
            if(outputFilteredOrgDeviceNames.isEmpty() && !usingDefaultDeviceTypes) {
                outputFilteredOrgDeviceNames = getFilteredOrgDeviceNames(tempReplacementDeviceTypesForAllButPhone, orgDeviceNames);
            }
            
            // if we didn't find any recognized device types still, then default to relevance filter
            // that filters out all the devices
            if (outputFilteredOrgDeviceNames.isEmpty()) {
                outputFilteredOrgDeviceNames = preventNotificationOfAllOrgDeviceNames;
            }
        }
        
        // update output parameters so they can be read from outside this method after it returns
        unrecognizedUserDefinedDeviceTypes.clear();
        // The callers' sets are cleared and refilled rather than replaced, so the callers' own
        // references see the results.
        unrecognizedUserDefinedDeviceTypes.addAll(outputUnrecognizedUserDefinedDeviceTypes);
        filteredOrgDeviceNames.clear();
        filteredOrgDeviceNames.addAll(outputFilteredOrgDeviceNames);
    }

    /**
     * Returns all OrgDeviceName objects having a device type contained in the specified set of filtered device types
     * @param filteredDeviceTypes The DeviceType objects to filter by
     * @param orgDeviceNames The candidate OrgDeviceName objects that will be filtered down to the return set
     * @return The set of OrgDeviceName objects whose types were contained in filteredDeviceTypes and were contained in orgDeviceNames
     */
    private Set<OrgDeviceName> getFilteredOrgDeviceNames(Set<DeviceType> filteredDeviceTypes,
            Set<OrgDeviceName> orgDeviceNames) {
        Set<OrgDeviceName> filteredOrgDeviceNames = new HashSet<>();
        for (OrgDeviceName orgDeviceName : orgDeviceNames) {
            if (filteredDeviceTypes.contains(orgDeviceName.getType())) {
                filteredOrgDeviceNames.add(orgDeviceName);
            }
        }
        return filteredOrgDeviceNames;
    }

    /**
     * Returns all OrgDeviceName objects having a device name contained in the specified list of filtered device names
     * @param filteredDeviceNames The device names  to filter by
     * @param orgDeviceNames The candidate OrgDeviceName objects that will be filtered down to the return set
     * @return The set of OrgDeviceName objects whose names were contained in filteredDeviceNames and were contained in orgDeviceNames
     */
    private Set<OrgDeviceName> getFilteredOrgDeviceNamesByNames(List <String> filteredDeviceNames,
            Set<OrgDeviceName> orgDeviceNames) {
        Set<OrgDeviceName> filteredOrgDeviceNames = new HashSet<>();
        for (OrgDeviceName orgDeviceName : orgDeviceNames) {
            // Names match exactly, case-sensitively, through List.contains.
            if (filteredDeviceNames.contains(orgDeviceName.getName())) {
                filteredOrgDeviceNames.add(orgDeviceName);
            }
        }
        return filteredOrgDeviceNames;
    }

    /**
     * @see NotificationService#injectValidationMessage(Person, Device, String, String, String, int)
     */
    @Override
    public void injectValidationMessage(Person sender, Device device, String subject, String messageText, String abbreviatedText, int validationCode) {
        Event event = new EventImpl();

        // Set domain/companyId/companyName.
        event.setIncidentId(getNewValidationIncidentId());
        // The devicevalidation domain is looked up with the sender, even when the sender is null.
        // The company fields below are set only when a sender is given.
        EventDomain eventDomain = getSubscriptionService().getEventDomainByName(
                "devicevalidation", sender);
        event.setDomain(eventDomain);
        event.setDomainName("devicevalidation");
        // The device target name and device name always go into the payload; subject and message
        // text only when non-empty.
        event.getEventCommodity().addData("devicetargetname", device.getNotificationTargetName());
        event.getEventCommodity().addData("devicename", device.getDeviceName().getName());
        if (!StringUtility.isEmptyString(subject)) {
            event.getEventCommodity().addData("subject", subject);
        }
        if (!StringUtility.isEmptyString(messageText)) {
            event.getEventCommodity().addData("payload", messageText);
        }
        event.getEventCommodity().addData("announcement", abbreviatedText);
        // The validation code is stored as decimal text, so 4821 becomes "4821".
        event.getEventCommodity().addData("validationcode", Long.toString(validationCode));

        if (sender != null) {
            event.setCompanyId(sender.getOrganization().getId());
            event.setCompanyName(sender.getOrganization().getName());
            event.setSender(sender.getTargetName());
            event.getEventCommodity().addData("sender", sender.getTargetName());
        }
        // if we're able to find an owner, add his/her information.
        Person owner = device.getOwner();
        if(owner != null) {
            event.getEventCommodity().addData("username", owner.getTargetName());
            if(owner.getOrganization() != null) {
                event.getEventCommodity().addData("organization", owner.getOrganization().getName());
            }
            // The first and last names added here come from the sender, not the owner, and are
            // added only when the device has an owner.
            if(sender != null && sender.getFirstName() != null){
                event.getEventCommodity().addData("firstName", sender.getFirstName());
            }
            if(sender != null && sender.getLastName() != null){
                event.getEventCommodity().addData("lastName", sender.getLastName());
            }
        }

        // Persisted and queued for processing through injectEventMessage.
        injectEventMessage(event);
    }

    /**
     * @see NotificationService#insertGenericDeviceResponseEvent(Device, String)
     */
    @Override
    public Event insertGenericDeviceResponseEvent(Device device, String response) {
        Event event = new EventImpl();

        // Set domain/companyId/companyName
        event.setIncidentId(getGenericDeviceResponsesIncidentId());
        // Looks up the generic_responses domain by the device organization's id. Without that
        // domain, a warning is logged and null returned, and no event is created.
        EventDomain eventDomain = getSubscriptionService().getEventDomainByName(
                "generic_responses", device.getOrganization().getId());

        if (eventDomain == null) {
        	logWarn(LogMessages.GENERIC_RESPONSES_DOMAIN_MISSING_FOR_ORG,device.getOrganization().getName());
            return null;
        }

        event.setDomain(eventDomain);

        event.getEventCommodity().addData("devicetargetname", device.getNotificationTargetName());
        event.getEventCommodity().addData("devicename", device.getDeviceName().getName());
        // The response text passes through StringUtility.removeNullCode before being stored.
        event.getEventCommodity().addData("response",
            StringUtility.removeNullCode(response));

        // Company and sender come from the device: its organization and its target name.
        event.setCompanyId(device.getOrganization().getId());
        event.setCompanyName(device.getOrganization().getName());
        event.setSender(device.getTargetName());

        // persist the event
        eventService.saveOrUpdateEvent(event);

        // Unlike injectEventMessage, this only saves the event; no inbound event message is queued
        // here.
        return event;
    }

    /**
     * @see NotificationService#insertSMSDeactivationResponseEvent(long, Device, Set, String, String)
     */
    @Override
    public Event insertSMSDeactivationResponseEvent(long originatingEventId, Device device, Set<Person> deviceOwners, String recipientTarget, String domainName){
        Event event = new EventImpl();

        // The originating event supplies the company name used for the domain lookup, the company
        // id and name, and the sender.
        Event originatingEvent = eventService.getEvent(originatingEventId);
        // Set domain/companyId/companyName
        event.setIncidentId("SMS_DEACTIVIATION_" + getJDBCDAO().newPrimaryKey());
        EventDomain eventDomain = getSubscriptionService().getEventDomainByName(domainName,
                originatingEvent.getCompanyName());
        event.setDomain(eventDomain);

        event.setDomainName(domainName);
        List<String> recipients = new ArrayList<>();

        // Each device owner's target name becomes a recipient of the new event.
        for(Person person : deviceOwners){
            recipients.add(person.getTargetName());
        }

        event.getEventCommodity().addData("recipients", recipients);
        event.getEventCommodity().addData("deactivatedDevice", device.getName());
        event.getEventCommodity().addData("recipientTarget", recipientTarget);

        event.setCompanyId(originatingEvent.getCompanyId());

        event.setCompanyName(originatingEvent.getCompanyName());
        event.getEventCommodity().addData("sender", originatingEvent.getSender());
        event.setSender(originatingEvent.getSender());

        // Persisted and queued for processing, then returned.
        injectEventMessage(event);

        return event;
    }

    /**
     * @see NotificationService#initiatePhoneRecordingCallOut(Person, Long, long, String)
     */
    @Override
    public void initiatePhoneRecordingCallOut(Person sender, Long phoneDeviceId, long orgId,
            String eventDomain) {
        // Defaults: no resource, no language, not a message, not playback-only.
        initiatePhoneRecordingCallOut(sender, phoneDeviceId, null, null, false, orgId, eventDomain, false);
    }

    @Override
    public void initiatePhoneRecordingCallOut(Person sender, Long phoneDeviceId, long orgId,
            String eventDomain, boolean isPlaybackOnly) {
        initiatePhoneRecordingCallOut(sender, phoneDeviceId, null, null, false, orgId, eventDomain, isPlaybackOnly);
    }

    @Override
    public void initiatePhoneRecordingCallOut(Person sender, Long phoneDeviceId, String resourceId,
            String language, boolean isMessage, long orgId, String evDomain) {
        initiatePhoneRecordingCallOut(sender, phoneDeviceId, resourceId, language, isMessage, orgId, evDomain, false);
    }

    @Override
    public void initiatePhoneRecordingCallOut(Person sender, Long phoneDeviceId, String resourceId,
            String language, boolean isMessage, long orgId, String evDomain, boolean isPlaybackOnly) {
        // Forwards with isXAppVoiceRecording false and an empty recording name. The void overloads
        // drop the returned event id.
        initiatePhoneRecordingCallOut(sender, phoneDeviceId, resourceId, language,
                isMessage, orgId, evDomain, isPlaybackOnly, false, "");
    }


    @Override
	public long initiatePhoneRecordingCallOut(Person sender,  Long phoneDeviceId, 
                                              String resourceId, String language, 
                                              boolean isMessage, long orgId, 
                                              String evDomain, boolean isPlaybackOnly, boolean isXAppVoiceRecording,
                                              String recordingName) { 
        long retVal = 0;
	    // The device must exist; requireNonNull throws NullPointerException when the DAO finds
	    // none.
	    Device device = getDeviceDAO().getDevice(phoneDeviceId.longValue());
	    
	    Objects.requireNonNull(device);
       
        String appName = "Voice Recording Notifications";
        // Uses the active system application named Voice Recording Notifications (name compared
        // ignoring case) and its first message panel. If either is missing, an exception is
        // thrown.
        Application application = findSystemApplication(appName, orgId);
        MessagePanel messagePanel = getFirstMessagePanel(application, orgId);
        
        // Create the application message for the voice recording call
        Organization org = getOrganizationService().getOrganization(orgId);
        ApplicationMessageHeader header = new ApplicationMessageHeader();
        header.setCompanyId(orgId);
        header.setCompanyName(org.getName());
        header.setPresentationId(messagePanel.getPresentation().getId());
        header.setApplicationId(messagePanel.getApplicationId());
        header.setMessagePanelId(messagePanel.getId());
        header.setMessagePanelName(messagePanel.getName());
        header.setSenderTargetName(device.getOwner().getTargetName());
        header.setSenderFullName(device.getOwnerFullName());
        header.setDomainName("applications");
        
        // Send to the device's owner on this same device
        List<String> targetNames = new ArrayList<>();
        Recipients recipients = new Recipients();
        // The call goes back to the device's owner on this same device, addressed as
        // "owner|device".
        targetNames.add(device.getOwner().getTargetName() + "|" + device.getName());
        recipients.setTargetNames(targetNames);
        header.setRecipients(recipients);
        OptionHandling optionHandling = new OptionHandling();
        // Phone password prompting is turned off for this call.
        optionHandling.setRequirePhonePassword(false);
        header.setOptionHandling(optionHandling);
        
        // Event tokens travel with the message. Optional tokens are added only when set, while
        // orgId and isPlaybackOnly are always present, e.g. "42" and "false".
        Map<String, String> eventTokens = new HashMap<>();
        if(!StringUtility.isEmptyString(resourceId)) {
            eventTokens.put("resourceId", resourceId);
        }
        if(!StringUtility.isEmptyString(language)) {
            eventTokens.put("language", language);
        }
        if(isMessage){
            eventTokens.put("isMessage", "true");
        }
        if (isXAppVoiceRecording) {
            eventTokens.put("xAppVoiceRecording", "true");
            eventTokens.put("recordingName", recordingName);
        }
        if(!StringUtility.isEmptyString(evDomain)) {
            eventTokens.put("eventDomain", evDomain);
        }
        
        eventTokens.put("orgId", String.valueOf(orgId));
        eventTokens.put("isPlaybackOnly", String.valueOf(isPlaybackOnly));
        
        // Send the message
        try {
        	// No property values are sent. A ValidationException is logged with the device target
        	// name and leaves the return value at 0; otherwise the new event's id is returned.
        	Event event = applicationMessageDeliveryService.sendApplicationMessage(header, new ArrayList<PropertyValue>(), null, false, eventTokens);
            retVal = event.getId();
        } catch(ValidationException ve) {
            String msgTmpl = LogMessages.SEND_REB_ERROR_RESPONSE_FAILURE.getLogMessage();
            String logMessage = MessageFormat.format(msgTmpl, device.getTargetName());
            getLogger().error(logMessage, ve);
        }
        return retVal;
    }	    
    
    /**
     * @see NotificationService#injectEventMessage(Event)
     */
    @Override
    public void injectEventMessage(Event event) {
        // Persisted at once, so the event has its id before the inbound message, which carries
        // that id as text, is queued.
        eventService.persistNow(event);

        InboundEventMessage message = new InboundEventMessageImpl();

        message.setCompanyName(event.getCompanyName());
        message.addEventId(Long.toString(event.getId()));
        message.setIncidentId(event.getIncidentId());
        message.setPriority(event.getPriority());

        // inject message
        getMessageDAO().injectMessage(message);

        // Logs a capacity metric for the received event with its incident id, id, priority, domain
        // and application name.
        CapacityMetric.logMetric(CapacityMetric.LogMessages.EVENT_RECEIVED,
                StructuredArgument.v(MetaKeys.INCIDENT_ID.getKey(), event.getIncidentId()),
                StructuredArgument.v(MetaKeys.EVENT_ID.getKey(), event.getId()),
                StructuredArgument.v(MetaKeys.EVENT_PRIORITY.getKey(), event.getPriority()),
                StructuredArgument.v(MetaKeys.EVENT_DOMAIN.getKey(), event.getDomainName()),
                StructuredArgument.v(MetaKeys.PLAN.getKey(), event.getApplicationName()));
    }
    
    /**
     * @see NotificationService#injectErrorResponse(String, String, long, Device, String, long)
     */
    @Override 
    public void injectErrorResponse(String subject, String message, long terminatedEventId, Device device, String previousMessage, long orgId) {
        // Let's throw back a generic error
        Objects.requireNonNull(device);
       
        // Same pattern as the voice recording call-out, using the Error Response Notifications
        // system application and its first panel.
        String appName = "Error Response Notifications";
        Application application = findSystemApplication(appName, orgId);
        MessagePanel messagePanel = getFirstMessagePanel(application, orgId);
        
        // Create the application message to throw back a generic error
        Organization org = getOrganizationService().getOrganization(orgId);
        ApplicationMessageHeader header = new ApplicationMessageHeader();
        header.setCompanyId(orgId);
        header.setCompanyName(org.getName());
        header.setPresentationId(messagePanel.getPresentation().getId());
        header.setApplicationId(messagePanel.getApplicationId());
        header.setMessagePanelId(messagePanel.getId());
        header.setMessagePanelName(messagePanel.getName());
        header.setSenderTargetName(device.getOwner().getTargetName());
        header.setSenderFullName(device.getOwnerFullName());
        header.setDomainName("applications");
        
        // Send to the device's owner on this same device
        List<String> targetNames = new ArrayList<>();
        Recipients recipients = new Recipients();
        targetNames.add(device.getOwner().getTargetName() + "|" + device.getName());
        recipients.setTargetNames(targetNames);
        header.setRecipients(recipients);
        
        // Restrict delivery to this device's name
        List<OrgDeviceName> deviceNames = new ArrayList<>();
        deviceNames.add(device.getDeviceName());
        header.setDeviceFilter(RelevanceEngineUtility.getDeviceFilter(deviceNames));
        
        // Option handling comes from the panel's configured handling section, unlike the fixed
        // 15-minute handling of temporary replacements.
        FormHandlingOptionSection optionFormSection = messagePanelService.getHandlingPanelSection(messagePanel.getId());
        OptionHandling optionHandling = new OptionHandling(optionFormSection);
        header.setOptionHandling(optionHandling);
        
        // Panel values are written in the device owner's preferred language.
        List<PropertyValue> propertyValues = createErrorResponsePropertyValues(application, device.getOwner().getPreferredLanguageCode(), subject, message, terminatedEventId, previousMessage);
        
        // Send the message
        try {
            // A ValidationException is logged and swallowed, so the caller gets no sign that
            // sending failed.
            applicationMessageDeliveryService.sendApplicationMessage(header, propertyValues, null, false);
        } catch(ValidationException ve) {
            String msgTmpl = LogMessages.SEND_REB_ERROR_RESPONSE_FAILURE.getLogMessage();
            String logMessage = MessageFormat.format(msgTmpl, device.getTargetName());
            getLogger().error(logMessage, ve);
        }
    }
    
    /**
     * Picks the first active SYSTEM application whose name matches, ignoring case. With no match
     * it throws a RuntimeException that lists the applications it searched.
     */
    private Application findSystemApplication(String appName, long orgId){
    	List<Application> applications = getApplicationService().retrieveActiveApplicationsByType(ApplicationType.SYSTEM, orgId);
    	// find correct application
    	Application app = applications.stream()
    			.filter(x -> x.getName().equalsIgnoreCase(appName))
    			.findFirst()
    			.orElseThrow(() -> new RuntimeException("Could not find application " + appName + " from these applications: " + applications.toString()));
        
    	return app;
    }


  /**
   * Returns the first panel of the application. An application without panels throws
   * IndexOutOfBoundsException.
   */
  private MessagePanel getFirstMessagePanel(final Application application, final long orgId) {
    final List<MessagePanel> messagePanels = getMessagePanelService().getPanelsByAppId(orgId, application.getId());
    return messagePanels.get(0);
  }

  /**
   * Matches the application's system properties by exact name: subject, message, terminatedEventId
   * (as decimal text) and previousMessage. Any other property gets no value.
   */
  private List<PropertyValue> createErrorResponsePropertyValues(final Application application, final String language,
                                                                final String subject, final String message,
                                                                final long terminatedEventId, final String previousMessage) {
    final List<PropertyValue> propertyValues = new ArrayList<>();
    final List<Property> properties = propertyService.retrieveSystemPropertiesByApplicationId(application.getOrgId(), application.getId());
    for (final Property property : properties) {
      switch (property.getName()) {
        case "subject": {
          propertyValues.add(
                  PropertyValueFactory.createPropertyValue(property, subject, language));

          break;
        }
        case "message": {
          propertyValues.add(
                  PropertyValueFactory.createPropertyValue(property, message, language));

          break;
        }
        case "terminatedEventId": {
          propertyValues.add(
                  PropertyValueFactory.createPropertyValue(property, String.valueOf(terminatedEventId), language));
          break;
        }
        case "previousMessage": {
          propertyValues.add(
                  PropertyValueFactory.createPropertyValue(property, previousMessage, language));
          break;
        }
        default: {
          break;
        }
      }
    }

    return propertyValues;
  }

  @Override
  public List<LiveNotification> getAllLiveNotifications(final List<Long> notificationIds) {
    return getLiveNotificationDAO().getAllLiveNotifications(notificationIds);
  }

  @Override
  public List<LiveNotification> getAllLiveNotificationsForReadOnly(final List<Long> notificationIds) {
    return getLiveNotificationDAO().getAllLiveNotificationsForReadOnly(notificationIds);
  }

  @Override
  public boolean setPresentationScriptForNotification(final SourceNotification sourceNotification,
                                                      final String presentationScriptId) {
    // Without a device type, the script becomes the notification's general presentation script.
    return setPresentationScriptForNotification(sourceNotification, presentationScriptId, null);
  }

  @Override
  public boolean setPresentationScriptForNotification(final SourceNotification sourceNotification,
                                                      final String presentationScriptId, final DeviceType deviceType) {

    boolean retVal = false;
    // The source is saved before the active check, so it is saved even when the call then throws.
    saveOrUpdateSourceNotification(sourceNotification);

    // Scripts can be set only before the source is activated; an active source throws an
    // invalid-state exception.
    if (!sourceNotification.isActive()) {
      final ScriptPackageVersion scriptPackageVersion = sourceNotification
              .getEvent().getScriptPackageVersion();

      // Looked up in the event's script package version by id and PRESENTATION type. An unknown id
      // changes nothing and the method returns false.
      final Script presentationScript = scriptPackageVersion
              .getScript(presentationScriptId, ScriptType.PRESENTATION);

      if (presentationScript != null) {

        // A null device type sets the general script; otherwise the script applies only to that
        // device type.
        if (deviceType == null) {
          sourceNotification.setPresentationScript(presentationScript);
        }
        else {
          sourceNotification.setDeviceTypePresentationScript(deviceType,
                  presentationScript);
        }

        retVal = true;
      }
    }
    else {
      throw new AlarmPointInvalidStateException(
              logString(LogMessages.INVALID_SCRIPT_SET));
    }

    return retVal;
  }

  @Override
  public boolean setResponseScriptForNotification(final SourceNotification sourceNotification,
                                                  final String responseScriptId) {

    boolean retVal = false;
    // Same rules as the presentation script: saved first, allowed only while inactive, and true
    // only when a HANDLER script with that id exists.
    saveOrUpdateSourceNotification(sourceNotification);

    if (!sourceNotification.isActive()) {
      final ScriptPackageVersion scriptPackageVersion = sourceNotification.getEvent()
              .getScriptPackageVersion();

      final Script responseScript = scriptPackageVersion.getScript(responseScriptId, ScriptType.HANDLER);

      if (responseScript != null) {
        sourceNotification.setResponseScript(responseScript);

        retVal = true;
      }
    }
    else {
      throw new AlarmPointInvalidStateException(
              logString(LogMessages.INVALID_SCRIPT_SET_1));
    }

    return retVal;
  }

  @Override
  public void setDeviceFilterForNotification(final SourceNotification sourceNotification,
                                             final DeviceType deviceType, final boolean state) {

    // The names of that type's devices are taken from the event domain's organization. A null type
    // means every viewable type; see getOrgDeviceNamesByType.
    final Organization org = sourceNotification.getEvent().getDomain().getOrganization();
    final List<String> deviceNames = getOrgDeviceNamesByType(org, deviceType);

    saveOrUpdateSourceNotification(sourceNotification);
    // Enabling adds that type's device names to the filter.
    if (state) {
      sourceNotification.getDeviceFilters().addAll(deviceNames);
    } else {
      // An empty filter is first filled with the device names of every type, so the removal below has something to remove.
      if (sourceNotification.getDeviceFilters().isEmpty()) {
        for (final DeviceType type : DeviceType.values()) {
          sourceNotification.getDeviceFilters().addAll(getOrgDeviceNamesByType(org, type));
        }
      }
      // Example: the organization has Email (EMAIL) and SMS (TEXT_PHONE), the filter is empty, and
      // TEXT_PHONE is disabled. The filter is first filled with both names, then SMS is removed,
      // leaving Email.
      sourceNotification.getDeviceFilters().removeAll(deviceNames);
    }
  }

  @Override
  public void setValidatedDeviceFilterForNotification(final SourceNotification sourceNotification,
                                                      final DeviceType deviceType) {
    // Adds the organization's device names of the given type to the validated device names;
    // nothing is saved here.
    final Organization org = sourceNotification.getEvent().getDomain().getOrganization();
    final List<String> deviceNames = getOrgDeviceNamesByType(org, deviceType);
    sourceNotification.getValidatedDeviceNames().addAll(deviceNames);
  }

  /**
   * Returns an empty list for a null organization. A null type expands, by recursion, to the union
   * over VIEWABLE_DEVICE_TYPES. A concrete type keeps only DAO results whose type equals it.
   */
  private List<String> getOrgDeviceNamesByType(final Organization org, final DeviceType deviceType) {
    final List<String> deviceNames = new ArrayList<>();

    if (null != org) {
      if (deviceType != null) {
        for (final OrgDeviceName orgDeviceName : organizationDAO.getOrgDeviceNamesForDeviceType(org, deviceType)) {
          if (deviceType.equals(orgDeviceName.getType())) {
            deviceNames.add(orgDeviceName.getName());
          }
        }
      } else {
        for (final DeviceType type : DeviceType.VIEWABLE_DEVICE_TYPES) {
          deviceNames.addAll(getOrgDeviceNamesByType(org, type));
        }
      }
    }
    return deviceNames;
  }

  @Override
  public void setGenericContentForNotification(final SourceNotification sourceNotification,
                                               final NotificationCommodity genericContent) {
    // Content is set first and then saved, the reverse of the order used by the device-content
    // setter.
    sourceNotification.setGenericContent(genericContent);
    saveOrUpdateSourceNotification(sourceNotification);
  }

  @Override
  public void setDeviceContentForNotification(final SourceNotification sourceNotification,
                                              final NotificationCommodity deviceContent, final DeviceType deviceType) {
    // Generic content must exist before device content can be added; otherwise an invalid-state
    // exception is thrown after the save.
    saveOrUpdateSourceNotification(sourceNotification);
    if (sourceNotification.getGenericContent() == null) {
      throw new AlarmPointInvalidStateException(
              logString(LogMessages.INVALID_CONT_SET));
    } else {
      sourceNotification.getDeviceContent().put(deviceType, deviceContent);
    }
  }

  @Override
  public GenerateNotificationsMessage performNotification(final long notificationId,
                                                          final Date targetDate, final boolean allowOutOfCoverageNotifications) {

    final SourceNotification sourceNotification = getSourceNotification(notificationId);

    GenerateNotificationsMessage notifyMessage;
    // Only an inactive source can be performed, so a second call for the same source throws an
    // invalid-state exception.
    if (!sourceNotification.isActive()) {
      // A source with no targeted recipients is audited but still activated and sent on.
      if (sourceNotification.getTargetedRecipients().isEmpty()) {
        final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(
                sourceNotification, AlarmPointAuditEventType.SOURCE_NOTIFICATION_NO_RECIPIENTS);
        getAuditService().saveOrUpdateAuditEvent(auditEvent);
      }
      sourceNotification.setActive(true);
      sourceNotification.setAllowOutOfCoverageNotifications(allowOutOfCoverageNotifications);

      // Batchable sources (see isBatchableSourceNotification) get the batchable message subclass;
      // both kinds carry the event id, source id and target date.
      notifyMessage =
              isBatchableSourceNotification(sourceNotification, targetDate)
                      ? new BatchableGenerateNotificationsMessage(
                      sourceNotification.getEventId(),
                      sourceNotification.getId(), targetDate)
                      : new GenerateNotificationsMessage(
                      sourceNotification.getEventId(),
                      sourceNotification.getId(), targetDate);

      notifyMessage.setCompanyName(sourceNotification.getEvent().getDomain().getOrganization().getName());
      notifyMessage.setPriority(sourceNotification.getPriority().toPriority());
      // Saved after activation. The message is only returned here, not posted.
      saveOrUpdateSourceNotification(sourceNotification);
    } else {
      throw new AlarmPointInvalidStateException(
              logString(LogMessages.INVALID_PERF_NOTF));
    }

    return notifyMessage;
  }

  @Override
  public List<String> getStakeHoldersForNotification(final SourceNotification sourceNotification) {

    // Runs the inherited validity check and saves the source before querying related recipients;
    // the three getters that follow use the same order.
    ensureValid();
    saveOrUpdateSourceNotification(sourceNotification);

    return getAllRelatedRecipients(sourceNotification);
  }

  @Override
  public List<String> getLinkedRecipientsForNotification(final SourceNotification sourceNotification) {

    ensureValid();
    saveOrUpdateSourceNotification(sourceNotification);

    return getAllLinkedRecipients(sourceNotification);
  }

  @Override
  public List<String> getDelinkedRecipientsForNotification(final SourceNotification sourceNotification) {

    ensureValid();
    saveOrUpdateSourceNotification(sourceNotification);

    return getAllDelinkedRecipients(sourceNotification);
  }

  @Override
  public List<String> getDeliveredRecipientsForNotification(final SourceNotification sourceNotification) {

    ensureValid();
    saveOrUpdateSourceNotification(sourceNotification);

    return getAllDeliveredRecipients(sourceNotification);
  }

  @Override
  public void linkRecipientsForNotification(final SourceNotification sourceNotification, final List<String> recipients) {

    ensureValid();
    saveOrUpdateSourceNotification(sourceNotification);
    // Linking is done by the source notification itself, after the save.
    sourceNotification.link(recipients);
  }

  public DeviceService getDeviceService() {
    return deviceService;
  }

  public void setDeviceService(final DeviceService deviceService) {
    this.deviceService = deviceService;
  }

  public OrganizationService getOrganizationService() {
    return organizationService;
  }

  public void setOrganizationService(final OrganizationService organizationService) {
    this.organizationService = organizationService;
  }

  @Override
  public void refreshNotification(final Notification notification) {
    getNotificationDAO().refresh(notification);
  }

  @Override
  public void delink(final long eventId, final long sourceNotificationId, final List<String> recipients,
                     final boolean shouldAudit) {
    // Shorthand with no response choice action.
    this.delink(eventId, sourceNotificationId, recipients, shouldAudit, null);
  }

  @Override
  public void delink(final long eventId, final long sourceNotificationId, final List<String> recipients,
                     final boolean shouldAudit, final ResponseChoiceAction responseChoiceAction) {
    // The DELINK_NOTIFICATION audit, listing the recipients, is written only when requested, and
    // before the delink runs.
    if (shouldAudit) {
      final Notification notification = getNotification(sourceNotificationId);
      final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(
              notification, AlarmPointAuditEventType.DELINK_NOTIFICATION,
              recipients);
      getAuditService().saveOrUpdateAuditEvent(auditEvent);
    }

    delinkNotifications(eventId, sourceNotificationId, recipients, responseChoiceAction);
  }

  private void delinkNotifications(final long eventId, final long sourceNotificationId,
                                   final List<String> recipients) {
    delinkNotifications(eventId, sourceNotificationId, recipients, null);
  }

  private void delinkNotifications(final long eventId, final long sourceNotificationId,
                                   final List<String> recipients, final ResponseChoiceAction responseChoiceAction) {
    // An empty recipient list does nothing beyond the validity check. Otherwise the recipients'
    // related notification ids under the source are delinked.
    ensureValid();

    if (!recipients.isEmpty()) {
      delinkNotifications(eventId,
              getRelatedRecipientNotificationIds(sourceNotificationId, recipients), responseChoiceAction);
    }
  }

  private void delinkNotifications(final long eventId, final Collection<Long> notificationIds) {
    this.delinkNotifications(eventId, notificationIds, null);
  }

  private void delinkNotifications(final long eventId, final Collection<Long> notificationIds, final ResponseChoiceAction responseChoiceAction) {
    ensureValid();
    // A missing event is logged at info level and nothing is delinked.
    final Event event = eventService.getEvent(eventId);

    if (event == null) {
      getLogger().info("No such event with id: " + eventId);
      return;
    }

    // The DAO delinks within the event's company, passing the response choice action. It calls
    // back with pairs of person notification ids, which are forwarded together with the
    // organization's customer id to the push method below.
    getNotificationDAO().delinkNotifications(eventId, notificationIds, event.getCompanyId(), responseChoiceAction,
            (personNotificationIds) -> notifyApplePush(personNotificationIds, event.getDomain().getOrganization().getCustomerId()));
  }

  @Override
  public void notifyApplePush(final List<Pair<Long, Long>> personNotificationIds, final UUID orgUuid) {
    // Hands the id pairs and organization uuid to the audit service for publishing.
    auditService.publishToApplePush(personNotificationIds, orgUuid);
  }

  @Override
  public void delinkNotification(final long eventId, final long notificationId) {
    ensureValid();
    // Delinks one id as a singleton collection, with no audit and no response choice action.
    delinkNotifications(eventId, Collections.singleton(notificationId));
  }

  @Override
  public void delivered(final long eventId, final long sourceNotificationId,
                        final List<String> recipients, final NodeComponentContext nodeComponentContext) {
    ensureValid();

    final DeliverNotificationsMessage deliverMessage = new DeliverNotificationsMessage();
    // The recipients' notification ids under the source become the message's targets.
    final List<Long> recipientNotificationIds = getRelatedRecipientNotificationIds(sourceNotificationId,
            recipients);

    deliverMessage.setEventId(eventId);
    deliverMessage.setNotificationIds(recipientNotificationIds);
    // The company name comes from the source's event domain organization, so the source id must
    // exist.
    deliverMessage.setCompanyName(getSourceNotification(sourceNotificationId).getEvent().getDomain().getOrganization()
            .getName());

    // The message class is published on the context before the message is posted, the same order
    // processDelinkAllExcept uses.
    nodeComponentContext.publish(deliverMessage.getClass());
    nodeComponentContext.post(deliverMessage);
  }

  public DynamicTeamDomainService getDynamicTeamService() {
    return dynamicTeamService;
  }

  public void setDynamicTeamService(final DynamicTeamDomainService dynamicTeamService) {
    this.dynamicTeamService = dynamicTeamService;
  }

  @Override
  public void deleteAllNotificationEvents(final long targetNotificationId) {
    getNotificationEventDAO().deleteAllNotificationEvents(targetNotificationId);
  }

  @Override
  public NotificationEvent getNotificationEvent(final long notificationEventId) {
    return getNotificationEventDAO().getNotificationEvent(notificationEventId);
  }

  // Audits each notification of the team as deleted and queues them all for delinking.
  @Override
  public boolean orphanTeamNotifications(final Team team) {
    // Each related team notification gets a TEAM_DELETED audit, and all their ids go into a single
    // delink message. Returns true whether or not any notification was found.
    final List<TeamNotification> notifications = getTeamNotificationDAO().retrieveRelatedNotifications(team);
    if (notifications.size() > 0) {
      final List<Long> notificationIds = new ArrayList<>();
      for (final TeamNotification notification : notifications) {
        notificationIds.add(notification.getId());
        final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(
                notification,
                AlarmPointAuditEventType.TEAM_DELETED);
        getAuditService().saveOrUpdateAuditEvent(auditEvent);
      }
      injectDelinkMessage(notificationIds);
    }

    return true;
  }

  @Override
  public boolean persistAuditNotification(final long sourceNotificationId, final AlarmPointAuditEventType auditEventType,
                                           final List<String> messages) {
    try {
      final Notification notif = getNotification(sourceNotificationId);

      // Returns false when the notification does not exist, and also when anything below throws.
      if (notif == null) {
        return false;
      }

      // A valid id gives a notification-level audit; otherwise the entry is filed as a process
      // audit on the notification's event. Messages are attached only when the list is non-empty.
      if (isValidNotificationId(sourceNotificationId)) {
        final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(
                notif,
                auditEventType);
        if (messages != null && messages.size() > 0) {
          auditEvent.setAuditMessage(messages);
        }
        // Uses saveOrUpdateNow rather than the saveOrUpdateAuditEvent used elsewhere in this
        // class.
        auditService.saveOrUpdateNow(auditEvent);
      } else {
        final ProcessAuditEvent auditEvent = ProcessAuditEvent.createEvent(notif.getEvent(), auditEventType,
                notif.getEvent().getCompanyId());
        if (messages != null && messages.size() > 0) {
          auditEvent.setAuditMessage(messages);
        }
        auditService.saveOrUpdateNow(auditEvent);
      }
    } catch (final Exception ex) {
      return false;
    }
    return true;
  }

  @Override
  public boolean orphanNotifications(final Recipient targetRecipient) {
    // The audit type follows the recipient's category: GROUP, TEAM or DYNAMIC_TEAM, PERSON, or
    // DEVICE. Notifications of other categories are delinked without an audit entry.
    final List<RecipientNotification> notifications = getRecipientNotificationDAO().retrieveRelatedNotifications(
            targetRecipient);
    if (notifications.size() > 0) {
      final List<Long> notificationIds = new ArrayList<>();
      for (final RecipientNotification notification : notifications) {
        notificationIds.add(notification.getId());
        if (targetRecipient.getCategory() == RecipientCategory.GROUP) {
          final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notification,
                  AlarmPointAuditEventType.GROUP_DELETED);
          getAuditService().saveOrUpdateAuditEvent(auditEvent);
        } else if ((targetRecipient.getCategory() == RecipientCategory.TEAM) || (targetRecipient.getCategory() == RecipientCategory.DYNAMIC_TEAM)) {
          final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notification,
                  AlarmPointAuditEventType.TEAM_DELETED);
          getAuditService().saveOrUpdateAuditEvent(auditEvent);
        } else if (targetRecipient.getCategory() == RecipientCategory.PERSON) {
          final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notification,
                  AlarmPointAuditEventType.PERSON_DELETED);
          getAuditService().saveOrUpdateAuditEvent(auditEvent);

          // For deleted persons and devices, person notifications also drop their device-only
          // device, after being cast through the DAO.
          if (notification.isPersonNotification()) {
            final PersonNotification personNotification = castToPersonNotification(notification);
            personNotification.setDeviceOnlyDevice(null);
          }
        } else if (targetRecipient.getCategory() == RecipientCategory.DEVICE) {
          final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notification,
                  AlarmPointAuditEventType.DEVICE_DELETED);
          getAuditService().saveOrUpdateAuditEvent(auditEvent);

          if (notification.isPersonNotification()) {
            final PersonNotification personNotification = castToPersonNotification(notification);
            personNotification.setDeviceOnlyDevice(null);
          }
        }
      }
      injectDelinkMessage(notificationIds);
    }

    // Always returns true.
    return true;
  }

  @Override
  public Long getLiveNotificationId(final String token) {
    return getLiveNotificationDAO().getLiveNotificationId(token);
  }

  @Override
  public void injectDelinkMessage(final List<Long> notificationIds) {
    // Null or empty lists send nothing; otherwise one message carries all the ids.
    if ((notificationIds != null) && (notificationIds.size() > 0)) {
      final DelinkNotificationsMessage delinkMessage = new DelinkNotificationsMessage();
      delinkMessage.setNotificationIds(notificationIds);
      getMessageDAO().injectMessage(delinkMessage);
    }
  }

  public ContactSessionService getContactSessionService() {
    return contactSessionService;
  }

  public void setContactSessionService(final ContactSessionService contactSessionService) {
    this.contactSessionService = contactSessionService;
  }

  public GroupService getGroupService() {
    return groupService;
  }

  public void setGroupService(final GroupService groupService) {
    this.groupService = groupService;
  }

  public PersonService getPersonService() {
    return personService;
  }

  public void setPersonService(final PersonService personService) {
    this.personService = personService;
  }



    @Override
    public InteractionContext getInteractionContext(long notificationId) {
        // The DAO's context is tried first. A conclusion context is built only when there is none
        // and the notification is a conclusion notification.
        InteractionContext context = getNotificationDAO().getInteractionContext(notificationId);
        if(context == null && isConclusionNotification(notificationId)) {
            context = getConclusionInteractionContext(notificationId);
        }
        return context;
    }

    /**
     * Gets the count of the un-attempted child notifications of the TeamNotification.
     */
    @Override
    public int unAttemptedChildCount(TeamNotification teamNotification, Notification excludedChild) {
        return this.getTeamNotificationDAO().unAttemptedChildCount(teamNotification, excludedChild);
    }

    /**
     * Gets the count of the non-failed child notifications of the TeamNotification.
     */
    @Override
    public int nonFailedChildCount(TeamNotification teamNotification, Notification excludedChild) {
        return this.getTeamNotificationDAO().nonFailedChildCount(teamNotification, excludedChild);
    }

    /**
     * Gets a count of the un-attempted child notifications of the GroupNotification.
     */
    @Override
    public int unattemptedChildCount(GroupNotification groupNotification, Notification excludedChild) {
        return this.getGroupNotificationDAO().unattemptedChildCount(groupNotification, excludedChild);
    }

    /**
     * Gets a count of the in-progress child notifications (not failed) of the GroupNotification.
     */
    @Override
    public int nonFailedChildCount(GroupNotification groupNotification, Notification excludedChild) {
        return this.getGroupNotificationDAO().nonFailedChildCount(groupNotification, excludedChild);
    }

    public AuditService getAuditService() {
        return auditService;
    }

    public void setAuditService(AuditService auditService) {
        this.auditService = auditService;
    }

    @Override
    public void flush() {
        getNotificationDAO().flush();
    }

    @Override
    public void clear() {
        getNotificationDAO().clear();
    }

    public LocaleService getLocaleService() {
        return localeService;
    }

    public void setLocaleService(LocaleService localeService) {
        this.localeService = localeService;
    }

    @Override
    public boolean isPersonDelinked(long notificationId){
        return getPersonNotificationDAO().isDelinked(notificationId);
    }

    @Override
    public void delinkEventNotifications(long eventId) {
        // Pending notification events are deleted first, even when the event then turns out to be
        // missing. After that, every source notification of the event is delinked.
        getNotificationEventDAO().deleteAllNotificationEventsForEvent(eventId);
        Event event = eventService.getEvent(eventId);
        if (event == null) {
            getLogger().info("No such event with id: "+eventId);
            return;
        }
        delinkNotifications(event.getId(),getSourceNotificationDAO()
                .getSourceNotificationIdsByEventId(eventId));
    }

    @Override
    public void deleteAllNotificationEventsForEvent(long eventId) {
        getNotificationEventDAO().deleteAllNotificationEventsForEvent(eventId);
    }

    @Override
    public List<Long> getRecipientNotificationIds(long sourceNotificationId,
            String recipientTargetName) {
        // Resolves the target name in the source's event domain organization and returns that
        // recipient's notification ids under the source.
        SourceNotification s = getSourceNotificationDAO()
                .getNotification(sourceNotificationId);
        Recipient recipient = getRecipientDAO()
                .findRecipientInOrg(s
                        .getEvent().getDomain().getOrganization(), recipientTargetName);
        return getSourceNotificationDAO().getRecipientNotificationIds(
                sourceNotificationId, recipient);
    }

    @Override
    public void delinkPersonNotifications(Person person){
        // The person's pending notification events are deleted before the delink message for all
        // their notifications is queued; the device variant below does the same.
        getNotificationEventDAO().deleteAllNotificationEventsForRecipient(person);

        // Delink all Notifications that this Person is linked to
        injectDelinkMessage(getRecipientNotificationDAO().getNotificationIdsByRecipient(person));
    }

    @Override
    public void delinkDeviceNotifications(Device device) {
        getNotificationEventDAO().deleteAllNotificationEventsForRecipient(device);
        injectDelinkMessage(getRecipientNotificationDAO().getNotificationIdsByRecipient(device));
    }

    /**
     * Injects a {@link ProcessNotificationEventMessage} with the information provided in
     * all the parameters. It calls to the
     * {@link #injectFailure(LiveNotification, String, NotificationEventStatus, String)}
     */
    @Override
    public void injectFailure(LiveNotification notification, String message,
            NotificationEventStatus failStatus) {
        this.injectFailure(notification, message, failStatus, null);
    }
    /**
     * Injects a {@link ProcessNotificationEventMessage} with the information provided in
     * all the parameters.
     *
     */
    @Override
    public void injectFailure(LiveNotification notification, String message,
            NotificationEventStatus failStatus, String nodeName) {
        Event event = notification.getEvent();

        // Despite its variable name, this is a notification event message carrying the failure
        // status, marked for immediate posting.
        ProcessNotificationEventMessage requeueMessage = new ProcessNotificationEventMessage();
        requeueMessage.setEventId(notification.getEventId());
        requeueMessage.setStatus(failStatus);
        requeueMessage.setCompanyName(event.getCompanyName());
        requeueMessage.setAttemptTime(new Date());
        requeueMessage.setIsImmediatePost(true);
        requeueMessage.setOrgId(event.getCompanyId());
        Notification original = notification;
        // Walks up to the topmost ancestor, whose id becomes the origin id. For live → device →
        // person → source, the source id is used.
        while(original.getParent() != null) {
            original = original.getParent();
        }

        requeueMessage.setOriginNotificationId(original.getId());
        // Only the failed notification is targeted.
        requeueMessage.getTargetNotificationIds().add(notification.getId());

        // The delivery node's name, when known, travels in the commodity under deliveryNode.
        if (nodeName != null) {
            requeueMessage.getNotificationCommodity().addData("deliveryNode",nodeName);
        }
        getMessageDAO().injectMessage(requeueMessage);
    }

    @Override
    public GroupNotification castToGroupNotification(Notification notification) {
        return getNotificationDAO().castToGroupNotification(notification);
    }

    @Override
    public TeamNotification castToTeamNotification(Notification notification) {
        return getNotificationDAO().castToTeamNotification(notification);
    }

    @Override
    public PersonNotification castToPersonNotification(Notification notification) {
        return getNotificationDAO().castToPersonNotification(notification);
    }

    @Override
    public DeviceNotification castToDeviceNotification(Notification notification) {
        return getNotificationDAO().castToDeviceNotification(notification);
    }


    @Override
    public boolean isDuplicate(DeviceNotification deviceNotification, SourceNotification sourceNotification) {
        return getDeviceNotificationDAO().isDuplicate(deviceNotification, sourceNotification);
    }


    @Override
    public Recipient getRecipient(long recipientId) {
        return getRecipientDAO().getRecipient(recipientId);
    }

    @Override
    public Long getRecipientId(String uuid) {
        // Returns 0L rather than null when no recipient has the uuid, after logging an error.
        Recipient recipient = getRecipientDAO().getRecipient(uuid);
        if(recipient != null) {
            return recipient.getId();
        }
        logError(LogMessages.RECIPIENT_NOT_FOUND_BY_UUID, uuid);
        return 0L;
    }

    /**
     * Create an audit event representing a report from a script.
     *
     * logString If this is empty, no auditEvent will be created.
     */
    @Override
    public boolean auditNotification(String logString, long notifId) {
        // An empty log string creates nothing and returns false. A null one throws
        // NullPointerException, since length() is called first.
        if(logString.length() == 0) {
            return false;
        }
        // A missing notification, or any exception while building or saving, also yields false.
        // true means the SCRIPT_NOTIFICATION_REPORT entry was handed to the audit service.
        try {
            Notification notif = getNotification(notifId);
            if(notif == null) {
                return false;
            }

            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notif,
                    AlarmPointAuditEventType.SCRIPT_NOTIFICATION_REPORT);
            auditEvent.setAuditMessage(logString);
            auditService.saveOrUpdateAuditEvent(auditEvent);
            return true;
        } catch(Exception ex) {
            return false;
        }
    }

    /**
     * Generate an audit event from a location matching one of the enum types.
     */
    @Override
    public boolean auditNotification(long notifId, AlarmPointAuditEventType auditType) {
        // Passes an empty message array, so no message is attached.
        return auditNotification(notifId, auditType, new String[0]);
    }

    /**
     * Generate an audit event from a location matching one of the enum types.
     */
    @Override
    public boolean auditNotification(long notifId, AlarmPointAuditEventType auditType, String... message) {
        try {
            Notification notif = getNotification(notifId);
            if(notif == null) {
                return false;
            }

            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notif, auditType);
            // Messages are attached as a list only when at least one is given.
            if(message != null && message.length > 0) {
                auditEvent.setAuditMessage(Arrays.asList(message));
            }
            auditService.saveOrUpdateAuditEvent(auditEvent);
            return true;
        } catch(Exception ex) {
            return false;
        }
    }

    /**
     * Generate an audit event from a location matching one of the enum types.
     * This version allows an explicit orgID to be used for the audit.
     */
    @Override
    public boolean auditNotificationWithOrgId(long notifId, long orgId,
                                       AlarmPointAuditEventType auditType,
                                       String... message) {
        try {
            Notification notif = getNotification(notifId);
            if(notif == null) {
                return false;
            }

            // Same as the overload above, but passes an explicit organization id to the audit
            // event.
            NotificationAuditEvent auditEvent =
                NotificationAuditEvent.createEvent(notif, auditType, orgId);
            if(message != null && message.length > 0) {
                auditEvent.setAuditMessage(Arrays.asList(message));
            }
            auditService.saveOrUpdateAuditEvent(auditEvent);
            return true;
        } catch(Exception ex) {
            return false;
        }
    }

    @Override
    public List<Long> getAllNotificationsEvents(long targetNotificationId) {
        return getNotificationEventDAO().getAllNotificationEvents(targetNotificationId);
    }

    @Override
    public List<Long> getParentNotificationList(Notification notification) {
        //  Build stack of parent notification IDs
        // order matters and duplicates are not allowed
        Set<Long> ancestors = new LinkedHashSet<>();

        // Collects ancestors nearest first: for a live notification under device, person and
        // source, it returns [device, person, source]. The LinkedHashSet keeps that order and
        // lists a repeated id only once.
        while (true) {
            Notification parent = notification.getParent();
            if (parent == null) {
                break;
            }

            ancestors.add(parent.getId());
            notification = parent;
        }

        return new ArrayList<>(ancestors);
    }

    @Override
    public List<Long> getChildrenNotificationList(Notification notification) {
        // Maps every descendant from getChildrenRecursive to its id, in that set's iteration
        // order.
        return notification.getChildrenRecursive().stream()
                .map(ContentNotification::getId).collect(Collectors.toList());
    }

    /**
     * Builds a delink message for the notification, leaving out the excluded notifications.
     */
    private DelinkNotificationsMessage createDelinkInfo(long notificationId, Set<Long> notificationsToExclude,
                                                        Long owningRecipientId, String owningRecipientTargetName, Long owningRecipientNtfnId) {

        ensureValid();

        List<Long> delinkNotificationIds = new ArrayList<>();

        // If the source itself is not excluded, the message delinks the whole source. Otherwise
        // buildDelinkList descends from its children, taking the highest branches that are not
        // excluded.
        if (!notificationsToExclude.contains(notificationId)) {
            delinkNotificationIds.add(notificationId);
        } else {
            Notification notification = getNotification(notificationId);
            buildDelinkList(notificationsToExclude, delinkNotificationIds, notification.getChildren());
        }

        // The event comes from the source notification loaded by this id, so notificationId must
        // be a source notification id.
        Event event = getSourceNotification(notificationId).getEvent();
        DelinkNotificationsMessage delinkMessage = new DelinkNotificationsMessage();
        delinkMessage.setCompanyName(event.getDomain().getOrganization().getName());
        delinkMessage.setNotificationIds(delinkNotificationIds);
        delinkMessage.setEventId(event.getId());
        // The owner fields let eventHasOwnerAlready refuse this delink later when someone else has
        // already claimed the event.
        delinkMessage.setEventOwnerId(owningRecipientId);
        delinkMessage.setEventOwnerTargetName(owningRecipientTargetName);
        delinkMessage.setEventOwnerNtfnId(owningRecipientNtfnId);
        delinkMessage.setSourceNtfnId(notificationId);
        return delinkMessage;
    }

    @Override
    public void processDelinkAllExcept(DelinkNotificationsMessage delinkMessage,
                                       NodeComponentContext nodeComponentContext) {
        // 1) remove all notification events of the event
        getNotificationEventDAO().deleteAllNotificationEventsForEvent(delinkMessage.getEventId());

        // 2) publish the delink message type, then post the message
        nodeComponentContext.publish(DelinkNotificationsMessage.class);
        nodeComponentContext.post(delinkMessage);
    }

    /**
     * @return true if it is already owned by someone other than eventOwner.
     */
    private boolean eventHasOwnerAlready(DelinkNotificationsMessage delinkEventMessage) {
        Long eventOwnerId = delinkEventMessage.getEventOwnerId();
        // Only messages with a positive owner id are checked; the others never count as owned.
        if (eventOwnerId != null && eventOwnerId > 0) {
            // Asks the audit service who won the delink-all-except-me for the source. A null
            // answer is read as id 0 and no name.
            Map.Entry<Long, String> winningOwner = auditService
                    .getDelinkAllExceptMeRecipientId(delinkEventMessage.getSourceNtfnId());
            long winningOwnerId = winningOwner == null ? 0 : winningOwner.getKey();
            String winningOwnerTargetName = winningOwner == null ? null : winningOwner.getValue();

            // Example: owner 7 named "a" and winner 9 named "b" differ, so the delink is refused.
            // A winner of 7 named "A" matches, since the names are compared ignoring case.
            if ((winningOwnerId > 0 && winningOwnerId != eventOwnerId)
                    || (winningOwnerTargetName != null
                    && !winningOwnerTargetName.equalsIgnoreCase(delinkEventMessage.getEventOwnerTargetName()))) {

                List<String> tokens = new ArrayList<>();
                tokens.add(delinkEventMessage.getEventOwnerTargetName());
                tokens.add(winningOwner.getValue());

                // The refusal is audited on the owner's notification with both target names, then
                // logged.
                this.persistAuditNotification(delinkEventMessage.getEventOwnerNtfnId(),
                        AlarmPointAuditEventType.DELINK_NOTIFICATION_EXCLUDE_LIST_FAILED, tokens);
                logInfo(LogMessages.NOTIFICATION_ALREADY_OWNED, delinkEventMessage.getEventId(), eventOwnerId);
                return true;
            }
        }
        return false;
    }

    @Override
    public Long getNotificationOwner(long notificationId) {
        return getNotificationDAO().getNotificationOwner(notificationId);
    }

    @Override
    public Long getEventOwner(long eventId) {
        return eventService.getEventOwner(eventId);
    }

    /*
     * Recursive method to fill the delinkNotificationIds
     */
    private void buildDelinkList(Collection<Long> notificationIdsToExclude,
                                 List<Long> delinkNotificationIds, Set<Notification> children) {
        // A child that is not excluded is delinked as a whole branch. An excluded non-live child
        // is descended into, so its unexcluded descendants are delinked. An excluded live
        // notification ends the descent.
        for (Notification notification : children) {
            if (!notificationIdsToExclude.contains(notification.getId())) {
                delinkNotificationIds.add(notification.getId());
            } else if (notification.getCategory() == NotificationCategory.LIVE) {
                // Excluded live notification: its children are not visited
            } else {
                // Exclude is the parent; check its children
                buildDelinkList(notificationIdsToExclude, delinkNotificationIds, notification.getChildren());
            }
        }
    }

    @Override
    public long getCountOfActiveSIPOutboundThreads() {
        return getConfigurationDAO().getActiveSipDeviceEngineThreads();
    }

    @Override
    public String getSMSValidationTemplate() {
        // Each of these three getters builds a key for one global parameter and reads it from the
        // global configuration map; the parameter must be present in that map.
        QualifiedConfigurationParameterKey key = new QualifiedConfigurationParameterKey();
        key.setParameterKey(ConfigurationParameterKey.SMS_VALIDATION_TEMPLATE);
        QualifiedConfigurationParameterMap QCPMap = getConfigurationDAO().getGlobalConfiguration();
        return String.valueOf(QCPMap.get(key).getValue());
    }

    @Override
    public String getSMSValidationPattern() {
        QualifiedConfigurationParameterKey key = new QualifiedConfigurationParameterKey();
        key.setParameterKey(ConfigurationParameterKey.SMS_VALIDATION_PATTERN);
        QualifiedConfigurationParameterMap QCPMap = getConfigurationDAO().getGlobalConfiguration();
        return String.valueOf(QCPMap.get(key).getValue());
    }

    @Override
    public boolean isSMSValidationEnabled() {
        QualifiedConfigurationParameterKey key = new QualifiedConfigurationParameterKey();
        key.setParameterKey(ConfigurationParameterKey.ENABLE_SMS_VALIDATION);
        QualifiedConfigurationParameterMap QCPMap = getConfigurationDAO().getGlobalConfiguration();
        // Boolean.valueOf gives true only for "true" in any letter case; anything else, including
        // null, is false.
        return Boolean.valueOf(QCPMap.get(key).getValue());
    }

    @Override
    public List<OrgQuotas> getAllOrgQuotaTotals() {
        return getOrganizationDAO().getAllOrgQuotaTotals();
    }

    @Override
    public void rotateEventBasedRoundRobinTeams(Team team, List<GroupableRecipient> members) {
        // Rotation goes through the team recipient DAO, not the team notification DAO.
        getTeamRecipientDAO().rotateEventBasedRoundRobinTeams(team, members);
    }

    public TeamDAO getTeamRecipientDAO() {
        return teamRecipientDAO;
    }

    public void setTeamRecipientDAO(TeamDAO teamRecipientDAO) {
        this.teamRecipientDAO = teamRecipientDAO;
    }

    @Override
    public TeamEscalationResult processEscalatedEventNow(long notificationId, long byRecipientId) {
        return getNotificationEventDAO().processEscalatedEventNow(notificationId, byRecipientId);
    }

    @Override
    public void setDeviceFilterForNotification(SourceNotification sourceNotification, List<String> deviceNames) {
        saveOrUpdateSourceNotification(sourceNotification);
        // The organization comes from the event's company id, and each name is looked up among its
        // device names.
        Organization org = getOrganizationDAO().getOrganizationById(sourceNotification.getEvent().getCompanyId());
        for (String deviceName : deviceNames) {
            OrgDeviceName orgDeviceName = organizationDAO.getOrgDeviceNameByName(org, deviceName);
            if (orgDeviceName == null) {
                // An unknown name is kept only when it is NONE in any case, stored as "NONE". Any
                // other unknown name is audited as an invalid filter and skipped.
                if ("NONE".equalsIgnoreCase(deviceName)) {
                    sourceNotification.getDeviceFilters().add("NONE");
                } else {// send audit event
                    ProcessAuditEvent auditEvent = ProcessAuditEvent.createEvent(
                                                sourceNotification.getEventId(), null,
                                                AlarmPointAuditEventType.SOURCE_NOTIFICATION_INVALID_FILTER, deviceName,
                                                Long.valueOf(sourceNotification.getEvent().getCompanyId()));
                    getAuditService().saveOrUpdateAuditEvent(auditEvent);
                }
            } else {
                // Known names are stored as the organization record spells them.
                sourceNotification.getDeviceFilters().add(orgDeviceName.getName());
            }
        }
    }

    @Override
    public boolean isNotificationBypassPhoneIntro(List<Long> notificationIds) {
        return notificationDAO.isNotificationBypassPhoneIntro(notificationIds);
    }

    @Override
    public boolean isNotificationBypassPhoneIntroConst(List<Long> notificationIds) {
        return notificationDAO.isNotificationBypassPhoneIntroConst(notificationIds);
    }

    @Override
    public boolean isNotificationBypassPhoneIntroSet(List<Long> notificationIds) {
        return notificationDAO.isNotificationBypassPhoneIntroSet(notificationIds);
    }

    @Override
    public Long findAssociatedPersonId(LiveNotification liveNotification) {
        // Finds the owner of the live notification's device through the device DAO.
        return getDeviceDAO().findOwnerID(liveNotification.getDeviceId());
    }

    @Override
    public List<Long> processExpiredNotifications(MRUTable mruTable, long nodeId,
                                                  long expiryPeriod, long proxyExpiryPeriod, NotificationEventContext context) {
        // Caps the batch at the room left in the node's queue: a threshold of 500 with 480
        // unposted messages allows 20.
        int maxResult = getMaxNumberPostableMessages(nodeId, context);
        List<Long> expiredNotificationIds = new ArrayList<>();
        if (maxResult > 0) {
            // Queued and created notifications older than expiryPeriod are taken first. Only when
            // they do not fill the cap are proxy-queued ones, aged by proxyExpiryPeriod, added for
            // the remainder: 12 found under a cap of 20 leaves room for 8.
            List<LiveNotification> notifications = getLiveNotificationDAO().queryExpiredNotifications(
                    Arrays.asList(LiveNotificationState.QUEUED,LiveNotificationState.CREATED),
                    nodeId, expiryPeriod, maxResult);
            if (notifications.size()<maxResult) {
                List<LiveNotification> proxyQueued = getLiveNotificationDAO().queryExpiredNotifications(
                        Arrays.asList(LiveNotificationState.PROXY_QUEUED),
                        nodeId, proxyExpiryPeriod, maxResult-notifications.size());
                // ListUtils.union builds a new list holding the first list followed by the second.
                List<LiveNotification> union = ListUtils.union(notifications,proxyQueued);
                notifications = union;
            }
            // Notifications the MRU table refuses are dropped inside generateTimedOutMessages.
            // Each remaining one is audited as LIVE_NOTIFICATION_TIMED_OUT and posted with medium
            // priority and expiryPeriod as its time to live.
            for(ProcessNotificationResponseMessage msg : generateTimedOutMessages(
                    notifications, mruTable, context)){
                expiredNotificationIds.add(msg.getTargetNotificationId());
                msg.setTimeToLive(expiryPeriod);
                msg.setPriority(Priority.MEDIUM);
                Notification notification = getNotification(msg.getTargetNotificationId());
                NotificationAuditEvent audit = NotificationAuditEvent.createEvent(notification,
                        AlarmPointAuditEventType.LIVE_NOTIFICATION_TIMED_OUT);
                getAuditService().saveOrUpdateAuditEvent(audit);
                context.post(msg);
            }
        } else {

            // With no room, nothing is queried. The second logged value, threshold minus room,
            // equals the unposted count: a threshold of 500 with 530 unposted gives room -30 and
            // logs 530.
            logInfo(LogMessages.NO_ROOM_TO_REQUEUE,
                    context.getRequeueThreshold(),
                    context.getRequeueThreshold() - maxResult);
        }
        // Returns the ids posted as timed out, empty when there was no room.
        return expiredNotificationIds;
    }

	

	/**
	 * Helper to limit the number of queryable notifications so that a posted
	 * request won't overflow the queue.
	 * <p>
	 * This number is the requeueThreshold minus the current number of
	 * unposted messages for the node.
	 * 
	 * @param nodeId the ID of the node
	 * @param context can't be null
	 */
	private int getMaxNumberPostableMessages(long nodeId, NotificationEventContext context) {
		// Can be zero or negative when the unposted backlog already meets or exceeds the
		// threshold.
		int maxNumberPostableMessages = context.getRequeueThreshold() - getMessageDAO().getUnpostedMessageCount(nodeId);
		return maxNumberPostableMessages;
	}

	/**
	 * <p>
     * Removes from the list every {@link LiveNotification} that the MRU table does not accept,
     * and builds a TIMED_OUT response message for each remaining one.
	 * 
	 * @param notifications - the {@link LiveNotification}s to time out; modified in place.
	 * @param mruTable - table of recently handled notification IDs.
	 * @param context - supplies the node ID and name for the messages.
	 * @return A list of TIMED_OUT messages for the remaining notifications.
	 * 
	 */
	private List<ProcessNotificationResponseMessage> generateTimedOutMessages(List<LiveNotification> notifications, MRUTable mruTable, NotificationEventContext context) {
		List<ProcessNotificationResponseMessage> messages = new LinkedList<ProcessNotificationResponseMessage>(); 
        // The first pass filters in place through the iterator, because removing through the list
        // while iterating would throw ConcurrentModificationException. A notification is removed
        // when touch returns false.
        final Iterator<LiveNotification> iter = notifications.iterator();
        while (iter.hasNext()) {
            if (!mruTable.touch(iter.next().getId())) {
                iter.remove();
            }
        }
        // The second pass builds one TIMED_OUT response per remaining notification, stamped with
        // the current time and the context's node.
        for (LiveNotification notification : notifications) {
        	ProcessNotificationResponseMessage msg = new ProcessNotificationResponseMessage();
        	msg.setStatus(NotificationEventStatus.TIMED_OUT);
        	msg.setTargetNotificationId(notification.getId());
        	msg.setResponseTime((new Date()).getTime());
        	msg.setEventId(notification.getEventId());
        	msg.setProtocolProviderFailure(false);
        	msg.setCompanyName(notification.getCompanyName());
        	msg.setNodeId(context.getNodeId());
        	msg.setNodeName(context.getNodeName());
        	msg.setOrgId(notification.getEvent().getCompanyId());
        	messages.add(msg);
        }
        return messages;
	}

	@Override
	public List<Long> suspendQueuedNotifications(final Event event, NotificationEventContext context) {
		// Both arguments are required; null throws IllegalArgumentException.
		if (event == null) {
			throw new IllegalArgumentException("event null");
		}
		if (context == null) {
			throw new IllegalArgumentException("context null");
		}

		List<Long> suspendedNotificationIds = new ArrayList<>();
		final List<LiveNotification> notifications = getLiveNotificationDAO()
				.getLiveNotifications(event, LiveNotificationState.QUEUED);
		// Each QUEUED live notification of the event gets a SUSPEND response posted on the
		// context, and the returned ids are exactly those posted.
		for (final LiveNotification notification : notifications) {
			ProcessNotificationResponseMessage msg = new ProcessNotificationResponseMessage();
			msg.setTargetNotificationId(notification.getId());
			msg.setStatus(NotificationEventStatus.SUSPEND);
			msg.setCompanyName(notification.getCompanyName());
			msg.setNodeId(context.getNodeId());
			msg.setNodeName(context.getNodeName());
			context.post(msg);
			suspendedNotificationIds.add(Long.valueOf(notification.getId()));
		}

		return suspendedNotificationIds;
	}

	@Override
	public List<Long> resumeQueuedNotifications(final Event event, NotificationEventContext context) {
		if (event == null) {
			throw new IllegalArgumentException("event null");
		}
		if (context == null) {
			throw new IllegalArgumentException("context null");
		}

		List<Long> resumedNotificationIds = new ArrayList<>();
		final List<LiveNotification> notifications = getLiveNotificationDAO()
				.getLiveNotifications(event, LiveNotificationState.QUEUED_SUSPENDED);
		
		// Mirror of suspend: QUEUED_SUSPENDED notifications get RESUME.
		for (final LiveNotification notification : notifications) {
			ProcessNotificationResponseMessage msg = new ProcessNotificationResponseMessage();
			msg.setTargetNotificationId(notification.getId());
			msg.setStatus(NotificationEventStatus.RESUME);
			msg.setCompanyName(notification.getCompanyName());
			msg.setNodeId(context.getNodeId());
			msg.setNodeName(context.getNodeName());
			context.post(msg);
			resumedNotificationIds.add(Long.valueOf(notification.getId()));
		}

		return resumedNotificationIds;
	}
	
	@Override
	public TeamEscalationResult notifyNext(long responderNotificationId, long responseTeamNotificationId, long eventId, String responder) {
		
		// A responder id of zero or below is answered NOT_TEAM_MEMBER, without any audit.
		if (!isValidNotificationId(responderNotificationId))
			return TeamEscalationResult.NOT_TEAM_MEMBER;
		
		// Resolves the responder's person notification from a live, device or person notification
		// id.
		long personNotificationId = getPersonNotificationId(responderNotificationId);
		PersonNotification personNotification = getPersonNotification(personNotificationId);
		long liveNotificationId = 0L;
		// Of the person notification's descendants, the last live notification in iteration order
		// is kept for auditing. With none, no audit is written.
		Set<Notification> notifications = personNotification.getChildrenRecursive();
		for (Notification notif: notifications)
			if (notif instanceof LiveNotification)
				liveNotificationId = notif.getId();
		
		// The escalation runs for the person notification against the team notification, on behalf
		// of the person's recipient id.
		TeamEscalationResult result = processNextEscalation(personNotification.getId(), responseTeamNotificationId, personNotification.getRecipient().getId());
		Notification notification;
		// Each of the four known outcomes is audited on the live notification with the responder,
		// plus the result for all but SUCCESS, as "responder|RESULT". Any other result is returned
		// without an audit.
		switch (result) {
			case SUCCESS:
				if (liveNotificationId != 0) {
					notification = getNotification(liveNotificationId);
					auditService.saveOrUpdateAuditEvent(
							NotificationAuditEvent.createEvent(notification,
									AlarmPointAuditEventType.TEAM_NOTIFICATION_ESCALATE_BYPASS_SUCCESS,
									responder));
				}
				break;
			case NO_MORE_ESCALATIONS: 
				if (liveNotificationId != 0) {
					notification = getNotification(liveNotificationId);
					auditService.saveOrUpdateAuditEvent(
						NotificationAuditEvent.createEvent(notification,
								AlarmPointAuditEventType.TEAM_NOTIFICATION_ESCALATE_NO_MORE_ESCALATION,
								responder + "|" + result));
				}
				break;
			case ALREADY_ESCALATED: 
				if (liveNotificationId != 0) {
					notification = getNotification(liveNotificationId);
					auditService.saveOrUpdateAuditEvent(
						NotificationAuditEvent.createEvent(notification,
								AlarmPointAuditEventType.TEAM_NOTIFICATION_ESCALATE_BYPASS_FAILED,
								responder + "|" + result));
				}
				break;
			case NOT_TEAM_MEMBER:
				if (liveNotificationId != 0) {
					notification = getNotification(liveNotificationId);
					auditService.saveOrUpdateAuditEvent(
							NotificationAuditEvent.createEvent(notification,
									AlarmPointAuditEventType.TEAM_NOTIFICATION_ESCALATE_NOT_TEAM_MEMBER,
									responder + "|" + result));
				}
		}
		return result;
	}
	

	private TeamEscalationResult processNextEscalation(long personNotificationId, long teamNotificationId, long byRecipientId) {
		// verify this is a response to a Team notification first.
		if (!isValidNotificationId(teamNotificationId)) {
			return TeamEscalationResult.NOT_TEAM_MEMBER;
		}
		
		// get next escalation notification id
		Notification notification = getNotification(teamNotificationId);
		
		// The team notification is cast through the DAO.
		TeamNotification teamNotification = castToTeamNotification(notification);
		
		Long nextAllowedEscalationNotificationId = getNextAllowedEscalationId(teamNotification, personNotificationId);
		
		// null means no escalation list entry matched; -1 means the next level was already
		// attempted or no higher level follows. Any other id triggers the escalation now.
		if (nextAllowedEscalationNotificationId == null) {
			return TeamEscalationResult.NO_MORE_ESCALATIONS;
		} else if (nextAllowedEscalationNotificationId == -1) {
			return TeamEscalationResult.ALREADY_ESCALATED;
		} else {
			return processEscalatedEventNow(teamNotificationId, byRecipientId);
		}
	}
	
	@Override
	public Long getNextAllowedEscalationId(TeamNotification teamNotification, long notificationId) {
		// a null return value means there are no more escalations.
		// -1 means the recipient has already escalated once.
		List<RecipientNotification> escalationNotifications = teamNotification.getEscalationNotifications();
		// Walks the escalation list in order until it reaches the given notification, then looks
		// for the first later entry at a higher level. Example: ids 10 and 11 at level 1 and 12 at
		// level 2. Asked for 10, id 11 is skipped as the same level; 12 is returned if it has no
		// attempts, -1 if it has. Asked for 12, -1 is returned; an unlisted id gives null.
		Iterator<RecipientNotification> its = escalationNotifications.iterator();
		while(its.hasNext()) {
			RecipientNotification recipientNotification = its.next();
			Long currentNotificationId = recipientNotification.getId();
			int currentEscalationLevel = recipientNotification.getEscalationLevel();
			if (currentNotificationId.equals(notificationId)) {
				while(its.hasNext()) {
					RecipientNotification next = its.next();
					if (currentEscalationLevel < next.getEscalationLevel()) {
						if (next.getNumberOfAttemptsMade() == 0) {
							return next.getId();
						} else {
							return  -1L;
						}
					}
				}
				return  -1L;
			}
		}
		return null;
	}
	
	
	private boolean isValidTargetName(String targetName, SourceNotification sourceNotification) {
		// Valid only when findRecipient returns a recipient. Null or the not-found exception makes
		// the name invalid.
		boolean isValid = true;

		try {
			Recipient recipient = findRecipient(sourceNotification, targetName);
			if (recipient == null)
				isValid = false;
		} catch (AlarmPointNotFoundException e) {
			isValid = false;
		}
		
		return isValid;
	}	
	
	@Override
	public void delink(DelinkNotificationsMessage delinkEventMessage, NotificationEventContext notificationEventContext) {
		// Stops entirely when another recipient already owns the event.
		if (eventHasOwnerAlready(delinkEventMessage)) {
			return;
		}
		for (Long ntfn : delinkEventMessage.getNotificationIds()) {
			// Missing notifications are logged and skipped; completed ones are skipped as already
			// delinked.
			Notification notification = getNotification(ntfn);
			if (notification == null) {
				logWarn(LogMessages.DELINK_NON_EXISTENT_NOTIFICATION, ntfn);
				continue;
			}
			if (notification.isCompleted()) {
				logDebug(LogMessages.NOTIFICATION_ALREADY_DELINKED, ntfn);
				continue;
			}
			// The message's audit text, when requested, is recorded on each notification being
			// delinked.
			if (delinkEventMessage.shouldAddAudit()) {

				auditNotification(delinkEventMessage.getAuditMessage(), notification.getId());
			}
			// Each notification gets its own DELINKED event, carrying the message's target date,
			// company and priority, and processes that event itself.
			NotificationEvent ne = new NotificationEventImpl();
			ne.setContext(notificationEventContext);
			ne.setTargetDate(delinkEventMessage.getTargetDate());
			ne.setStatus(NotificationEventStatus.DELINKED);
			ne.setCompanyName(delinkEventMessage.getCompanyName());
			ne.setPriority(delinkEventMessage.getPriority());
			ne.setOriginNotificationID(notification.getId());
			ne.setTargetNotification(notification);
			notification.process(ne);
			// Flushing before doDelinkParent writes this child's change out before the parent's
			// active-child count is queried.
			flush();
			// The same event object is reused for the parents.
			doDelinkParent(notification, ne);
		}
	}

	private void doDelinkParent(Notification notification, NotificationEvent ne) {
		// if it was a source, no parents for it
		if (notification.getCategory() == NotificationCategory.SOURCE)
			return;
		
		// only delink incomplete team or group parents that have no active children left
		for (Long id : getParentNotificationList(notification)) {
			// Ancestors are checked nearest first. A team or group parent that is not complete and
			// has no active children is delinked with delinkIncludeChildren false. The shared
			// event is retargeted for each parent, so settings made for one remain on it for the
			// next.
			Notification parentNotification = getNotification(id);
			if (parentNotification.getCategory() != NotificationCategory.TEAM && parentNotification.getCategory() != NotificationCategory.GROUP)
				continue;
			if (parentNotification.isCompleted())
				continue;
			if (getRecipientNotificationDAO().countActiveChildNotifications(parentNotification) != 0)
				continue;
			ne.setOriginNotificationID(parentNotification.getId());
			ne.setTargetNotification(parentNotification);
			ne.setBooleanValue("delinkIncludeChildren", false);
			parentNotification.process(ne);
		}
		
	}

	@Override
	public void delinkAllExcept(List<String> recipients, long notificationId, long eventId,
			SourceNotification sourceNotification,
			NotificationEventContext notificationEventContext,
			Long owningRecipientId, String owningRecipientTargetName) {
		// The excluded ids cover each valid, related recipient's notifications plus their
		// descendants and ancestors; see getExcludedNotifications.
		Set<Long>notificationIdsToExclude = getExcludedNotifications(recipients, sourceNotification);
		
		if (notificationIdsToExclude.size() == 0) {
			// no exclusions: delink the whole source notification
			delinkNotification(eventId, sourceNotification.getId()); 
		} else {
			// Runs the delink at once on this context, with notificationId as the owner's
			// notification. The NodeComponentContext overload below posts a message instead.
			delink(createDelinkInfo(sourceNotification.getId(), notificationIdsToExclude, owningRecipientId, owningRecipientTargetName, Long.valueOf(notificationId)), 
					notificationEventContext);
		}		
	}
	
	private Set<Long> getExcludedNotifications(List<String> recipientsToExclude, SourceNotification sourceNotification) {
		Set<Long>notificationIdsToExclude = new HashSet<Long>();
		for (String recipientTargetName: recipientsToExclude) {
			// A name counts only if it resolves to a recipient and is related to the source. If no
			// name counts, the exclusion set stays empty and the caller delinks the whole source.
			if (isValidTargetName(recipientTargetName, sourceNotification) && (isRecipientRelated(sourceNotification.getId(), recipientTargetName))) {
				List<Long> recipientNotificationIds = getRecipientNotificationIds(sourceNotification.getId(), recipientTargetName); 
				for (Long recipientNotificationId :recipientNotificationIds) {
					Notification recipientNotification = getNotification(recipientNotificationId);
					notificationIdsToExclude.add(recipientNotificationId);
					// Descendants keep the excluded recipient's devices and live notifications.
					// Ancestors keep the path up to the source, so createDelinkInfo descends
					// rather than delinking the whole source.
					notificationIdsToExclude.addAll(getChildrenNotificationList(recipientNotification));
					notificationIdsToExclude.addAll(getParentNotificationList(recipientNotification));
				}
			}
		}
		return notificationIdsToExclude;
	}
	
	@Override
	public void delinkAllExcept(List<String> recipients, long notificationId, long eventId,
			SourceNotification sourceNotification,
			NodeComponentContext nodeComponentContext,
			Long owningRecipientId, String owningRecipientTargetName) {
		Set<Long>notificationIdsToExclude = getExcludedNotifications(recipients, sourceNotification);
		if (notificationIdsToExclude.size() == 0) {
			// no exclusions: delink the whole source notification
			delinkNotification(eventId, sourceNotification.getId());
		} else {
			// Here the work is handed off: pending events for the event are deleted and the delink
			// message is published and posted.
			processDelinkAllExcept(createDelinkInfo(sourceNotification.getId(), notificationIdsToExclude, owningRecipientId, owningRecipientTargetName, notificationId), 
					nodeComponentContext);
		}		
	}
	
	/**
	 * This will create and post a message requesting that a target recipient be requeued on an event.
	 * 
	 * @param recipientTargetName The target name that we need to requeue.
	 * @param delay length of time in seconds to set for the requeue
	 * @param notificationId for the recipient Notification associated with the target
	 */
	@Override
	public void requeue(String recipientTargetName, long delay, long notificationId, long eventId,
			NodeComponentContext nodeComponentContext) {
		// The notification must exist; its event supplies the company name.
		Event event = getNotification(notificationId).getEvent();
		logDebug(com.mitebex.apex.component.broker.process.scriptObjects.LogMessages.REQUEUE_NOTIFICATION, notificationId);
		// The delay is in seconds: 30 gives a target time 30000 ms after now.
		Date targetDate = new Date(System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(delay, TimeUnit.SECONDS));
		RequeueNotificationMessage requeueMessage = new RequeueNotificationMessage(eventId, 
				notificationId, recipientTargetName, targetDate);
		requeueMessage.setCompanyName(event.getCompanyName());
		nodeComponentContext.post(requeueMessage);
	}

	/**
	 * Terminate an event and post the statistics gather message.
	 */
	@Override
	public void terminateEventNowWithStats(NotificationEventContext context, Event event, String origin) {
		// Terminates the event, including conclusion handling, before posting the statistics
		// message for its incident.
		terminateEventNow(context, event, origin);

		// Now fire the GatherResponseStatisticMessage
		final GatherResponseStatisticMessage message = new GatherResponseStatisticMessage(event.getIncidentId(),
				Collections.singletonList(event.getId()));
		context.post(message);
	}

	private EventStatus computeTerminationStatus(final Boolean isFillCountMet, @NotNull final String origin) {
		// A REB_SYS origin maps to system termination statuses; any other origin maps to external
		// ones. A null fill-count result means no fill count applies. Example: an external origin
		// with the fill count met gives TERMINATED_EXT_PASSFILL.
		if ("REB_SYS".equals(origin)) { // if reb termination
			// if have fillcount and it has not failed fillcount, then we have passed fillcount.
			return isFillCountMet == null ? EventStatus.TERMINATED : isFillCountMet ? EventStatus.TERMINATED_PASSFILL : EventStatus.TERMINATED_FAILFILL; // reb terminated
		} else {
			return isFillCountMet == null ? EventStatus.TERMINATED_EXTERNAL : 
					isFillCountMet ? EventStatus.TERMINATED_EXT_PASSFILL : EventStatus.TERMINATED_EXT_FAILFILL; //external terminate
		}
	}

	@Override
	public void terminateEventNow(final NotificationEventContext context, final Event event, @NotNull final String origin) {
		// The fill count is evaluated before the termination is persisted.
		// delinkEventNotifications then removes pending events and delinks every source
		// notification.
		final Boolean isFillCountMet = eventService.isFillCountMet(event);
		eventService.persistEventTermination(event, computeTerminationStatus(isFillCountMet, origin));
		delinkEventNotifications(event.getId()); 
		// audit the termination
		AlarmPointAuditEventType auditType = AlarmPointAuditEventType.EVENT_TERMINATED;
		// Only an explicitly failed fill count changes the audit type; null keeps
		// EVENT_TERMINATED.
		if (isFillCountMet != null && !isFillCountMet)
			auditType = AlarmPointAuditEventType.EVENT_TERMINATED_FAIL_FILLCOUNT;
				
		event.getStatus().name().toLowerCase();
		// The audit names the last acting user, falling back to the event sender.
		final String user = event.getLastActionUser() != null ? event.getLastActionUser() : event.getSender();
		final ProcessAuditEvent auditEvent = ProcessAuditEvent.createEvent(event, 
		        user, event.getCreationDate(), auditType, Long.valueOf(event.getCompanyId()), new Date());
		getAuditService().saveOrUpdateAuditEvent(auditEvent);
		// Conclusion handling runs last, after the termination is persisted and audited.
		eventService.handleEventConclusion(event, context);
	}

	@Override
	public void terminateEventNowWithoutConclusionNotification(final Event event, @NotNull final String origin) {
		// Same steps as terminateEventNow, without conclusion handling.
		final Boolean isFillCountMet = eventService.isFillCountMet(event);
		eventService.persistEventTermination(event, computeTerminationStatus(isFillCountMet, origin));
		delinkEventNotifications(event.getId()); 
		// audit the termination
		AlarmPointAuditEventType auditType = AlarmPointAuditEventType.EVENT_TERMINATED;
		if (isFillCountMet != null && !isFillCountMet) {
			auditType = AlarmPointAuditEventType.EVENT_TERMINATED_FAIL_FILLCOUNT;
		}
				
		event.getStatus().name().toLowerCase();
		final String user = event.getLastActionUser() != null ? event.getLastActionUser() : event.getSender();
		final ProcessAuditEvent auditEvent = ProcessAuditEvent.createEvent(event, 
		        user, event.getCreationDate(), auditType, Long.valueOf(event.getCompanyId()), new Date());
		getAuditService().saveOrUpdateAuditEvent(auditEvent);
	}
	
	@Override
	public List<LiveNotification> findQueryableNotifications(MessageProtocol protocol, long nodeId, int batchSize) {
		return getLiveNotificationDAO().findQueryableNotifications(protocol, nodeId, batchSize);
	}
	
	@Override
    public boolean hasRecipientResponded(long eventId, String targetName) {
		return getRecipientNotificationDAO().hasRecipientResponded(eventId, targetName);
	}

	@Override
	public String getEventDomainName(long notificationId) {
		Notification notification = getNotification(notificationId);
		Event event = notification.getEvent();
		// NullUtil.assertNotNull fails when the notification has no event. A missing notification
		// throws NullPointerException at getEvent.
		NullUtil.assertNotNull(event, "Event for notification");
		return event.getDomainName();
	}


	@Override
	public Map<String, CommodityField> getSerializableTransientContent(LiveNotification live) {
		return getNotificationDAO().getSerializableTransientContent(live);
	}

	@Override
	public boolean isConclusionNotification(long notificationId) {
		Notification notification = getNotification(notificationId);
		return isConclusionNotification(notification);
	}

	@Override
	public boolean isConclusionNotification(Notification notification) {
		// Tolerates null: a missing notification is not a conclusion.
		return notification != null && notification.isConclusion();
	}
	
	@Override
	public boolean isLiveConclusionNotification(long notificationId) {
		Notification notification = getNotification(notificationId);
		return isLiveConclusionNotification(notification);
	}
	
	/*
	 * Returns true if the notification is a conclusion notification
	 * that was created <= 60 minutes ago, otherwise false.
	 */
	@Override
	public boolean isLiveConclusionNotification(Notification notification) {
		boolean isLiveConclusionNotification = false;
		if (notification != null && notification.isConclusion() && notification.getCreationDate() != null) {
			// Counts whole minutes since creation, rounded down: 60 minutes 59 seconds gives 60
			// and counts as live, while 61 minutes does not. A missing creation date never counts.
			long mins = ((System.currentTimeMillis() - notification.getCreationDate().getTime()) / (60 * 1000));
			if (mins <= 60) {
				isLiveConclusionNotification = true;
			}
		}
		return isLiveConclusionNotification;
	}

	@Override
	public void setNotificationType(Notification n, String type) {
		// Unknown type names are ignored and nothing is saved.
		if (NotificationType.isValidNotificationType(type)) {
			n.setType((NotificationType.valueOf(type)));
			saveOrUpdateNotification(n);
		}
	}

	@Override
    public void setSubscriptionOneWay(Notification n, Long subscriptionId, Boolean oneWay) {
        // A null notification is ignored.
        if (n != null) {
            n.setSubscriptionId(subscriptionId);
            n.setOneWaySubscription(oneWay);
            saveOrUpdateNotification(n);
        }
    }



    /**
     * Gets the notification for a response given.
     * <p/>
     * This method will return null if the
     * <p/>
     * <p/>
     * 1. replierAddress does not match the addressMatcherTemplate
     * 2. simpleResponse cannot be converted into an integer
     * 3. no matching notification Id exists in the cache for the given SimpleResponse Text and resolved Replier Address
     *
     * @param replierAddress - the address of the originating SMS i.e 50001234567
     * @param simpleResponse - simple response text i.e. 1
     * @return - The matching notification, null if no notification is found in the cache.
     */
    Notification getNotificationFromResponse(String replierAddress, String simpleResponse) {

        // The address is checked and normalized with the configured SMS validation pattern and
        // template. The simple response service is keyed by the normalized form.
        SmsAddressChecker addressChecker = new SmsAddressChecker(replierAddress, getSMSValidationPattern(), getSMSValidationTemplate());
        if (!addressChecker.isValidAddress()) {
            logError(LogMessages.UNABLE_TO_MATCH_TEMPLATE, replierAddress);
            return null;
        }

        // Non-numeric replies such as "yes" match nothing.
        if (!NumberUtil.isLong(simpleResponse)) {
            return null;
        }

        Integer intResponse = Integer.parseInt(simpleResponse);
        // The service maps the normalized address and choice number to a device notification id.
        // Ids of zero or below are logged at debug level and give null.
        long notificationId = getSimpleResponseService().getNotificationIdForResponse(addressChecker.getProcessed(), intResponse);

        if (!isValidNotificationId(notificationId)) {
            logDebug(LogMessages.UNABLE_TO_ASSOCIATE_SIMPLE_RESPONSE, simpleResponse, addressChecker.getProcessed());
            return null;
        }

        DeviceNotification deviceNotification = getDeviceNotification(notificationId);

        // Returns the device notification's first child in iteration order, or null when the
        // device notification is missing or has no children.
        return deviceNotification == null ? null : deviceNotification.getChildren().isEmpty() ? null : deviceNotification.getChildren().iterator().next();
    }


    /**
     * Creates the response audit events.  First adds a response event for the given notification.  Then, if the
     * notification is a recipient notification, creates a tracking event for the injected response.
     *
     * @param notification             Notification being responded to.
     * @param targetNotificationId     The targetNotificationId (may not be necessary)
     * @param text                     The text of the response.
     * @param annotation               Whatever annotation was optionally provided by the user.
     * @param responder                The responding person.
     * @param deviceType               the device from which the response was provided
     * @param sourceDeviceId           the deviceid this response is directly associated with
     * @param deviceName              free text address for the device or person
     *
     * @return the audit events created for the response
     */
    protected Collection<NotificationAuditEvent> createRespondedAuditEvents(Notification notification, long targetNotificationId, String text, String annotation,
                                                                            Person responder, DeviceType deviceType, Long sourceDeviceId, String deviceName) {

        // Returns an empty collection for a missing notification or responder.
        Collection<NotificationAuditEvent> events = new ArrayList<NotificationAuditEvent>();

        if (notification == null || responder == null) {
            return events;
        }

        // Reports the response to the analytics service with the responder's organization and the
        // device type description.
        getTotangoService().trackResponseEvent(responder.getOrganization(), responder, deviceType.getDescription());
        boolean isInitiationOrConclusion = notification.isInitiationOrConclusion();

        String logString;
        // The name shown is the responder's full name, followed by " - " and the device name when
        // one is given.
        String name = StringUtility.isEmptyString(deviceName) ? responder.getFullName(): responder.getFullName() + " - "  + deviceName;
        // Fields are joined with "<,,>": text "Ack", name N and device description D give
        // "RESPONSE_MAPPING_AUDIT_DATA:Ack<,,>N<,,>D". The trimmed annotation is added as a fourth
        // field when present.
        if (StringUtility.isEmptyString(annotation)) {
            logString = String.format("RESPONSE_MAPPING_AUDIT_DATA:%s<,,>%s<,,>%s",
                    text, name, deviceType.getDescription());
        } else {
            logString = String.format("RESPONSE_MAPPING_AUDIT_DATA:%s<,,>%s<,,>%s" + "<,,>%s",
                    text, name, deviceType.getDescription(), annotation.trim());
        }

        NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notification,
                AlarmPointAuditEventType.RESPONSE, isInitiationOrConclusion);
        auditEvent.setPersonId(responder != null ? responder.getId() : null);
        auditEvent.setAuditMessage(logString);

        events.add(auditEvent);

        // Only recipient notifications get the second, tracking event, which records the person,
        // the device and the audit form of the response.
        if (notification instanceof RecipientNotification) {
            RecipientNotification recipientNotification = (RecipientNotification) notification;

            RecipientNotification ancestor = recipientNotification.getAncestorRecipientNotification();

            // A responder id of zero or below is recorded as no person.
            Long personId = responder.getId() > 0 ? responder.getId() : null;

            // Device id order of preference: the given device id; else a device notification's own
            // recipient id; else the responder's first owned device of that type; else the
            // notification's recipient id. Recipient ids of zero or below count as none.
            Long deviceId = sourceDeviceId;
            if (deviceId == null) {
                if (recipientNotification instanceof DeviceNotification) {
                    deviceId = recipientNotification.getRecipientId() > 0 ? recipientNotification.getRecipientId() : null;
                }
                if (deviceId == null) {
                    for (Device device : responder.getOwnedDevices(deviceType)) {
                        deviceId = device.getId();
                        break;
                    }
                }
                if (deviceId == null) {
                    deviceId = recipientNotification.getRecipientId() > 0 ? recipientNotification.getRecipientId() : null;
                }
            }

            // The presentation service turns the raw reply into the text recorded for audit.
            String responseForAudit = presentationService.getTextResponseForAuditByNotificationId(notification, text);

            NotificationAuditEvent trackingAuditEvent = NotificationAuditEvent.createEvent(recipientNotification, personId, deviceId, responseForAudit,
                    AlarmPointAuditEventType.NOTIFICATION_RESPONSE_INJECTED, isInitiationOrConclusion);
            trackingAuditEvent.setAuditMessage("RESPONSE_MAPPING_AUDIT_DATA:" + responseForAudit + "<,,>"  + annotation);
            // The token message links the response to the ancestor recipient notification and that
            // ancestor's recipient id.
            trackingAuditEvent.setTokenMessage(new ResponseMessage(personId, deviceId, responseForAudit, ancestor.getId(), ancestor.getRecipientId()).getTokenMessage());
            events.add(trackingAuditEvent);
        }

        return events;
    }


    /**
     * Populates responsetime and other values in message needed for Aggregation
     *
     * @param targetNotificationId The target notification.
     * @param nes                  The status of the responder.
     * @param text                 The text of the response.
     * @param responder            The responding person.
     * @param deviceType           the device that was used to respond
     * @param orgName              the company name
     * @return the processNotificationResponseMessage containing data needed to determine aggregation status
     */
    protected ProcessNotificationResponseMessage createReplyMessage(long targetNotificationId, NotificationEventStatus nes, String text,
                                                                    Person responder, DeviceType deviceType, String orgName) {
        // The responder must be non-null; injectResponseMessage returns early before calling this
        // when it is null.
        assert(responder != null);

        ProcessNotificationResponseMessage message = new ProcessNotificationResponseMessage();
        message.setCompanyName(orgName);
        message.setTargetNotificationId(targetNotificationId);
        message.setStatus(nes);

        message.setStringValue(NotificationVariable.REPLY.toString(), text);
        message.setStringValue(NotificationVariable.RESPONDER_TARGET.toString(), responder.getTargetName());
        // The full name is written in "Last, First" order.
        message.setStringValue(NotificationVariable.RESPONDER_TARGET_FULLNAME.toString(), responder.getLastName() + ", " + responder.getFirstName());
        message.setStringValue(NotificationVariable.DEVICECLASSIFICATION.toString(), deviceType.toString());
        // The device id is derived from the target notification by getDeviceFromNotification.
        message.setStringValue(NotificationVariable.DEVICE_ID.toString(), getDeviceFromNotification(getNotification(targetNotificationId)) + "");
        // The response time is the current time in epoch milliseconds.
        message.setResponseTime(new Date().getTime());
        return message;
    }

    /**
     * This method looks up the request to interrupt another process from notification and returns the interaction
     * context link to it.
     *
     * @param notificationId - The notificationId to look in the related notification, we are interested in.
     * @return InteractionContext of the process.
     */
    private InteractionContext getConclusionInteractionContext(long notificationId) {
        InteractionContext context = null;

        // The DAO prepares the keys of the process the conclusion refers to. Null or invalid keys
        // leave the context null.
        ConclusionNotificationContextKey contextKey = getNotificationDAO().prepareConclusionInteractionContextKeys(notificationId);

        if (contextKey != null) {
            if (contextKey.isValid()) {
                // The script object proxy and script package version are loaded from the key, then
                // passed with the person notification and process id to the DAO.
                ScriptObjectProxy scriptObjectProxy = getScriptObjectDAO().getScriptObjectProxy(new ScriptObjectId(contextKey.getScriptObjectKey(),
                        contextKey.getScriptObjectName()));

                ScriptPackageVersion scriptPackageVersion = getScriptPackageVersionDAO().getScriptPackageVersion(contextKey.getScriptPackageVersionId());

                PersonNotification notification = getPersonNotification(notificationId);

                context = getNotificationDAO().getConclusionInteractionContext(notification, scriptObjectProxy, scriptPackageVersion, contextKey.getProcessId());
            }
        }

        return context;
    }


    public ScriptObjectDAO getScriptObjectDAO() {
        return scriptObjectDAO;
    }

    public void setScriptObjectDAO(ScriptObjectDAO scriptObjectDAO) {
        this.scriptObjectDAO = scriptObjectDAO;
    }



    public ScriptPackageVersionDAO getScriptPackageVersionDAO() {
        return scriptPackageVersionDAO;
    }

    public void setScriptPackageVersionDAO(ScriptPackageVersionDAO scriptPackageVersionDAO) {
        this.scriptPackageVersionDAO = scriptPackageVersionDAO;
    }



    public PresentationService getPresentationService() {
        return presentationService;
    }

    public void setPresentationService(PresentationService presentationService) {
        this.presentationService = presentationService;
    }


    public CompanyConstantService getCompanyConstantService() {
        return companyConstantService;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }


    public void setSiteDAO(SiteDAOImpl siteDAO) {
        this.siteDAO = siteDAO;
    }


    public EventAnnotationService getEventAnnotationService() {
        return this.eventAnnotationService;
    }

    public void setEventAnnotationService(EventAnnotationService eventAnnotationService) {
        this.eventAnnotationService = eventAnnotationService;
    }

    /**
     * Determines if this is a Validation Event coming in via the API, from a non, SMS device e.g voice, email etc. (For
     * SMS, we just want to allow the normal mechanism of a response and handle it via normal process)
     *
     * @param event The event that is to be checked if is a Validation event type
     *
     * @return true if it is a validation Event coming in via the API
     */
    @Override
    public boolean isValidationEvent(Event event) {
        // Null events are never validation events.
        if (event == null) {
            return false;
        } else {
            return event.isRebValidationEvent();
        }
    }

    @Override
    public String getLastResponseFromUser(DeviceNotification deviceNotification) {

        String replyText = null;
        // Only a parent that is a recipient notification is consulted; it is reloaded as one to
        // read its last response value. Otherwise null is returned.
        Notification recipientNotificationParent = deviceNotification.getParent();
        if( recipientNotificationParent != null ) {

            if( recipientNotificationParent.isRecipientNotification() ){
                RecipientNotification parentNtfn = getRecipientNotification(recipientNotificationParent.getId());
                replyText = parentNtfn.getLastResponseValue();
            }

        }
        return replyText;
    }

    private Event injectNewMessage(Person sender, Collection<String> recipientTargetNames, String subject, String messageText,
                                   String voiceText, Collection<String> filterDeviceTypes, Collection<String> filterDeviceNames, String incidentId,
                                   String customPanel, Map<String, String> predicateMap, String domainName) {

        Event event = new EventImpl();
        event.setIncidentId(incidentId);

        String domain = domainName != null ? domainName : "messaging"; // default to the messaging domain
        // The domain is looked up by name for the sender.
        EventDomain eventDomain = getSubscriptionService().getEventDomainByName(domain, sender);
        event.setDomain(eventDomain);
        event.setDomainName(domain);

        // inject recipients
        List<String> recipients = new ArrayList<String>();
        // Target names are copied into a new list stored under recipients.
        for (String name : recipientTargetNames) {
            recipients.add(name);
        }
        event.getEventCommodity().addData("recipients", recipients);

        // inject subject
        if (!StringUtility.isEmptyString(subject)) {
            event.getEventCommodity().addData("subject", subject);
        }

        // inject payload
        if (!StringUtility.isEmptyString(messageText)) {
            event.getEventCommodity().addData("payload", messageText);
        }

        // inject voice payload
        if (StringUtils.isNotBlank(voiceText)) {
            event.getEventCommodity().addData("voicepayload", voiceText);
        }

        // inject sender and organization
        if (sender != null) {
            event.setCompanyId(sender.getOrganization().getId());
            event.setCompanyName(sender.getOrganization().getName());
            event.getEventCommodity().addData("sender", sender.getTargetName());
            event.setSender(sender.getTargetName());

            if (null != sender.getOrganization()) {
                event.getEventCommodity().addData("organization", sender.getOrganization().getName());
            }

            if (null != sender.getFirstName()) {
                event.getEventCommodity().addData("firstName", sender.getFirstName());
            }

            if (null != sender.getLastName()) {
                event.getEventCommodity().addData("lastName", sender.getLastName());
            }
        }

        // add custom panel if needed
        if (customPanel != null) {
            event.getEventCommodity().addData("customPanel", customPanel);
        }

        // Device names go into event metadata as a JSON array written by Gson, with duplicates
        // removed by the set.
        if (filterDeviceNames != null && filterDeviceNames.size() > 0) {
            Set<String> deviceFilters = new HashSet<String>();
            for (String deviceName : filterDeviceNames) {
                deviceFilters.add(deviceName);
            }
            Gson gson = new Gson();
            event.getEventMetadata().setDeviceNameFilter(gson.toJson(deviceFilters));
        }

        // inject device filter
        if (filterDeviceTypes != null && filterDeviceTypes.size() > 0) {
            Set<String> deviceFilterTypes = new HashSet<String>();
            for (String deviceType : filterDeviceTypes) {
                deviceFilterTypes.add(deviceType);
            }
            // Device types are stored in the payload under devicefilter as a list with duplicates
            // removed.
            event.getEventCommodity().addData("devicefilter", new ArrayList(deviceFilterTypes));
        }

        // A predicate xm_priority sets the event priority by name through Priority.valueOf.
        if(predicateMap != null && predicateMap.containsKey("xm_priority")){
            event.setPriority(Priority.valueOf(predicateMap.get("xm_priority")));
        }


        if(predicateMap != null) {
            // The first pass collects delimiters: key "predicate_delimiter_Teams" with value ","
            // stores "," under "teams".
            Map<String, String> delimiterMap = new HashMap<String, String>();
            for(String key : predicateMap.keySet()) {
                if(key.startsWith("predicate_delimiter_")) {
                    String actualKey = key.substring("predicate_delimiter_".length()).toLowerCase();
                    String delimiter = predicateMap.get(key);
                    delimiterMap.put(actualKey, delimiter);
                }
            }

            for(String key : predicateMap.keySet()) {
            	if(key.startsWith("predicate_delimiter_")) {
                	continue;
                }
                String pvalue = predicateMap.get(key);
                // Delimiters are stored under lowercased names and looked up by the lowercased
                // key, so predicate keys of any case find their delimiter.
                String delimiter = delimiterMap.get(key.toLowerCase());

                // Keys that EventMetadataUtil handles as common metadata are consumed and not
                // copied into the payload.
                if(EventMetadataUtil.addCommonEventMetadata(key, pvalue, event)){
                    continue;
                }

                // Is it a list
                if(delimiter != null && pvalue.contains(delimiter)) {
                    // Pattern.quote makes the delimiter literal: "a|b" with delimiter "|" becomes
                    // ["a", "b"] under the lowercased key. A value without the delimiter is stored
                    // as one string.
                    String[] listItems = pvalue.split(Pattern.quote(delimiter));
                    event.getEventCommodity().addData(key.toLowerCase(), Arrays.asList(listItems));
                } else {
                    event.getEventCommodity().addData(key.toLowerCase(), pvalue);
                }

            }
        }

        // finally, inject event
        injectEventMessage(event);

        // return the event
        return event;
    }

    @Override
    public long getCompanyIdByNotificationId( long notificationId ) {
        // Returns -1 when the notification does not exist.
        long companyId = -1;

        Notification ntfn = getNotification(notificationId);

        if( ntfn != null ) {
            companyId = ntfn.getEvent().getCompanyId();
        }

        return companyId;
    }

    @Override
    public String getUserLastResponse(Long notificationId) {
        // Looks up the notification's event id first, then reads the last response for that pair.
        Long eventId = notificationDAO.getNotificationEventId( notificationId );
        return notificationDAO.getUserLastResponse( notificationId, eventId );
    }

    @Override
    public String getUserLastResponse(Long notificationId, Long eventId) {
        return notificationDAO.getUserLastResponse( notificationId, eventId );
    }

    @Override
    public String getIntendedRecipientDisplayNameByNotificationId(long notificationId) {
        String displayName = null;
        Notification notif = getNotification( notificationId );

        if( notif instanceof RecipientNotification ) {
            Recipient recipient = ((RecipientNotification)notif).getIntendedRecipient();
            if( recipient != null ) {
                displayName = recipient.getDisplayName();
            }
        }

        return displayName;
    }

    @Override
    public void updateLiveNotificationsState(LiveNotificationState state, List<Long> liveNotificationIds) {
        liveDAO.updateLiveNotificationsState( state, liveNotificationIds );
    }

    @Override
    public Map<String, CommodityField> getSerializableTransientContent(Map<String, CommodityField> content) {
        return notificationDAO.getSerializableTransientContent( content );
    }

    @Override
    public LiveNotification getLiveNotificationByUUID(String uuid) {
        return getLiveNotificationDAO().getNotificationByUUID(uuid);
    }

    @Override
    public LiveNotification getLiveNotificationAndEventById(long ntfnId) {
        // Null when the live notification does not exist.
        LiveNotification liveNotification = getLiveNotificationById( ntfnId );

        if( liveNotification == null ) {
            return null;
        }

        // touch the event so it is loaded along with the notification
        liveNotification.getEvent().getCompanyId();

        return liveNotification;
    }

    @Override
    public boolean hasResponse(Long eventId, Long recipientId, String response) {
        return notificationDAO.hasResponse(eventId, recipientId, response);
    }

    @Override
    public boolean isNotificationAlreadyDelinked(@NotNull Notification notification, Long userId) {
        // A missing user id is only warned about, and the response-delink audit check below is
        // then skipped.
        if( userId == null ) {
            getLogger().warn("Did get userId from notification " + notification.toString());
        }
        // Counts as delinked when the event is terminated or the notification is completed. For a
        // non-subscription notification with a user, it also counts when the audit shows that
        // user's response injected a delink.
        return notification.getEvent().isTerminated() || notification.isCompleted()
                || ( !notification.isSubscription() &&
                     userId != null &&
                     auditService.hasResponseWithDelinkInjected(notification.getEventId(), userId) );
    }

    @Override
    public Long getUserFromNotification(Notification notification) {
        // Unwraps to the implementation, then climbs live → device → person. Only a person
        // notification yields an id; anything else gives null.
        notification = NotificationBase.getImplementation(notification);
        if (notification instanceof LiveNotification) {
            notification = NotificationBase.getImplementation( notification.getParent() );
        }
        if (notification instanceof DeviceNotification) {
            notification = NotificationBase.getImplementation( notification.getParent() );
        }
        if (notification instanceof PersonNotification) {
            return ((PersonNotification) notification).getPersonId();
        } else {
            return null;
        }
    }

    @Override
    public Long getDeviceFromNotification(Notification notification) {
        // A person notification with children steps down to its first child, and a live
        // notification steps up to its device notification. The device's recipient id is returned,
        // so for person → device → live, any of the three gives the same id.
        notification = NotificationBase.getImplementation(notification);

        if( notification instanceof PersonNotification && !notification.getChildren().isEmpty() ) {
            notification = NotificationBase.getImplementation( notification.getChildren().iterator().next() );
        }

        if (notification instanceof LiveNotification) {
            notification = NotificationBase.getImplementation(notification.getParent());
        }

        if (notification instanceof DeviceNotification) {
            return ((DeviceNotification)notification).getRecipient().getId();
        } else {
            return null;
        }
    }


    public SimpleResponseService getSimpleResponseService() {
        return this.simpleResponseService;
    }
    public void setSimpleResponseService(SimpleResponseService simpleResponseService) {
        this.simpleResponseService = simpleResponseService;
    }


    /**
     * If true then this sourceNotification will be batched
     */
    protected boolean isBatchableSourceNotification(SourceNotification sourceNotification, Date targetDate) {

        // Batchable when the source is not a conclusion, the event is an application message, and
        // there is no target date or the target is less than 5 seconds (5000 ms) ahead. A target 3
        // s ahead batches; one 10 s ahead does not.
        return !sourceNotification.isConclusion() && sourceNotification.getEvent().isApplicationMessage() && (targetDate == null || targetDate.before(new Date(System.currentTimeMillis() + 5000L)));
    }

    @Override
    public int getDeliveredNotificationCount(long orgId, DeviceType deviceType) {
        return notificationDAO.getDeliveredNotificationCount(orgId, deviceType);
    }

    @Override
    public int getDeliveredNotificationCount(long orgId, DeviceType deviceType, long eventId) {
        return notificationDAO.getDeliveredNotificationCount(orgId, deviceType, eventId);
    }

    @Override
    public int getTotalVoiceNotificationDurationInSecondsForTrialCompany(long orgId) {
        return notificationDAO.getTotalVoiceNotificationDurationInSecondsForTrialCompany(orgId);
    }

    @Override
    public int getInProgressOrDeliveredVoiceNotificationCount(long eventId, long orgId) {
        return notificationDAO.getInProgressOrDeliveredVoiceNotificationCount(eventId, orgId);
    }

    @Override
    public void scheduleQuery(LiveNotification live) {
        // Only stamps the last query date on the object; nothing is saved here.
        live.setLastQueryDate(new Date());
    }

    @Override
    public boolean sourceNotificationsCompleted(Event event) {
        return getNotificationDAO().sourceNotificationsCompleted(event);
    }

    @Override
    public void evict(Object entity) {
        getNotificationDAO().evict(entity);
    }
}
