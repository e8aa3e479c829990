package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.component.notification.response.SimpleSmsFrequentErrorResponseChecker;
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
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.quabelor.domain.recipient.RecipientCategory;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationBase;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.team.TeamNotification;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.services.model.DynamicTeamDomainService;
import com.mitebex.apex.services.node.ContactSessionService;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.node.SimpleResponseService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.LocaleService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.apex.services.view.SubscriptionService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.services.PresentationService;
import com.quabelor.reb.services.analytics.TotangoService;
import com.quabelor.reb.services.annotation.EventAnnotationService;
import com.quabelor.reb.services.application.ApplicationService;
import com.quabelor.reb.services.deploy.ApplicationMessageDeliveryService;
import com.quabelor.reb.services.panel.MessagePanelService;
import com.quabelor.reb.services.properties.PropertyService;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NotificationServiceImpl extends AlarmPointObject implements NotificationService
{
	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(NotificationServiceImpl.class);

	/**
	 * Placeholder text used when there is no value.
	 */
	private static final String NONE = "NONE";
	/**
	 * Formats dates as year-month-day with 24-hour time, for example "2020-03-04 17:05:09".
	 */
	private static final DateTimeFormatter SIMPLE_DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

	private RecipientDAO recipientDAO;
	private TeamDAO teamRecipientDAO;
	private LiveNotificationDAO liveDAO;
	private DeviceNotificationDAO deviceNotificationDAO;
	private PersonNotificationDAO personNotificationDAO;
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
	 * Direct JDBC access, kept alongside the DAOs.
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
	private SiteDAOImpl siteDAO;
	private EventAnnotationService eventAnnotationService;
	private MessagePanelService messagePanelService;
	private ApplicationService applicationService;
	private SimpleResponseService simpleResponseService;
	private SimpleSmsFrequentErrorResponseChecker smsErrorFrequencyChecker;

	/**
	 * Ids of zero or below are never treated as valid.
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
		// Looks up by the base notification type, so any subclass stored under this id is
		// returned.
		return getNotificationDAO().get(notificationId, NotificationBase.class);
	}

	@Override
	public LiveNotification getLiveNotificationByUuid(UUID notificationUuid)
	{
		return getLiveNotificationDAO().getLiveNotificationByUuid(notificationUuid);
	}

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
		// An event without a target cannot be routed, so it is logged and reported as not
		// processed instead of throwing.
		if (event.getTargetNotification() == null)
		{
			logError(LogMessages.MISSING_TARGET_NOTIFICATION, event.getEventId());
			return false;
		}

		// Look up the latest version of the target notification.
		Notification notification = getNotification(event.getTargetNotification().getId());
		// No stored row for the id means the notification was removed or never saved; the event is
		// dropped and false is returned.
		if (notification == null)
		{
			logError(LogMessages.UNABLE_TO_RETRIEVE_NOTIFICATION, event.getTargetNotification().getId(), event.getEventId());
			return false;
		}

		// The event is pointed at the freshly loaded instance before processing so that any
		// changes made while processing apply to that instance.
		event.setTargetNotification(notification);
		notification.process(event);
		return true;
	}

	@Override
	public int populateSourceRecipients(SourceNotification source)
	{
		// Application messages and legacy events fill their recipient lists through separate
		// paths; both return the number of recipients added.
		if (source.getEvent().isApplicationMessage()) {
			return populateResolutionSourceRecipients(source);
		} else {
			return populateLegacySourceRecipients(source);
		}
	}

	/**
	 * Resolves event teams and each targeted name within the event's organization, expands people
	 * into their current replacements, and audits replacements and unknown names.
	 */
	private int populateLegacySourceRecipients(SourceNotification source)
	{
		StringBuffer logBuffer = new StringBuffer();

		RecipientDAO rDAO = getRecipientDAO();
		Organization org = getOrganizationDAO().getOrganizationById(source.getEvent().getCompanyId());

		// Add event teams and the targeted recipients
		String eventTeamsQuery = populateTargetRecipientsFromEventTeams(source, org);
		// Each targeted name is resolved on its own, so one unknown name is audited and logged but
		// does not stop the rest of the list.
		for (String s : source.getTargetedRecipients())
		{
			try
			{
				// A null result is skipped silently: it is not written to the log buffer and gets
				// no audit event, unlike a name that throws the not-found exception.
				Recipient recipient = rDAO.findRecipientInOrg(org, s);

				if (recipient != null)
				{
					// The log buffer keeps a trailing ", " after the last name; it is logged as it
					// stands.
					logBuffer.append(s);
					logBuffer.append(", ");

					if (recipient.getCategory() == RecipientCategory.PERSON)
					{
						Person actualRecipient = (Person) recipient;
						Set<Person> replacementChain = new HashSet<Person>();
						// The replacement chain starts empty for every targeted name, so
						// replacements found for one recipient never affect the lookup for the
						// next; the current time decides which replacement is in effect.
						Set<Person> actualRecipients = actualRecipient.getActualRecipients(new Date(), replacementChain);
						// Only the first element of the set is checked, so with several actual
						// recipients the replacement audit depends on the set's iteration order;
						// an empty set means nobody receives the notification in this person's
						// place and no audit is written.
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
							// The trailing ", " is cut off by dropping the last two characters;
							// this is safe because the enclosing check guarantees at least one
							// name was appended. For names "A" and "B" the builder holds "A, B, "
							// and the message becomes "A, B".
							auditEvent.setAuditMessage(sb.substring(0, sb.length() - 2));
							getAuditService().saveOrUpdateAuditEvent(auditEvent);
						}

						// The resolved people are added in place of the targeted person, so the
						// person who was named is not added unless they resolve to themselves.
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

		// The source notification is saved once, after every name has been processed, so the
		// recipients added above are stored in one write.
		saveOrUpdateSourceNotification(source);

		// When event teams produced a query, that query is logged instead of the list of resolved
		// names, and the name list is discarded.
		if (StringUtility.isEmptyString(eventTeamsQuery))
		{
			logInfo(LogMessages.POPULATED_RECIPIENTS, logBuffer);
		}
		else
		{
			logInfo(LogMessages.EVENT_TEAMS, eventTeamsQuery);
		}
		// A null recipient collection counts as zero instead of throwing, so callers always get a
		// count.
		return (source.getRecipients() == null) ? 0 : source.getRecipients().size();
	}

}
